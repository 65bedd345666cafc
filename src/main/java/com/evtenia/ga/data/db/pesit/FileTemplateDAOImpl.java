/*
 * Runs the JDBC statements for the dpa_pesit_file_tmp table: inserts, updates, deletes, lookups by
 * id or by name, domain and transfer type, counts, and filtered, domain-restricted pages. Every
 * select lists ALL_COLUMNS and hands each row to currentRowToVO, which reads by position, so the
 * two orders must stay in step. Writes store enum fields as their codes, and reads turn codes back
 * into constants with each enum's parse. Each method uses the caller's connection, closes only its
 * own statement, and turns SQL failures into DAOException or, for integrity violations on writes,
 * DataIntegrityException.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FileTemplateDAOImpl {

	public static final String TABLE_NAME = "dpa_pesit_file_tmp";
	/**
	 * Column list shared by every select, in the order currentRowToVO reads them; it leaves out
	 * file_tmp_name_lc, which is only written. getOrderByColumn also splits this string on ", " to
	 * get its list of sortable columns.
	 */
	private static final String ALL_COLUMNS = "file_tmp_id" + ", " + FileTemplateDAO.COLUMN_NAME + ", " + FileTemplateDAO.COLUMN_DOMAIN + ", " + FileTemplateDAO.COLUMN_DESCRIPTION + ", "
			+ FileTemplateDAO.COLUMN_TRANSFER_TYPE + ", " + FileTemplateDAO.COLUMN_PATH + ", " + FileTemplateDAO.COLUMN_MAX_BLOCK_LENGTH + ", " + FileTemplateDAO.COLUMN_RECORD_LENGTH + ", "
			+ FileTemplateDAO.COLUMN_DATA_ENCODING_TYPE + ", " + FileTemplateDAO.COLUMN_COMPRESSION_TYPE + ", " + FileTemplateDAO.COLUMN_STORAGE_UNIT_TYPE + ", " + FileTemplateDAO.COLUMN_RECORD_FORMAT_TYPE
			+ ", " + FileTemplateDAO.COLUMN_STRUCTURE_TYPE + ", " + FileTemplateDAO.COLUMN_CREATED_BY + ", " + FileTemplateDAO.COLUMN_CREATED_ON + ", " + FileTemplateDAO.COLUMN_MODIFIED_BY + ", "
			+ FileTemplateDAO.COLUMN_MODIFIED_ON + ", " + FileTemplateDAO.COLUMN_FILE_LABEL + ", " + FileTemplateDAO.COLUMN_FREE_TEXT;

	/**
	 * Returns all templates, or only those in the given domains, sorted by the lowercase name so
	 * that case is ignored.
	 */
	protected static List<FileTemplateVO> getFileTemplates(Connection conn, List<DomainVO> domains) throws DAOException {
		Statement st = null;
		String sql = null;
		List<FileTemplateVO> templates = new ArrayList<FileTemplateVO>(25);
		try {
			st = conn.createStatement();
			sql = "select " + ALL_COLUMNS + " from " + TABLE_NAME;
			if (domains != null) {
				// Without a domain list no restriction is added, so templates of every domain are
				// returned.
				sql += RDBMSUtilities.getDomainWhereClause(domains, false, false);
			}
			sql += " order by " + FileTemplateDAO.COLUMN_NAME_LC;
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				templates.add(currentRowToVO(rs));
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(st);
		}
		return templates;
	}

	/**
	 * Inserts a template under a new id taken from the table's sequence and returns that id. Every
	 * enum field must be set, because getCode is called on each one, and the bind order must match
	 * the column list.
	 */
	protected static int insert(Connection conn, FileTemplateVO fileTemplate) throws DAOException {
		int index = 0;
		PreparedStatement ps = null;
		int nextId = 0;
		try {
			ps = conn
					.prepareStatement("insert into " + TABLE_NAME + " (" + "file_tmp_id" + ", " + FileTemplateDAO.COLUMN_NAME + ", " + FileTemplateDAO.COLUMN_NAME_LC + ", "
							+ FileTemplateDAO.COLUMN_DOMAIN + ", " + FileTemplateDAO.COLUMN_DESCRIPTION + ", " + FileTemplateDAO.COLUMN_TRANSFER_TYPE + ", " + FileTemplateDAO.COLUMN_PATH + ", "
							+ FileTemplateDAO.COLUMN_MAX_BLOCK_LENGTH + ", " + FileTemplateDAO.COLUMN_RECORD_LENGTH + ", " + FileTemplateDAO.COLUMN_DATA_ENCODING_TYPE + ", " + FileTemplateDAO.COLUMN_COMPRESSION_TYPE + ", "
							+ FileTemplateDAO.COLUMN_STORAGE_UNIT_TYPE + ", " + FileTemplateDAO.COLUMN_RECORD_FORMAT_TYPE + ", " + FileTemplateDAO.COLUMN_STRUCTURE_TYPE + ", " + FileTemplateDAO.COLUMN_CREATED_BY
							+ ", " + FileTemplateDAO.COLUMN_CREATED_ON + ", " + FileTemplateDAO.COLUMN_MODIFIED_BY + ", " + FileTemplateDAO.COLUMN_MODIFIED_ON + ", " + FileTemplateDAO.COLUMN_FILE_LABEL
							+ ", " + FileTemplateDAO.COLUMN_FREE_TEXT + ") values (?,?,lower(?),?,?,?,?,?,?,?,?,?,?,?,lower(?),current_timestamp,lower(?),current_timestamp,?,?)");

			// The id is fetched before binding so that it serves both as the first parameter and
			// as the return value.
			nextId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);

			int parInx = 0;
			ps.setInt(++parInx, nextId);
			ps.setString(++parInx, fileTemplate.getName());
			// The name is bound a second time for file_tmp_name_lc, where the SQL lower() stores
			// it in lowercase, e.g. "Daily_EXPORT" becomes "daily_export".
			ps.setString(++parInx, fileTemplate.getName());
			ps.setInt(++parInx, fileTemplate.getDomainId());
			// The description goes through getEmptyStringAsSpace here and through
			// getSpaceAsEmptyString when read in currentRowToVO, so the two calls are kept paired.
			ps.setString(++parInx, RDBMSUtilities.getEmptyStringAsSpace(fileTemplate.getDescription()));
			ps.setString(++parInx, fileTemplate.getTransferType().getCode());
			ps.setString(++parInx, fileTemplate.getPath());
			ps.setInt(++parInx, fileTemplate.getMaximumDataBlockLength());
			ps.setInt(++parInx, fileTemplate.getRecordLength());
			ps.setString(++parInx, fileTemplate.getDataEncodingType().getCode());
			ps.setString(++parInx, fileTemplate.getCompressionType().getCode());
			ps.setString(++parInx, fileTemplate.getStorageUnitType().getCode());
			ps.setString(++parInx, fileTemplate.getRecordFormatType().getCode());
			ps.setString(++parInx, fileTemplate.getFileStructureType().getCode());
			// created_by and modified_by are lowered in SQL. Both timestamps come from
			// current_timestamp, so any createdOn or modifiedOn held by the object is ignored.
			ps.setString(++parInx, fileTemplate.getCreatedBy());
			ps.setString(++parInx, fileTemplate.getModifiedBy());
			ps.setString(++parInx, fileTemplate.getFileLabel());
			ps.setString(++parInx, fileTemplate.getFreeText());

			ps.executeUpdate();

		} catch (SQLException sqle) {
			// Integrity violations, as recognised by RDBMSDataSource, get their own exception type
			// so that callers can tell a constraint failure from other SQL errors.
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle.getMessage(), sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}

		return nextId;
	}

	/**
	 * Rewrites every editable column of the row whose file_tmp_id equals the object's id.
	 * created_by and created_on stay unchanged, and modified_on becomes current_timestamp. An id
	 * with no row updates nothing and raises no error.
	 */
	protected static void update(Connection conn, FileTemplateVO fileTemplate) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("update " + TABLE_NAME + " set " + FileTemplateDAO.COLUMN_NAME + "=?, " + FileTemplateDAO.COLUMN_NAME_LC + "=lower(?), " + FileTemplateDAO.COLUMN_DOMAIN + "=?, "
					+ FileTemplateDAO.COLUMN_DESCRIPTION + "=?, " + FileTemplateDAO.COLUMN_TRANSFER_TYPE + "=?, " + FileTemplateDAO.COLUMN_PATH + "=?, " + FileTemplateDAO.COLUMN_MAX_BLOCK_LENGTH + "=?, "
					+ FileTemplateDAO.COLUMN_RECORD_LENGTH + "=?, " + FileTemplateDAO.COLUMN_DATA_ENCODING_TYPE + "=?, " + FileTemplateDAO.COLUMN_COMPRESSION_TYPE + "=?, " + FileTemplateDAO.COLUMN_STORAGE_UNIT_TYPE
					+ "=?, " + FileTemplateDAO.COLUMN_RECORD_FORMAT_TYPE + "=?, " + FileTemplateDAO.COLUMN_STRUCTURE_TYPE + "=?, " + FileTemplateDAO.COLUMN_MODIFIED_BY + "=?, " + FileTemplateDAO.COLUMN_MODIFIED_ON
					+ "=current_timestamp, " + FileTemplateDAO.COLUMN_FILE_LABEL + "=?, " + FileTemplateDAO.COLUMN_FREE_TEXT + "=? where " + "file_tmp_id" + "=?");
			int parInx = 0;
			ps.setString(++parInx, fileTemplate.getName());
			ps.setString(++parInx, fileTemplate.getName());
			ps.setInt(++parInx, fileTemplate.getDomainId());
			ps.setString(++parInx, RDBMSUtilities.getEmptyStringAsSpace(fileTemplate.getDescription()));
			ps.setString(++parInx, fileTemplate.getTransferType().getCode());
			ps.setString(++parInx, fileTemplate.getPath());
			ps.setInt(++parInx, fileTemplate.getMaximumDataBlockLength());
			ps.setInt(++parInx, fileTemplate.getRecordLength());
			ps.setString(++parInx, fileTemplate.getDataEncodingType().getCode());
			ps.setString(++parInx, fileTemplate.getCompressionType().getCode());
			ps.setString(++parInx, fileTemplate.getStorageUnitType().getCode());
			ps.setString(++parInx, fileTemplate.getRecordFormatType().getCode());
			ps.setString(++parInx, fileTemplate.getFileStructureType().getCode());
			ps.setString(++parInx, fileTemplate.getModifiedBy());
			ps.setString(++parInx, fileTemplate.getFileLabel());
			ps.setString(++parInx, fileTemplate.getFreeText());
			// The id is bound last because the where clause comes after all the set columns.
			ps.setInt(++parInx, fileTemplate.getId());
			ps.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle.getMessage(), sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Loads one template by id; when no row matches it throws NoDataFoundException rather than
	 * returning null.
	 */
	protected static FileTemplateVO getDetails(Connection conn, int id) throws DAOException {
		PreparedStatement ps = null;
		FileTemplateVO fileTemplate = null;
		try {
			ps = conn.prepareStatement("select " + ALL_COLUMNS + " from " + TABLE_NAME + " where file_tmp_id=?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				fileTemplate = currentRowToVO(rs);
			} else {
				throw new NoDataFoundException("No File Template found with id: " + id);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		return fileTemplate;
	}

	/**
	 * Looks up a template by exact name (file_tmp_name, not the lowercase column, so case
	 * matters), domain and transfer type. If several rows match, only the first is used; no row
	 * throws NoDataFoundException. type must not be null, since its code is read.
	 */
	protected static FileTemplateVO getDetails(Connection conn, String name, int domainId, PesitTransferType type) throws DAOException {
		PreparedStatement ps = null;
		FileTemplateVO fileTemplate = null;
		try {
			int parInx = 0;
			ps = conn.prepareStatement("select " + ALL_COLUMNS + " from " + TABLE_NAME + " where " + FileTemplateDAO.COLUMN_NAME + "=? and " + FileTemplateDAO.COLUMN_DOMAIN + "=? and "
					+ FileTemplateDAO.COLUMN_TRANSFER_TYPE + "=?");
			ps.setString(++parInx, name);
			ps.setInt(++parInx, domainId);
			ps.setString(++parInx, type.getCode());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				fileTemplate = currentRowToVO(rs);
			} else {
				throw new NoDataFoundException("No File Template found with name: " + name);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		return fileTemplate;
	}

	/**
	 * Deletes by id and returns the number of rows removed, 0 when the id does not exist.
	 */
	protected static int delete(Connection conn, int id) throws DAOException {
		PreparedStatement ps = null;
		int count = 0;
		try {
			ps = conn.prepareStatement("delete from " + TABLE_NAME + " where file_tmp_id=?");
			ps.setInt(1, id);
			count = ps.executeUpdate();
		} catch (SQLException sqle) {
			throw new DAOException(sqle);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		return count;
	}

	/**
	 * Counts templates matching the filters and domains, building its where clauses the same way
	 * as the paged getFileTemplates so that a count and its pages agree.
	 */
	protected static int getFileTemplateCount(Connection conn, List<BaseFilter> filters, List<DomainVO> domains) throws DAOException {

		PreparedStatement ps = null;
		int count = 0;
		try {
			String sql = "select count(*) from " + TABLE_NAME;
			sql += RDBMSUtilities.getFiltersClause(conn, false, filters);

			// The domain clause is given the SQL built so far, after the filter clause, and is
			// appended to it.
			ps = conn.prepareStatement(sql + RDBMSUtilities.getDomainWhereClause(domains, sql, true));
			int index = 0;
			// Filter parameters are bound first and return the next index, from which domain
			// parameters continue; this matches the order of the two clauses in the SQL.
			index = RDBMSUtilities.setFilterParameters(index, ps, filters);
			RDBMSUtilities.addDomainParameters(index, ps, domains);
			ResultSet rs = null;
			rs = ps.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}

		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}

		return count;
	}

	/**
	 * Counts templates with this exact name in this domain across all transfer types; the
	 * statement is closed by try-with-resources.
	 */
	protected static int getFileTemplateCount(Connection conn, String name, int domainId) throws DAOException {
		int count = 0;
		try {
			String sql = "select count(*) from " + TABLE_NAME + " where " + FileTemplateDAO.COLUMN_NAME + "=? and " + FileTemplateDAO.COLUMN_DOMAIN + "=?";
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				ResultSet rs = null;
				int index = 0;
				ps.setString(++index, name);
				ps.setInt(++index, domainId);
				rs = ps.executeQuery();
				if (rs.next()) {
					count = rs.getInt(1);
				}
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
		return count;
	}

	/**
	 * Returns one page of templates: the filtered, domain-restricted rows are sorted, the first
	 * startIdx rows are read and dropped, and up to maxRecs of the following rows are kept. For
	 * example, startIdx 20 and maxRecs 10 returns rows 21 to 30, or fewer when the query has less.
	 */
	protected static List<FileTemplateVO> getFileTemplates(Connection conn, List<BaseFilter> filters, List<DomainVO> domains, int startIdx, int maxRecs, String orderBy, SortOrder order)
			throws DAOException {

		List<FileTemplateVO> templates = new ArrayList<FileTemplateVO>(maxRecs);
		PreparedStatement ps = null;

		try {
			String sql = "select " + ALL_COLUMNS + " from " + TABLE_NAME;
			sql += RDBMSUtilities.getFiltersClause(conn, false, filters);

			// The sort column goes through getOrderByColumn and the direction comes from order's
			// code, so order must not be null.
			ps = conn.prepareStatement(sql + RDBMSUtilities.getDomainWhereClause(domains, sql, true) + " order by " + getOrderByColumn(orderBy) + " " + order.getCode());
			// The fetch size is a driver hint set to the page size; skipped rows are still read by
			// the loop below.
			ps.setFetchSize(maxRecs);

			int index = 0;
			index = RDBMSUtilities.setFilterParameters(index, ps, filters);
			RDBMSUtilities.addDomainParameters(index, ps, domains);

			ResultSet rs = ps.executeQuery();
			int count = 0;
			int offset = 0;
			while (rs.next()) {
				// Paging is done in Java by walking the result set, not in SQL, so a late page
				// reads every earlier row.
				if (offset < startIdx) {
					offset++;
					continue;
				}
				templates.add(currentRowToVO(rs));
				count++;
				if (count >= maxRecs) {
					break;
				}
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		return templates;
	}

	/**
	 * Maps a requested sort column to one of the known column names, matched after trimming and
	 * ignoring case, so " FILE_PATH " becomes file_path. Null or unknown input falls back to the
	 * lowercase name column.
	 */
	private static String getOrderByColumn(String orderBy) {
		if (orderBy != null) {
			String column = orderBy.trim();
			if (FileTemplateDAO.COLUMN_NAME_LC.equalsIgnoreCase(column)) {
				return FileTemplateDAO.COLUMN_NAME_LC;
			}
			for (String known : ALL_COLUMNS.split(", ")) {
				if (known.equalsIgnoreCase(column)) {
					return known;
				}
			}
		}
		return FileTemplateDAO.COLUMN_NAME_LC;
	}

	/**
	 * Builds a value object from the current row by position, in ALL_COLUMNS order. A code that
	 * its enum's parse does not know becomes a null field. Partners are not read here, so the list
	 * stays empty.
	 */
	private static FileTemplateVO currentRowToVO(ResultSet rs) throws DAOException {
		FileTemplateVO fileTemplate = new FileTemplateVO();
		int index = 0;
		try {
			fileTemplate.setId(rs.getInt(++index)); // file_tmp_id
			fileTemplate.setName(rs.getString(++index)); // file_tmp_name
			fileTemplate.setDomainId(rs.getInt(++index)); // domain_id
			fileTemplate.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index))); // file_tmp_desc
			fileTemplate.setTransferType(PesitTransferType.parse(rs.getString(++index))); // transfer_type
			fileTemplate.setPath(rs.getString(++index)); // file_path
			fileTemplate.setMaximumDataBlockLength(rs.getInt(++index)); // maximum_block_length
			fileTemplate.setRecordLength(rs.getInt(++index)); // record_length
			fileTemplate.setDataEncodingType(DataEncodingType.parse(rs.getString(++index))); // data_encoding_type
			fileTemplate.setCompressionType(PesitCompressionType.parse(rs.getString(++index))); // compression_type
			fileTemplate.setStorageUnitType(StorageUnitType.parse(rs.getString(++index))); // storage_unit_type
			fileTemplate.setRecordFormatType(RecordFormatType.parse(rs.getString(++index))); // record_format_type
			fileTemplate.setFileStructureType(FileStructureType.parse(rs.getString(++index))); // file_structure_type
			fileTemplate.setCreatedBy(rs.getString(++index)); // created_by
			fileTemplate.setCreatedOn(rs.getTimestamp(++index)); // created_on
			fileTemplate.setModifiedBy(rs.getString(++index)); // modified_by
			fileTemplate.setModifiedOn(rs.getTimestamp(++index)); // modified_on
			fileTemplate.setFileLabel(rs.getString(++index)); // file_label
			fileTemplate.setFreeText(rs.getString(++index)); // free_text
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		}
		return fileTemplate;
	}
}

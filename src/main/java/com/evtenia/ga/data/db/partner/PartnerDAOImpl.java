/*
 * Runs the JDBC statements for partner rows in dpa_partner and their domain links in
 * dpa_partner_domain, each on a connection the caller supplies. Writes take the partner id from a
 * sequence on insert, store the name a second time through lower() in partner_name_lc, and let the
 * database stamp created_on and modified_on. Any data-integrity SQLException from insert or update
 * is rethrown as PartnerNameDataIntegrityException, and every other SQLException as DAOException.
 * Each read selects the same seven columns in one order, and resultSetToVo turns every row into a
 * PartnerVO by column position.
 */
package com.evtenia.ga.data.db.partner;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.partner.PartnerNameDataIntegrityException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PartnerDAOImpl {

	private static final String TABLE_NAME = "dpa_partner";

	/**
	 * Used only by insert; its eight columns line up with the eight values in the insert text, two
	 * of which are current_timestamp.
	 */
	private static final String ALL_COLUMNS = "partner_id, partner_name, partner_name_lc, description, " + "created_by, " + "created_on, " + "modified_by, " + "modified_on";

	/**
	 * The order here is the order resultSetToVo reads by position, so a column added or moved here
	 * must be handled there too.
	 */
	private static final String COLUMNS_A = "partner_id, partner_name, description, " + "created_by, " + "created_on, " + "modified_by, " + "modified_on";

	protected static int insert(Connection connection, PartnerVO vo) throws DAOException {
		// The id is taken from the sequence before the insert so it can be returned to the caller,
		// which then uses it for metadata and domain rows.
		int newId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
		// The name is bound twice: once as given for partner_name and once through lower() for
		// partner_name_lc, so "Acme" stores "Acme" and "acme".
		String sql = "insert into " + TABLE_NAME + " (" + ALL_COLUMNS + ") values " + "(" + "?,?,lower(?),?,?,current_timestamp,?,current_timestamp" + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int colNo = 0;
			ps.setInt(++colNo, newId);
			ps.setString(++colNo, vo.getName());
			ps.setString(++colNo, vo.getName());
			ps.setString(++colNo, vo.getDescription());
			ps.setString(++colNo, vo.getCreatedBy());
			ps.setString(++colNo, vo.getModifiedBy());
			ps.executeUpdate();
			return newId;
		} catch (SQLException se) {
			if (RDBMSDataSource.isDataIntegrityException(se)) {
				throw new PartnerNameDataIntegrityException(se);
			}
			throw new DAOException(se.getMessage(), se);
		}
	}

	/**
	 * created_by and created_on are left as they are; only the name, its lower-case copy,
	 * description and the modified fields change.
	 */
	protected static void update(Connection connection, PartnerVO vo) throws DAOException {
		String sql = "update " + TABLE_NAME + " set " + "partner_name=?, " + "partner_name_lc=lower(?), " + "description=?, " + "modified_by=?, " + "modified_on=current_timestamp " + "where partner_id=?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int colNo = 0;
			ps.setString(++colNo, vo.getName());
			ps.setString(++colNo, vo.getName());
			ps.setString(++colNo, vo.getDescription());
			ps.setString(++colNo, vo.getModifiedBy());
			// The id is bound last because it fills the where clause placeholder.
			ps.setInt(++colNo, vo.getId());
			ps.executeUpdate();
		} catch (SQLException se) {
			if (RDBMSDataSource.isDataIntegrityException(se)) {
				throw new PartnerNameDataIntegrityException(se);
			}
			throw new DAOException(se.getMessage(), se);
		}
	}

	/**
	 * Only the dpa_partner row is removed here; no statement in this method touches
	 * dpa_partner_domain or the metadata table.
	 */
	protected static void delete(Connection connection, int partnerId) throws DAOException {
		String sql = "delete from " + TABLE_NAME + " where partner_id = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setInt(1, partnerId);
			ps.executeUpdate();
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}
	}

	protected static PartnerVO getPartnerById(Connection connection, int partnerId) throws DAOException {
		String sql = "select " + COLUMNS_A + " from " + TABLE_NAME + " ";
		sql += " where partner_id=? ";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setInt(1, partnerId);
			ResultSet rs = ps.executeQuery();
			// Only the first row is used; when no row matches, NoDataFoundException is thrown
			// instead of returning null.
			if (rs.next()) {
				return PartnerDAOImpl.resultSetToVo(rs);
			}
			throw new NoDataFoundException("No Record(s) Found");
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}
	}

	protected static int getPartnerCount(Connection connection, List<BaseFilter> filters) throws DAOException {
		String sql = "select count(*) from " + TABLE_NAME;
		sql += RDBMSUtilities.getFiltersClause(connection, false, filters);
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// Filter values are bound in the same order the clause above was built from the same
			// list.
			RDBMSUtilities.setFilterParameters(0, ps, filters);
			ResultSet rs = ps.executeQuery();
			// Stays 0 if the query yields no row.
			int retVal = 0;
			if (rs.next()) {
				retVal = rs.getInt(1);
			}
			return retVal;
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}
	}

	protected static List<PartnerVO> getPartners(Connection connection, List<BaseFilter> filters, int startIndex, int limit, String sortBy, SortOrder sortOrder) throws DAOException {
		// The sort column is put into the SQL text, so only plain column names are allowed
		if (sortBy == null || !sortBy.matches("[A-Za-z0-9_.]+")) {
			throw new DAOException("Invalid sort column", new IllegalArgumentException(sortBy));
		}
		String sql = "select " + COLUMNS_A + " from " + TABLE_NAME;
		sql += RDBMSUtilities.getFiltersClause(connection, false, filters);
		// sortOrder must not be null, since its code is appended to the SQL text. As an example,
		// "dpa_partner.partner_name" passes the check above, but "name desc" fails because of the
		// space.
		sql += " order by " + sortBy + " " + sortOrder.getCode();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setFetchSize(limit);
			RDBMSUtilities.setFilterParameters(0, ps, filters);
			ResultSet rs = ps.executeQuery();
			// A negative limit makes this constructor throw IllegalArgumentException.
			List<PartnerVO> list = new ArrayList<>(limit);
			// Paging is done while reading: the first startIndex rows are skipped and up to limit
			// rows are kept, so startIndex 20 and limit 10 return the 21st to 30th rows of the
			// sorted result.
			int index = 0;
			int count = 0;
			while (rs.next()) {
				if (index < startIndex) {
					index++;
					continue;
				}
				PartnerVO vo = PartnerDAOImpl.resultSetToVo(rs);
				list.add(vo);
				if (++count >= limit) {
					break;
				}
			}
			return list;
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}
	}

	protected static List<PartnerVO> getAllPartners(Connection connection) throws DAOException {
		String sql = "select " + COLUMNS_A + " from " + TABLE_NAME;
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			List<PartnerVO> list = new ArrayList<>();
			while (rs.next()) {
				list.add(PartnerDAOImpl.resultSetToVo(rs));
			}
			return list;
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}
	}

	/**
	 * Removes every domain link of the partner; save calls this before insertPartnerDomains so the
	 * stored links become exactly the given list.
	 */
	protected static void deletePartnerDomains(Connection connection, int partnerId) throws DAOException {
		String sql = "delete from dpa_partner_domain where partner_id=?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setInt(1, partnerId);
			ps.executeUpdate();
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}
	}

	/**
	 * One batched insert per domain; an empty list adds nothing to the batch.
	 */
	protected static void insertPartnerDomains(Connection connection, int partnerId, List<DomainVO> domains) throws DAOException {
		String sql = "insert into dpa_partner_domain(domain_id, partner_id) values(?,?)";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			Iterator<DomainVO> it = domains.iterator();
			while (it.hasNext()) {
				DomainVO domainVO = it.next();
				ps.setInt(1, domainVO.getId());
				ps.setInt(2, partnerId);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}
	}

	/**
	 * Reads by position, so the select list must follow the order of COLUMNS_A.
	 */
	private static PartnerVO resultSetToVo(ResultSet rs) throws SQLException {
		PartnerVO vo = new PartnerVO();
		int index = 0;
		vo.setId(rs.getInt(++index));
		vo.setName(rs.getString(++index));
		vo.setDescription(rs.getString(++index));
		vo.setCreatedBy(rs.getString(++index));
		vo.setCreatedOn(rs.getTimestamp(++index));
		vo.setModifiedBy(rs.getString(++index));
		vo.setModifiedOn(rs.getTimestamp(++index));
		return vo;
	}

	/**
	 * Get partners for a domain
	 * @param connection
	 * @param domainId
	 * @return
	 * @throws DAOException
	 */
	protected static List<PartnerVO> getPartnersForDomain(Connection connection, int domainId) throws DAOException {
		// partner_id is qualified because both joined tables have that column; the select list
		// keeps the order of COLUMNS_A so resultSetToVo can map it.
		String sql = "select " + "dpa_partner.partner_id, partner_name, description, created_by, created_on, modified_by, modified_on" + " from " + TABLE_NAME + " " + "inner join dpa_partner_domain on dpa_partner.partner_id = dpa_partner_domain.partner_id ";
		sql += " where domain_id=?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setInt(1, domainId);
			ResultSet rs = ps.executeQuery();
			List<PartnerVO> partners = new ArrayList<>();
			while (rs.next()) {
				partners.add(PartnerDAOImpl.resultSetToVo(rs));
			}
			return partners;
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}
	}
}

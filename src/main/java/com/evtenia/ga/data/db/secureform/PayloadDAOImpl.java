/*
 * Stores and reads secure-form payloads (submitted or temporary form data) across four tables: the
 * payload header, its variables, its selected options and its files. Every method takes a
 * caller-supplied JDBC connection and closes only its own statement, so transactions, commits and
 * closing the connection stay with the caller. Writes turn a SQLException into
 * DataIntegrityException when RDBMSDataSource classes it as an integrity violation, otherwise into
 * DAOException. Searches build a WHERE clause and then bind parameters with a matching helper; the
 * two must add placeholders in the same order. Paging skips and caps rows in Java rather than in
 * SQL.
 */
package com.evtenia.ga.data.db.secureform;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.secureform.PayloadResultSearchRequest;
import com.evtenia.ga.core.secureform.PayloadSearchRequest;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.core.secureform.PayloadSubmitStatus;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SFFileType;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SFType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static-only data access for payload rows; callers use these protected methods from the same
 * package or subclasses.
 */
public class PayloadDAOImpl {

	/**
	 * Payload header columns in the fixed order that constructPayload reads by position, and the
	 * only names getOrderByClause accepts as sort columns; reordering or renaming here changes
	 * both.
	 */
	private static final String SELECT_COLUMN = "sfp_id, sf_id, status, submit_status, sf_title, sf_instructions, job_id, domain_id, created_by, created_on, modified_on,"
			+ " submitted_on, enc_key, system_name";

	/**
	 * Variable columns in the order constructVariable reads them; this is not the order
	 * insertVariable writes them, which names its own columns.
	 */
	private static final String SELECT_VARIABLE_COLUMN = "sfp_id, comp_id, var_name, var_value, comp_type, comp_label,"
			+ " comp_index, parent_id, parent_index, sfp_var_order, data_encrypted";

	/**
	 * Option columns; constructOption reads the last one, sfp_var_order, into the option's
	 * variable id.
	 */
	private static final String SELECT_OPTION_COLUMN = "sfp_id, comp_id, var_name, option_label, option_value, sfp_var_order";

	/**
	 * File columns in the order constructFile reads them.
	 */
	private static final String SELECT_FILE_COLUMN = "sfp_id, comp_id, var_name, file_name, file_size, file_type, file_id";

	/**
	 * Table names are joined straight into the SQL text, never bound as parameters.
	 */
	private static final String PAYLOAD_TABLE = "dpa_sf_payload";
	private static final String PAYLOAD_VARIBALE_TABLE = "dpa_sfp_variable";
	private static final String PAYLOAD_OPTION_TABLE = "dpa_sfp_options";
	private static final String PAYLOAD_FILE_TABLE = "dpa_sfp_file";

	/**
	 * Inserts one payload header; created_by is stored lowercased and both timestamps come from
	 * the database clock. With temp true, submit_status and submitted_on are left out of the
	 * column list, so those columns take whatever the table gives on insert, and the VO's submit
	 * status may be null.
	 */
	protected static void insertPayload(Connection connection, PayloadVO vo, boolean temp) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "insert into " + PAYLOAD_TABLE + " (sfp_id, sf_id, status, ";
			// The column list and the placeholder list below must grow together; each optional
			// pair adds two columns and two placeholders, giving 12 placeholders when temp is true
			// and 14 when it is false.
			if (temp == false) {
				sql += "submit_status, submitted_on, ";
			}
			sql += "sf_title, sf_instructions, job_id, domain_id, created_by, created_on, modified_on, enc_key, system_name)"
					+ " values(?, ?, ?, ";
			if (temp == false) {
				sql += "?, ?, ";
			}
			sql += "?, ?, ?, ?, lower(?), current_timestamp, current_timestamp, ?, ?)";
			pstmt = connection.prepareStatement(sql);
			// Parameters are bound by a running index, so the order of setter calls below must
			// match the column list exactly, including the two optional ones.
			int count = 0;
			pstmt.setString(++count, vo.getPayloadId());
			pstmt.setInt(++count, vo.getSecureFormId());
			pstmt.setString(++count, vo.getStatus().getCode());
			if (temp == false) {
				pstmt.setString(++count, vo.getSubmitStatus().getCode());
				pstmt.setTimestamp(++count, vo.getSubmittedOn());
			}
			pstmt.setString(++count, vo.getSfTitle());
			pstmt.setString(++count, vo.getSfInstructions());
			pstmt.setLong(++count, vo.getJobId());
			pstmt.setInt(++count, vo.getDomainId());
			pstmt.setString(++count, vo.getCreatedBy());
			pstmt.setString(++count, vo.getEncryptionKey());
			pstmt.setString(++count, vo.getSystemName());
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			// Integrity violations such as a duplicate sfp_id surface as DataIntegrityException so
			// callers can tell them apart from other database failures.
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			// Closing the statement in finally runs on both success and failure; the connection
			// itself is left open for the caller.
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Writes the same row as insertPayload with temp true: no submit_status or submitted_on,
	 * lowercased created_by, database timestamps.
	 */
	protected static void insertTempPayload(Connection connection, PayloadVO vo) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "insert into " + PAYLOAD_TABLE + " (sfp_id, sf_id, status, "
					+ "sf_title, sf_instructions, job_id, domain_id, created_by, created_on, modified_on, enc_key, system_name)"
					+ " values(?, ?, ?, ?, ?, ?, ?, lower(?), current_timestamp, current_timestamp, ?, ?)";
			pstmt = connection.prepareStatement(sql);
			int count = 0;
			pstmt.setString(++count, vo.getPayloadId());
			pstmt.setInt(++count, vo.getSecureFormId());
			pstmt.setString(++count, vo.getStatus().getCode());
			pstmt.setString(++count, vo.getSfTitle());
			pstmt.setString(++count, vo.getSfInstructions());
			pstmt.setLong(++count, vo.getJobId());
			pstmt.setInt(++count, vo.getDomainId());
			pstmt.setString(++count, vo.getCreatedBy());
			pstmt.setString(++count, vo.getEncryptionKey());
			pstmt.setString(++count, vo.getSystemName());
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Inserts one variable row; the VO id goes into sfp_var_order and the boolean encryption flag
	 * is stored in the string form RDBMSUtilities uses, which constructVariable turns back into a
	 * boolean.
	 */
	protected static void insertVariable(Connection connection, PayloadVariableVO vo) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "insert into " + PAYLOAD_VARIBALE_TABLE + " (sfp_id, comp_id, var_name, var_value,"
					+ " comp_type, comp_label, comp_index, parent_id, sfp_var_order, parent_index, data_encrypted) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			pstmt = connection.prepareStatement(sql);
			int count = 0;
			pstmt.setString(++count, vo.getPayloadId());
			pstmt.setString(++count, vo.getComponentId());
			pstmt.setString(++count, vo.getVariableName());
			pstmt.setString(++count, vo.getVariableValue());
			pstmt.setString(++count, vo.getType().getKey());
			pstmt.setString(++count, vo.getComponentLabel());
			// comp_index and parent_index are nullable integers, so a null Integer is written as
			// SQL NULL instead of being unboxed, which would throw.
			if (vo.getIndex() != null) {
				pstmt.setInt(++count, vo.getIndex());
			} else {
				pstmt.setNull(++count, java.sql.Types.INTEGER);
			}
			pstmt.setString(++count, vo.getParentId());
			// getId is unboxed here with no null check, so a variable must carry an id before it
			// is inserted.
			pstmt.setInt(++count, vo.getId());
			if (vo.getParentIndex() != null) {
				pstmt.setInt(++count, vo.getParentIndex());
			} else {
				pstmt.setNull(++count, java.sql.Types.INTEGER);
			}
			// The flag must be stored in the same string form that getStringAsBoolean reads back
			// in constructVariable.
			pstmt.setString(++count, RDBMSUtilities.getBooleanAsString(vo.getDataEncrypted()));
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Inserts one file row; the file type is stored by its code and read back by SFFileType.parse
	 * in constructFile.
	 */
	protected static void insertFile(Connection connection, PayloadFileVO vo) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "insert into " + PAYLOAD_FILE_TABLE
					+ "(sfp_id, comp_id, var_name, file_name, file_size, file_type, file_id)" + " values(?, ?, ?, ?, ?, ?, ?)";
			pstmt = connection.prepareStatement(sql);
			int count = 0;
			pstmt.setString(++count, vo.getPayloadId());
			pstmt.setString(++count, vo.getComponentId());
			pstmt.setString(++count, vo.getVariableName());
			pstmt.setString(++count, vo.getFileName());
			pstmt.setLong(++count, vo.getFileSize());
			pstmt.setString(++count, vo.getFileType().getCode());
			pstmt.setString(++count, vo.getFileId());
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Sets the size of every file row in the payload that has this file name; no row matching is
	 * not an error.
	 */
	protected static void updateFileSize(Connection connection, long size, String payloadId, String fileName) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + PAYLOAD_FILE_TABLE + " set file_size=? where sfp_id=? and file_name=?";
			pstmt = connection.prepareStatement(sql);
			int count = 0;
			pstmt.setLong(++count, size);
			pstmt.setString(++count, payloadId);
			pstmt.setString(++count, fileName);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Inserts one selected option; the caller's order value goes into sfp_var_order, which
	 * getPayloadSelectedOptions can filter on and constructOption returns as the variable id.
	 */
	protected static void insertOption(Connection connection, PayloadOptionVO vo, int order) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "insert into " + PAYLOAD_OPTION_TABLE
					+ "(sfp_id, comp_id, var_name, option_label, option_value, sfp_var_order)" + " values(?, ?, ?, ?, ?, ?)";
			pstmt = connection.prepareStatement(sql);
			int count = 0;
			pstmt.setString(++count, vo.getPayloadId());
			pstmt.setString(++count, vo.getComponentId());
			pstmt.setString(++count, vo.getVariableName());
			pstmt.setString(++count, vo.getOptionLabel());
			pstmt.setString(++count, vo.getOptionValue());
			pstmt.setInt(++count, order);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Rewrites the editable header fields and stamps modified_on from the database clock;
	 * created_by, job_id, domain_id and enc_key are not touched. With temp true, submit_status and
	 * submitted_on keep their stored values.
	 */
	protected static void updatePayload(Connection connection, PayloadVO vo, boolean temp) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + PAYLOAD_TABLE + " set status=?, ";
			// The trailing comma here is needed because sf_title follows directly in the next
			// fragment.
			if (temp == false) {
				sql += "submit_status=?, submitted_on=?,";
			}
			// sfp_id is always the last placeholder, so it is bound last whichever branch was
			// taken.
			sql += "sf_title=?, sf_instructions=?, modified_on=current_timestamp, system_name=? where sfp_id=?";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, vo.getStatus().getCode());
			if (temp == false) {
				pstmt.setString(++count, vo.getSubmitStatus().getCode());
				pstmt.setTimestamp(++count, vo.getSubmittedOn());
			}
			pstmt.setString(++count, vo.getSfTitle());
			pstmt.setString(++count, vo.getSfInstructions());
			pstmt.setString(++count, vo.getSystemName());
			pstmt.setString(++count, vo.getPayloadId());
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Only refreshes modified_on to the database time, for example after child rows change while
	 * the header stays the same.
	 */
	protected static void updatePayloadModifiedDate(Connection connection, String payloadId) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + PAYLOAD_TABLE + " set modified_on=current_timestamp where sfp_id=?";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, payloadId);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Sets only the submit status of one payload; the other overloads of updatePayload differ by
	 * the type of their third argument.
	 */
	protected static void updatePayload(Connection connection, String payloadId, PayloadSubmitStatus status) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + PAYLOAD_TABLE + " set submit_status=? where sfp_id=?";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, status.getCode());
			pstmt.setString(++count, payloadId);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Sets only the job id of one payload.
	 */
	protected static void updatePayload(Connection connection, String payloadId, long jobId) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + PAYLOAD_TABLE + " set job_id=? where sfp_id=?";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setLong(++count, jobId);
			pstmt.setString(++count, payloadId);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Removes only the header row; variables, options and files are deleted by their own methods,
	 * so the caller decides which to run and in what order.
	 */
	protected static void deletePayload(Connection connection, String payloadId) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "delete from " + PAYLOAD_TABLE + " where sfp_id=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, payloadId);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Removes every variable row of the payload; deleting none is not an error.
	 */
	protected static void deletePayloadVariables(Connection connection, String payloadId) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "delete from " + PAYLOAD_VARIBALE_TABLE + " where sfp_id=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, payloadId);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	protected static void deletePayloadOptions(Connection connection, String payloadId) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "delete from " + PAYLOAD_OPTION_TABLE + " where sfp_id=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, payloadId);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Removes the file rows of one payload that have this file name, leaving its other files in
	 * place.
	 */
	protected static void deletePayloadFile(Connection connection, String payloadId, String fileName) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "delete from " + PAYLOAD_FILE_TABLE + " where sfp_id=? and file_name=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, payloadId);
			pstmt.setString(2, fileName);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Removes every file row of the payload.
	 */
	protected static void deletePayloadFiles(Connection connection, String payloadId) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "delete from " + PAYLOAD_FILE_TABLE + " where sfp_id=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, payloadId);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			if (RDBMSDataSource.isDataIntegrityException(sqle)) {
				throw new DataIntegrityException(sqle);
			} else {
				throw new DAOException(sqle);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Loads one payload header by id, or returns null when no row has that id.
	 */
	protected static PayloadVO getDetails(Connection connection, String payloadId) throws DAOException {
		PreparedStatement pstmt = null;
		PayloadVO vo = null;
		try {
			ResultSet rs;
			String sql = "select " + SELECT_COLUMN + " from " + PAYLOAD_TABLE + " where sfp_id=?";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, payloadId);
			rs = pstmt.executeQuery();
			// Each row overwrites vo, so if more than one row matched, the last one read is
			// returned.
			while (rs.next()) {
				vo = constructPayload(rs);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return vo;
	}

	/**
	 * Lists the payloads of one form; with a null status all statuses are returned, otherwise only
	 * that status. The result is an empty list, never null, when nothing matches.
	 */
	protected static List<PayloadVO> getPayloads(Connection connection, int secureFormId, PayloadStatus status) throws DAOException {
		PreparedStatement pstmt = null;
		List<PayloadVO> payloads = new ArrayList<PayloadVO>();
		try {
			ResultSet rs;
			String sql = "select " + SELECT_COLUMN + " from " + PAYLOAD_TABLE + " where sf_id=?";
			// The status filter is added to the SQL and to the bindings under the same null check,
			// keeping the placeholders in step.
			if (status != null) {
				sql += " and status=?";
			}
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setInt(++count, secureFormId);
			if (status != null) {
				pstmt.setString(++count, status.getCode());
			}
			rs = pstmt.executeQuery();
			PayloadVO vo = null;
			while (rs.next()) {
				vo = constructPayload(rs);
				payloads.add(vo);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return payloads;
	}

	/**
	 * Lists payloads with a given status made by one user; status must not be null because its
	 * code is read with no check.
	 */
	protected static List<PayloadVO> getPayloads(Connection connection, String createdBy, PayloadStatus status) throws DAOException {
		PreparedStatement pstmt = null;
		List<PayloadVO> payloads = new ArrayList<PayloadVO>();
		try {
			ResultSet rs;
			String sql = "select " + SELECT_COLUMN + " from " + PAYLOAD_TABLE + " where status=? and created_by=?";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, status.getCode());
			// createdBy is bound as given, while inserts store it through lower(), so a mixed-case
			// argument will not match stored rows.
			pstmt.setString(++count, createdBy);
			rs = pstmt.executeQuery();
			PayloadVO vo = null;
			while (rs.next()) {
				vo = constructPayload(rs);
				payloads.add(vo);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return payloads;
	}

	/**
	 * Runs a filtered, sorted and paged search; filters come from getWhereClause and their values
	 * from addParameters, which must stay in the same order.
	 */
	protected static List<PayloadVO> getPayloads(Connection connection, PayloadSearchRequest request) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			ResultSet rs;
			String sql = "select " + SELECT_COLUMN + " from " + PAYLOAD_TABLE + getWhereClause(request);
			// The sort column and order are checked against a fixed list before being joined into
			// the SQL, because they cannot be bound as parameters; an unknown value throws
			// IllegalArgumentException.
			sql += getOrderByClause("", request.getSortColumn(), request.getSortOrder());
			pstmt = connection.prepareStatement(sql);
			// The returned placeholder count is not needed here because the SQL has no
			// placeholders beyond the filters.
			addParameters(request, pstmt);
			rs = pstmt.executeQuery();
			int count = 0;
			int offsetCount = 0;
			List<PayloadVO> payloads = new ArrayList<PayloadVO>();
			// Paging happens client-side: for example, offset 20 and numRecords 10 read and drop
			// rows 1 to 20, then keep rows 21 to 30 and stop.
			while (rs.next()) {
				if (offsetCount < request.getOffset()) {
					offsetCount++;
					continue;
				}
				PayloadVO vo = constructPayload(rs);
				payloads.add(vo);
				count++;
				// A numRecords of zero or less disables the cap, so every row after the offset is
				// returned.
				if (count >= request.getNumRecords() && request.getNumRecords() > 0) {
					break;
				}
			}
			return payloads;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Lists the ids of all temporary payloads, limited to one system name when one is given; a
	 * null or empty system name means every system.
	 */
	protected static List<String> getTempPayloadIds(Connection connection, String systemName) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			ResultSet rs;
			String sql = "select sfp_id from " + PAYLOAD_TABLE + " where status=?";
			// The same emptiness test guards both the SQL fragment and its binding so the
			// placeholder count matches.
			if (!StringUtilities.isEmpty(systemName)) {
				sql += " and system_name=?";
			}
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, PayloadStatus.TEMPORARY.getCode());
			if (!StringUtilities.isEmpty(systemName)) {
				pstmt.setString(++count, systemName);
			}
			rs = pstmt.executeQuery();
			List<String> payloadIds = new ArrayList<String>();
			while (rs.next()) {
				payloadIds.add(rs.getString(1));
			}
			return payloadIds;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Lists the ids of temporary payloads made by one user; createdBy is matched exactly, without
	 * lowercasing.
	 */
	protected static List<String> getWebUserTempPayloadIds(Connection connection, String createdBy) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			ResultSet rs;
			String sql = "select sfp_id from " + PAYLOAD_TABLE + " where status=? and created_by=?";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, PayloadStatus.TEMPORARY.getCode());
			pstmt.setString(++count, createdBy);
			rs = pstmt.executeQuery();
			List<String> payloadIds = new ArrayList<String>();
			while (rs.next()) {
				payloadIds.add(rs.getString(1));
			}
			return payloadIds;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Lists the ids of submitted payloads whose submitted_on is strictly before expiryDate.
	 */
	protected static List<String> getSubmittedPayloadIds(Connection connection, Date expiryDate) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			ResultSet rs;
			String sql = "select sfp_id from " + PAYLOAD_TABLE + " where status=? and submitted_on < ?";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, PayloadStatus.SUBMITTED.getCode());
			// The java.util.Date is turned into a Timestamp with the same millisecond value; a
			// null expiryDate fails here before any query runs.
			pstmt.setTimestamp(++count, new Timestamp(expiryDate.getTime()));
			rs = pstmt.executeQuery();
			List<String> payloadIds = new ArrayList<String>();
			while (rs.next()) {
				payloadIds.add(rs.getString(1));
			}
			return payloadIds;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Builds the ORDER BY clause, accepting only a column named in SELECT_COLUMN and an order that
	 * is empty, asc or desc, in any case. A null sort column becomes the text null, which matches
	 * nothing and throws, so every search that calls this needs a sort column.
	 */
	private static String getOrderByClause(String alias, Object sortColumn, Object sortOrder) {
		// String.valueOf accepts any object, so enum or other sort keys work as long as their text
		// equals a column name.
		String column = String.valueOf(sortColumn).trim();
		boolean known = false;
		// SELECT_COLUMN is split on commas and each name trimmed, so job_id and created_on match,
		// while a name with a table prefix such as payload.job_id does not.
		for (String name : SELECT_COLUMN.split(",")) {
			if (name.trim().equalsIgnoreCase(column)) {
				known = true;
				break;
			}
		}
		// A null order becomes empty, which leaves the database's default ascending order.
		String order = sortOrder == null ? "" : String.valueOf(sortOrder).trim();
		// Anything other than the allowed values is rejected before it can reach the SQL text.
		if (!known || !(order.isEmpty() || order.equalsIgnoreCase("asc") || order.equalsIgnoreCase("desc"))) {
			throw new IllegalArgumentException("Invalid sort column or sort order.");
		}
		// The alias is prefixed to the column, so getPayloadResults gets payload.created_on asc
		// from alias payload., column created_on and order asc.
		return " order by " + alias + column + " " + order;
	}

	/**
	 * Builds the WHERE clause for a payload search, one placeholder per filter value. With no
	 * filters set it returns an empty string, so the query returns every payload.
	 */
	private static String getWhereClause(PayloadSearchRequest request) {
		String where = "";
		boolean hasWhere = false;
		// The first filter added opens the clause with where; each later one is joined with and.
		if (!CollectionsUtilities.isEmpty(request.getFormIds())) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "sf_id in (";
			for (int i = 0; i < request.getFormIds().size(); i++) {
				if (i > 0) {
					where += ",";
				}
				where += "?";
			}
			where += ")";
		}
		if (request.getStatus() != null) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "status=?";
		}
		if (!StringUtilities.isEmpty(request.getCreatedBy())) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "created_by=?";
		}
		if (!CollectionsUtilities.isEmpty(request.getSubmitStatuses())) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "submit_status in (";
			for (int i = 0; i < request.getSubmitStatuses().size(); i++) {
				if (i > 0) {
					where += ",";
				}
				where += "?";
			}
			where += ")";
		}
		if (request.getSubmitFromDate() != null) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "submitted_on >= ?";
		}
		if (request.getSubmitToDate() != null) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "submitted_on < ?";
		}
		// A job id of zero or less means no job filter.
		if (request.getJobId() > 0) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "job_id = ?";
		}
		return where;
	}

	/**
	 * Binds the search values in exactly the order getWhereClause added their placeholders, and
	 * returns how many it bound.
	 */
	private static int addParameters(PayloadSearchRequest request, PreparedStatement pstmt) throws SQLException {
		int count = 0;
		if (!CollectionsUtilities.isEmpty(request.getFormIds())) {
			for (int id : request.getFormIds()) {
				pstmt.setInt(++count, id);
			}
		}
		if (request.getStatus() != null) {
			pstmt.setString(++count, request.getStatus().getCode());
		}
		if (!StringUtilities.isEmpty(request.getCreatedBy())) {
			// createdBy is lowercased to match values stored through lower() on insert.
			pstmt.setString(++count, request.getCreatedBy().toLowerCase());
		}
		// This checks for null rather than emptiness; an empty list binds nothing, which agrees
		// with getWhereClause adding no placeholders for it.
		if (request.getSubmitStatuses() != null) {
			for (PayloadSubmitStatus status : request.getSubmitStatuses()) {
				pstmt.setString(++count, status.getCode());
			}
		}
		if (request.getSubmitFromDate() != null) {
			pstmt.setTimestamp(++count, new Timestamp(request.getSubmitFromDate().getTime()));
		}
		if (request.getSubmitToDate() != null) {
			pstmt.setTimestamp(++count, new Timestamp(request.getSubmitToDate().getTime()));
		}
		if (request.getJobId() > 0) {
			pstmt.setLong(++count, request.getJobId());
		}
		return count;
	}

	/**
	 * Counts the payloads that match the same filters as getPayloads, without sort or paging, so
	 * it can give the total behind a page.
	 */
	protected static int getPayloadCount(Connection connection, PayloadSearchRequest request) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			ResultSet rs;
			String sql = "select count(*) from " + PAYLOAD_TABLE + getWhereClause(request);
			pstmt = connection.prepareStatement(sql);
			addParameters(request, pstmt);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				// A count query returns one row even when nothing matches, giving zero, so this
				// branch is only reached if no row comes back at all.
				throw new NoDataFoundException("Nothing to count.");
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Counts submitted payloads in the half-open range fromDate inclusive to toDate exclusive; for
	 * example, midnight of one day to midnight of the next counts exactly that day.
	 */
	protected static int getSubmittedPayloadCount(Connection connection, Timestamp fromDate, Timestamp toDate) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "select count(*) from " + PAYLOAD_TABLE + " where status=?" + " and "
					+ "submitted_on >= ? and submitted_on < ?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, PayloadStatus.SUBMITTED.getCode());
			pstmt.setTimestamp(2, fromDate);
			pstmt.setTimestamp(3, toDate);
			ResultSet rs = pstmt.executeQuery();
			int count = 0;
			// Returns zero when no row comes back, unlike the other count methods, which throw.
			if (rs.next()) {
				count = rs.getInt(1);
			}
			return count;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Loads a payload's variables in sfp_var_order ascending; with showHidden false, hidden
	 * components are left out.
	 */
	protected static List<PayloadVariableVO> getPayloadVariables(Connection connection, String payloadId, boolean showHidden)
			throws DAOException {
		PreparedStatement pstmt = null;
		List<PayloadVariableVO> variables = new ArrayList<PayloadVariableVO>();
		try {
			ResultSet rs;
			String sql = "select " + SELECT_VARIABLE_COLUMN + " from " + PAYLOAD_VARIBALE_TABLE + " where sfp_id=?";
			if (!showHidden) {
				// The hidden type key is a constant, joined into the SQL as a quoted literal
				// instead of bound.
				sql += " and comp_type != '" + SFComponentType.HIDDEN.getKey() + "'";
			}
			// Ordering by sfp_var_order returns variables in the order their ids were given when
			// inserted.
			sql += " order by sfp_var_order asc";
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, payloadId);
			rs = pstmt.executeQuery();
			PayloadVariableVO vo = null;
			while (rs.next()) {
				vo = constructVariable(rs);
				variables.add(vo);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return variables;
	}

	/**
	 * Loads the selected options of one component in a payload; a non-null index limits them to
	 * rows whose sfp_var_order equals it.
	 */
	protected static List<PayloadOptionVO> getPayloadSelectedOptions(Connection connection, String payloadId, String componentId, Integer index)
			throws DAOException {
		PreparedStatement pstmt = null;
		List<PayloadOptionVO> options = new ArrayList<PayloadOptionVO>();
		try {
			ResultSet rs;
			String sql = "select " + SELECT_OPTION_COLUMN + " from " + PAYLOAD_OPTION_TABLE + " where sfp_id=? and comp_id=?";
			// The optional filter and its binding share the same null test, keeping placeholder
			// positions in step.
			if (index != null) {
				sql += " and sfp_var_order=?";
			}
			int count = 0;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(++count, payloadId);
			pstmt.setString(++count, componentId);
			if (index != null) {
				pstmt.setInt(++count, index);
			}
			rs = pstmt.executeQuery();
			PayloadOptionVO vo = null;
			while (rs.next()) {
				vo = constructOption(rs);
				options.add(vo);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return options;
	}

	/**
	 * Loads a payload's files, optionally narrowed by component and by file type; a null for
	 * either drops that filter.
	 */
	protected static List<PayloadFileVO> getPayloadFiles(Connection connection, String payloadId, String componentId, SFFileType fileType)
			throws DAOException {
		PreparedStatement pstmt = null;
		List<PayloadFileVO> fileVOs = new ArrayList<PayloadFileVO>();
		try {
			ResultSet rs;
			String sql = "select " + SELECT_FILE_COLUMN + " from " + PAYLOAD_FILE_TABLE + " where sfp_id=?";
			// Filters are appended in the same order their values are bound below: component
			// first, then file type.
			if (componentId != null) {
				sql += " and comp_id=?";
			}
			if (fileType != null) {
				sql += " and file_type=?";
			}
			pstmt = connection.prepareStatement(sql);
			int count = 0;
			pstmt.setString(++count, payloadId);
			if (componentId != null) {
				pstmt.setString(++count, componentId);
			}
			if (fileType != null) {
				pstmt.setString(++count, fileType.getCode());
			}
			rs = pstmt.executeQuery();
			PayloadFileVO vo = null;
			while (rs.next()) {
				vo = constructFile(rs);
				fileVOs.add(vo);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return fileVOs;
	}

	/**
	 * Counts one component's files of one type in a payload; all three arguments are required,
	 * since the file type code is read with no null check.
	 */
	protected static int getPayloadFileCount(Connection connection, String payloadId, String componentId, SFFileType fileType)
			throws DAOException {
		PreparedStatement pstmt = null;
		try {
			String sql = "select count(*) from " + PAYLOAD_FILE_TABLE + " where sfp_id=? and comp_id=? and file_type=?";
			pstmt = connection.prepareStatement(sql);
			int count = 0;
			pstmt.setString(++count, payloadId);
			pstmt.setString(++count, componentId);
			pstmt.setString(++count, fileType.getCode());
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			} else {
				throw new NoDataFoundException("Nothing to count.");
			}
			return count;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Searches payloads joined to their secure form and returns both, paged client-side by offset
	 * and pageSize. Decrypting the form's stored password can throw CryptoException, which is
	 * wrapped in DAOException like a SQL error.
	 */
	protected static List<PayloadResultVO> getPayloadResults(Connection connection, PayloadResultSearchRequest request) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			ResultSet rs;
			// payload.* then secureform.* is read by position in constructPayloadResult, so the
			// column order of both tables must match what that method expects.
			String sql = "select payload.*, secureform.* from dpa_sf_payload payload inner join dpa_secure_form secureform  on payload.sf_id = secureform.sf_id "
					+ getResultWhereClause(request);
			// The payload. alias keeps sort columns tied to the payload table, since both joined
			// tables have columns such as sf_id and created_on.
			sql += getOrderByClause("payload.", request.getSortColumn(), request.getSortOrder());
			pstmt = connection.prepareStatement(sql);
			addParameters(request, pstmt);
			rs = pstmt.executeQuery();
			int count = 0;
			int offsetCount = 0;
			List<PayloadResultVO> resultPayloads = new ArrayList<PayloadResultVO>();
			while (rs.next()) {
				// Offset rows are still fetched and decoded by the driver but never turned into
				// objects.
				if (offsetCount < request.getOffset()) {
					offsetCount++;
					continue;
				}
				PayloadResultVO vo = constructPayloadResult(rs);
				resultPayloads.add(vo);
				count++;
				// A pageSize of zero or less returns all rows after the offset.
				if (count >= request.getPageSize() && request.getPageSize() > 0) {
					break;
				}
			}
			return resultPayloads;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} catch (CryptoException ce) {
			throw new DAOException(ce.getMessage(), ce);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Counts joined payload and form rows under the same filters as getPayloadResults, ignoring
	 * sort and paging.
	 */
	protected static int getPayloadResultCount(Connection connection, PayloadResultSearchRequest request) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			ResultSet rs;
			String sql = "select count(*) from dpa_sf_payload payload inner join dpa_secure_form secureform  on payload.sf_id = secureform.sf_id "
					+ getResultWhereClause(request);
			pstmt = connection.prepareStatement(sql);
			addParameters(request, pstmt);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				throw new NoDataFoundException("Nothing to count.");
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Builds the WHERE clause for the joined result search, with table aliases on every column.
	 * The domain filter from RDBMSUtilities goes last and is told whether a clause was already
	 * opened, so it can pick where or and; addParameters must bind the domain values after all the
	 * others.
	 */
	private static String getResultWhereClause(PayloadResultSearchRequest request) {
		String where = "";
		boolean hasWhere = false;
		if (!StringUtilities.isEmpty(request.getName())) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "secureform.sf_name=?";
		}
		if (request.getSubmitFromDate() != null) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "payload.submitted_on >= ?";
		}
		if (request.getSubmitToDate() != null) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "payload.submitted_on < ?";
		}
		if (!CollectionsUtilities.isEmpty(request.getSubmitStatuses())) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "payload.submit_status in (";
			for (int i = 0; i < request.getSubmitStatuses().size(); i++) {
				if (i > 0) {
					where += ",";
				}
				where += "?";
			}
			where += ")";
		}
		if (!StringUtilities.isEmpty(request.getCreatedBy())) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "payload.created_by=?";
		}
		if (request.getJobId() > 0) {
			if (hasWhere) {
				where += " and ";
			} else {
				where += " where ";
				hasWhere = true;
			}
			where += "payload.job_id = ?";
		}

		where += RDBMSUtilities.getDomainWhereClause(request.getDomains(), hasWhere, true, "secureform");
		return where;
	}

	/**
	 * Binds result-search values in the order getResultWhereClause emits them: name, from date, to
	 * date, submit statuses, creator, job id, then domains.
	 */
	private static void addParameters(PayloadResultSearchRequest request, PreparedStatement pstmt) throws SQLException {
		int count = 0;
		if (!StringUtilities.isEmpty(request.getName())) {
			pstmt.setString(++count, request.getName());
		}
		if (request.getSubmitFromDate() != null) {
			pstmt.setTimestamp(++count, new Timestamp(request.getSubmitFromDate().getTime()));
		}
		if (request.getSubmitToDate() != null) {
			pstmt.setTimestamp(++count, new Timestamp(request.getSubmitToDate().getTime()));
		}
		if (request.getSubmitStatuses() != null) {
			for (PayloadSubmitStatus status : request.getSubmitStatuses()) {
				pstmt.setString(++count, status.getCode());
			}
		}
		// The creator is lowercased, matching how created_by is stored on insert.
		if (!StringUtilities.isEmpty(request.getCreatedBy())) {
			pstmt.setString(++count, request.getCreatedBy().toLowerCase());
		}
		if (request.getJobId() > 0) {
			pstmt.setLong(++count, request.getJobId());
		}

		// The number of values bound so far is passed in so the domain parameters go after them.
		RDBMSUtilities.addDomainParameters(count, pstmt, request.getDomains());

	}

	/**
	 * Maps one row of SELECT_COLUMN to a PayloadVO by position; a null submit_status, as left by
	 * temporary inserts, leaves the VO's submit status unset rather than parsing null.
	 */
	private static PayloadVO constructPayload(ResultSet rs) throws SQLException {
		PayloadVO vo = new PayloadVO();
		int count = 0;
		vo.setPayloadId(rs.getString(++count));
		vo.setSecureFormId(rs.getInt(++count));
		vo.setStatus(PayloadStatus.parse(rs.getString(++count)));
		// Only submit_status is checked for null; status is parsed directly and so is expected on
		// every row.
		String submitStatus = rs.getString(++count);
		if (submitStatus != null) {
			vo.setSubmitStatus(PayloadSubmitStatus.parse(submitStatus));
		}
		vo.setSfTitle(rs.getString(++count));
		vo.setSfInstructions(rs.getString(++count));
		vo.setJobId(rs.getLong(++count));
		vo.setDomainId(rs.getInt(++count));
		vo.setCreatedBy(rs.getString(++count));
		vo.setCreatedOn(rs.getTimestamp(++count));
		vo.setModifiedOn(rs.getTimestamp(++count));
		vo.setSubmittedOn(rs.getTimestamp(++count));
		vo.setEncryptionKey(rs.getString(++count));
		vo.setSystemName(rs.getString(++count));
		return vo;
	}

	/**
	 * Maps one row of the payload and form join: the first fourteen columns fill the payload in
	 * SELECT_COLUMN order, the rest fill the form in the secure form table's column order. A
	 * non-empty stored password is decrypted into the form, which can throw CryptoException; an
	 * empty or null one leaves the password unset.
	 */
	private static PayloadResultVO constructPayloadResult(ResultSet rs) throws SQLException, CryptoException {
		PayloadResultVO resultVO = new PayloadResultVO();
		PayloadVO payloadVO = new PayloadVO();
		SecureFormVO formVO = new SecureFormVO();
		int count = 0;
		payloadVO.setPayloadId(rs.getString(++count));
		payloadVO.setSecureFormId(rs.getInt(++count));
		payloadVO.setStatus(PayloadStatus.parse(rs.getString(++count)));
		String submitStatus = rs.getString(++count);
		if (submitStatus != null) {
			payloadVO.setSubmitStatus(PayloadSubmitStatus.parse(submitStatus));
		}
		payloadVO.setSfTitle(rs.getString(++count));
		payloadVO.setSfInstructions(rs.getString(++count));
		payloadVO.setJobId(rs.getLong(++count));
		payloadVO.setDomainId(rs.getInt(++count));
		payloadVO.setCreatedBy(rs.getString(++count));
		payloadVO.setCreatedOn(rs.getTimestamp(++count));
		payloadVO.setModifiedOn(rs.getTimestamp(++count));
		payloadVO.setSubmittedOn(rs.getTimestamp(++count));
		payloadVO.setEncryptionKey(rs.getString(++count));
		payloadVO.setSystemName(rs.getString(++count));

		// Positions now move on to the secureform.* columns, which start with the form id and
		// name.
		formVO.setId(rs.getInt(++count));
		formVO.setName(rs.getString(++count));
		// column not mapped to the form
		++count;
		formVO.setDescription(rs.getString(++count));
		formVO.setFormType(SFType.parse(rs.getInt(++count)));
		formVO.setTitle(rs.getString(++count));
		formVO.setInstructions(rs.getString(++count));
		formVO.setStatus(SFStatus.parse(rs.getString(++count)));
		formVO.setPublicAccess(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
		formVO.setPublicURL(rs.getString(++count));
		formVO.setIncludeBranding(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
		formVO.setRedirectOnSuccess(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
		formVO.setRedirectOnSuccessURL(rs.getString(++count));
		formVO.setComponentSequence(rs.getInt(++count));
		formVO.setComponentVersion(rs.getInt(++count));
		formVO.setDomain(DomainWorker.getDomain(rs.getInt(++count)));
		formVO.setCreatedBy(rs.getString(++count));
		formVO.setCreatedOn(rs.getTimestamp(++count));
		formVO.setModifiedBy(rs.getString(++count));
		formVO.setModifiedOn(rs.getTimestamp(++count));
		formVO.setProjectLocation(rs.getString(++count));
		formVO.setRunUser(rs.getString(++count));
		// Only a non-empty value is passed to decryptPassword, so forms with no stored password
		// need no decryption.
		String password = rs.getString(++count);
		if (!StringUtilities.isEmpty(password)) {
			formVO.setUserPassword(EncryptionTool.decryptPassword(password));
		}
		formVO.setJobName(rs.getString(++count));
		formVO.setWebClientEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
		formVO.setSoapEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
		formVO.setRestEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
		resultVO.setPayload(payloadVO);
		resultVO.setSecureForm(formVO);
		return resultVO;
	}

	/**
	 * Maps one variable row, turning SQL NULL in comp_index, parent_index and sfp_var_order into
	 * null Integers rather than zero.
	 */
	private static PayloadVariableVO constructVariable(ResultSet rs) throws SQLException {
		PayloadVariableVO vo = new PayloadVariableVO();
		int count = 0;
		vo.setPayloadId(rs.getString(++count));
		vo.setComponentId(rs.getString(++count));
		vo.setVariableName(rs.getString(++count));
		vo.setVariableValue(rs.getString(++count));
		vo.setType(SFComponentType.parse(rs.getString(++count)));
		vo.setComponentLabel(rs.getString(++count));
		// getInt returns 0 for SQL NULL, so wasNull right after the read is the only way to tell a
		// stored 0 from a missing value.
		int index = rs.getInt(++count);
		if (rs.wasNull()) {
			vo.setIndex(null);
		} else {
			vo.setIndex(index);
		}
		vo.setParentId(rs.getString(++count));
		int parentIndex = rs.getInt(++count);
		if (rs.wasNull()) {
			vo.setParentIndex(null);
		} else {
			vo.setParentIndex(parentIndex);
		}
		// sfp_var_order becomes the variable id, the reverse of insertVariable, which stores the
		// id there.
		int id = rs.getInt(++count);
		if (rs.wasNull()) {
			vo.setId(null);
		} else {
			vo.setId(id);
		}
		vo.setDataEncrypted(RDBMSUtilities.getStringAsBoolean(rs.getString(++count)));
		return vo;
	}

	/**
	 * Maps one option row; its sfp_var_order becomes the option's variable id, null when the
	 * column is NULL.
	 */
	private static PayloadOptionVO constructOption(ResultSet rs) throws SQLException {
		PayloadOptionVO vo = new PayloadOptionVO();
		int count = 0;
		vo.setPayloadId(rs.getString(++count));
		vo.setComponentId(rs.getString(++count));
		vo.setVariableName(rs.getString(++count));
		vo.setOptionLabel(rs.getString(++count));
		vo.setOptionValue(rs.getString(++count));
		// wasNull tells a NULL order apart from a stored 0.
		int id = rs.getInt(++count);
		if (rs.wasNull()) {
			vo.setVariableId(null);
		} else {
			vo.setVariableId(id);
		}
		return vo;
	}

	/**
	 * Maps one file row; the stored type code is turned back into SFFileType.
	 */
	private static PayloadFileVO constructFile(ResultSet rs) throws SQLException {
		PayloadFileVO vo = new PayloadFileVO();
		int count = 0;
		vo.setPayloadId(rs.getString(++count));
		vo.setComponentId(rs.getString(++count));
		vo.setVariableName(rs.getString(++count));
		vo.setFileName(rs.getString(++count));
		vo.setFileSize(rs.getLong(++count));
		vo.setFileType(SFFileType.parse(rs.getString(++count)));
		vo.setFileId(rs.getString(++count));
		return vo;
	}

	/**
	 * Moves every payload whose submit status is ACTIVE to INTERRUPTED, for one system name or for
	 * all systems when none is given, and returns how many rows changed.
	 */
	protected static int updatePayloadsAsInterupted(Connection connection, String systemName) throws DAOException {
		PreparedStatement pstmt = null;
		try {

			String sql = "update " + PAYLOAD_TABLE + " set submit_status=? where submit_status=?";

			if (!StringUtilities.isEmpty(systemName)) {
				sql += " and system_name=?";
			}

			pstmt = connection.prepareStatement(sql);
			int count = 0;
			pstmt.setString(++count, PayloadSubmitStatus.INTERRUPTED.getCode());
			pstmt.setString(++count, PayloadSubmitStatus.ACTIVE.getCode());
			if (!StringUtilities.isEmpty(systemName)) {
				pstmt.setString(++count, systemName);
			}

			// executeUpdate's row count is returned as is, so zero means no active payloads
			// matched.
			return pstmt.executeUpdate();
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}
}

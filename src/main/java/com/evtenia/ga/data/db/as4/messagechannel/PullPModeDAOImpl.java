/*
 * Stores and loads pull processing-mode rows in the dpa_as4_web_user_pull table over a JDBC
 * connection supplied by the caller. Writes go through insert, which binds VO fields to positional
 * parameters. Reads share one select joined to dpa_as4_subc, filtered by user, subchannel or MPC
 * id, and each row is turned into a VO by currentRowToVO. Every method prepares its own statement,
 * wraps SQLException in DAOException and closes the statement in finally, and none of them commits
 * or closes the connection. New ids come from a sequence named after the table.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class PullPModeDAOImpl {

	public static final String TABLE_NAME = "dpa_as4_web_user_pull";

	/**
	 * Column order here must match the order in which insert binds parameters, with one
	 * placeholder per column, 27 in all. Adding a column means adding a placeholder and a setter
	 * at the matching position.
	 */
	private static final String ALL_INSERT_COLUMNS = "pull_id, user_id, mpc_id, subc_id, " 
			+ "key_vault_name, sign_message, signature_algorithm, "
			+ "signature_key_name, signature_key_password, encrypt_message, "
			+ "encryption_algorithm, encryption_key_name, "
			+ "decryption_key_name, decryption_key_password, "
			+ "from_id, from_party, "
			+ "from_role, to_party, "
			+ "to_role, agreement_ref, " 
			+ "agreement_type, pmode, " 
			+ "message_service, service_type, " 
			+ "message_action, compress_message,"
			+ " reception_awareness";

	/**
	 * currentRowToVO reads these columns by position, and their order differs from the insert
	 * list: mpc_id comes before user_id, and subc_name follows subc_id. The left join keeps rows
	 * whose subc_id is null or has no subchannel row, and those rows get a null subc_name.
	 */
	private static final String SELECT_STATEMENT = "select pmodes.pull_id, "
			+ "pmodes.mpc_id, pmodes.user_id, pmodes.subc_id, subc.subc_name, "
			+ "pmodes.key_vault_name,  " 
			+ "pmodes.sign_message, pmodes.signature_algorithm, "
			+ "pmodes.signature_key_name, pmodes.signature_key_password,  "
			+ "pmodes.encrypt_message, pmodes.encryption_algorithm, "
			+ "pmodes.encryption_key_name, pmodes.decryption_key_name, "
			+ " pmodes.decryption_key_password, pmodes.from_id, pmodes.from_party, "
			+ "pmodes.from_role, pmodes.to_party, "
			+ " pmodes.to_role, pmodes.agreement_ref, "
			+ "pmodes.agreement_type, pmodes.pmode, "
			+ " pmodes.message_service, pmodes.service_type, "
			+ "pmodes.message_action, pmodes.compress_message, "
			+ "pmodes.reception_awareness from "
			+ TABLE_NAME + " pmodes left join dpa_as4_subc subc on pmodes.subc_id = subc.subc_id";

	/**
	 * Returns every pmode owned by the user, or an empty list if there are none.
	 */
	protected static List<PullProcessingModeVO> getPullPModes(Connection con,
			int userId) throws DAOException {
		List<PullProcessingModeVO> list = new ArrayList<PullProcessingModeVO>(10);
		PreparedStatement st = null;
		try {
			st = con.prepareStatement(SELECT_STATEMENT + " where pmodes.user_id=?");
			st.setInt(1, userId);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				list.add(currentRowToVO(rs));
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(st);
		}
		return list;
	}
	
	protected static int insert(Connection con, int userId, int subchannelId,
			PullProcessingModeVO pmodeVO) throws DAOException {
		PreparedStatement st = null;
		// An id of 0 marks a VO that has not been stored yet; a non-zero id is reused as the row
		// key.
		int id = pmodeVO.getId();
		try {
			st = con.prepareStatement("insert into " + TABLE_NAME + " ( " + ALL_INSERT_COLUMNS + " ) values(" + 
				"?, ?, ?, ?, " + "?, ?, " + "?, ?, " + "?, ?, " + "?, ?, " + "?, ?, " + "?, ?, " + "?, ?, "
				+ "?, ?, " + "?, ?, " + "?, ?, " + "?, ?, " + "?)");
			// The sequence is only consulted for new VOs. The generated id is returned but not
			// written back into pmodeVO, so callers must take it from the return value.
			if (id==0)
				id = getNextId();

			// p is incremented before each bind, so parameters run from 1 to 27 in
			// ALL_INSERT_COLUMNS order; moving any setter shifts every later column.
			int p = 0;
			st.setInt(++p, id);
			st.setInt(++p, userId);
			st.setInt(++p, pmodeVO.getMessageChannelId());
			// A subchannel id of 0 is stored as SQL NULL, which currentRowToVO reads back as a
			// null Integer rather than 0.
			if (subchannelId!=0)
				st.setInt(++p, subchannelId);
			else
				st.setNull(++p, Types.INTEGER);
			st.setString(++p, pmodeVO.getKeyVaultName());
			// Boolean flags are written as strings by getBooleanAsString and read back with
			// getStringAsBoolean.
			st.setString(++p, RDBMSUtilities.getBooleanAsString(pmodeVO.isSignMessage()));
			st.setString(++p, pmodeVO.getSignatureAlgorithm());
			st.setString(++p, pmodeVO.getSignatureKeyName());
			st.setString(++p, pmodeVO.getSignatureKeyPassword());
			st.setString(++p, RDBMSUtilities.getBooleanAsString(pmodeVO.isEncrypt()));
			st.setString(++p, pmodeVO.getEncryptionAlgorithm());
			st.setString(++p, pmodeVO.getEncryptionKeyName());
			st.setString(++p, pmodeVO.getDecryptionKeyName());
			st.setString(++p, pmodeVO.getDecryptionKeyPassword());
			// Party, agreement and service fields go through getEmptyStringAsSpace here and
			// through getSpaceAsEmptyString in currentRowToVO, so the two calls must stay paired
			// for each column.
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getFromId()));

			// The from_party column holds the VO's fromIdPartyType, and to_party below holds
			// toIdPartyType.
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getFromIdPartyType()));
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getFromRole()));

			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getToIdPartyType()));
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getToRole()));

			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getAgreementReference()));
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getAgreementType()));
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getProcessingMode()));
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getService()));
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getServiceType()));
			st.setString(++p, RDBMSUtilities.getEmptyStringAsSpace(pmodeVO.getAction()));
			st.setString(++p, RDBMSUtilities.getBooleanAsString(pmodeVO.isCompress()));
			st.setString(++p, RDBMSUtilities.getBooleanAsString(pmodeVO.isEnableReceptionAwareness()));
			st.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(st);
		}
		return id;
	}

	/**
	 * Returns pmodes attached to the given subchannel for all users. A NULL subc_id never equals
	 * the parameter, so rows without a subchannel cannot be found this way.
	 */
	protected static List<PullProcessingModeVO> findBySubcId(Connection con,
			int subcId) throws DAOException {
		PreparedStatement st = null;
		List<PullProcessingModeVO> list = new ArrayList<PullProcessingModeVO>(10);
		try {
			st = con.prepareStatement(SELECT_STATEMENT + " where pmodes.subc_id=?");
			st.setInt(1, subcId);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				list.add(currentRowToVO(rs));
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(st);
		}
		return list;
	}
	
	/**
	 * Returns the pmodes of the given message channel (mpc_id) for all users.
	 */
	protected static List<PullProcessingModeVO> findByMpcId(Connection con,
			int mpcId) throws DAOException {
		PreparedStatement st = null;
		List<PullProcessingModeVO> list = new ArrayList<PullProcessingModeVO>(10);
		try {
			st = con.prepareStatement(SELECT_STATEMENT + " where pmodes.mpc_id=?");
			st.setInt(1, mpcId);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				list.add(currentRowToVO(rs));
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(st);
		}
		return list;
	}
	
	/**
	 * Removes every pmode row of the user and succeeds even when there are none.
	 */
	protected static void deletePModes(Connection c, int userId)
			throws DAOException {
		PreparedStatement st = null;
		try {
			st = c.prepareStatement("delete from " + TABLE_NAME + " where user_id=?");
			st.setInt(1, userId);
			st.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(st);
		}
	}

	/**
	 * Removes every pmode row bound to the message channel, whatever its user.
	 */
	protected static void deleteByMPC(Connection c, int mpcId)
			throws DAOException {
		PreparedStatement st = null;
		try {
			st = c.prepareStatement("delete from " + TABLE_NAME + " where mpc_id=?");
			st.setInt(1, mpcId);
			st.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(st);
		}
	}

	/**
	 * Maps the current row by position, so it depends on the exact column order of
	 * SELECT_STATEMENT. The caller moves the cursor; this method does not.
	 */
	private static PullProcessingModeVO currentRowToVO(ResultSet rs) throws SQLException {
		PullProcessingModeVO pmodeVO = new PullProcessingModeVO();
		int i = 0;
		pmodeVO.setId(rs.getInt(++i));
		pmodeVO.setMessageChannelId(rs.getInt(++i));
		pmodeVO.setUserId(rs.getInt(++i));
		// getInt returns 0 for SQL NULL, so wasNull is what tells a missing subchannel apart from
		// id 0 and keeps it null in the VO.
		int n = rs.getInt(++i);
		if (rs.wasNull())
			pmodeVO.setSubchannelId(null);
		else
			pmodeVO.setSubchannelId(n);
		// This is null when the left join found no subchannel row.
		pmodeVO.setSubchannelName(rs.getString(++i));
		pmodeVO.setKeyVaultName(rs.getString(++i));
		pmodeVO.setSignMessage(RDBMSUtilities.getStringAsBoolean(rs
				.getString(++i)));
		pmodeVO.setSignatureAlgorithm(rs.getString(++i));
		pmodeVO.setSignatureKeyName(rs.getString(++i));
		pmodeVO.setSignatureKeyPassword(rs.getString(++i));
		pmodeVO.setEncrypt(RDBMSUtilities.getStringAsBoolean(rs
				.getString(++i)));
		pmodeVO.setEncryptionAlgorithm(rs.getString(++i));
		pmodeVO.setEncryptionKeyName(rs.getString(++i));
		pmodeVO.setDecryptionKeyName(rs.getString(++i));
		pmodeVO.setDecryptionKeyPassword(rs.getString(++i));
		pmodeVO.setFromId(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setFromIdPartyType(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setFromRole(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setToIdPartyType(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setToRole(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setAgreementReference(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setAgreementType(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setProcessingMode(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setService(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setServiceType(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setAction(RDBMSUtilities.getSpaceAsEmptyString(rs
				.getString(++i)));
		pmodeVO.setCompress(RDBMSUtilities.getStringAsBoolean(rs
				.getString(++i)));
		pmodeVO.setEnableReceptionAwareness(RDBMSUtilities.getStringAsBoolean(rs
				.getString(++i)));
		return pmodeVO;
	}
	
	/**
	 * The sequence is named after the table, so every id for this table comes from that one
	 * sequence.
	 */
	private static int getNextId() throws DAOException {
		return RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
	}
}

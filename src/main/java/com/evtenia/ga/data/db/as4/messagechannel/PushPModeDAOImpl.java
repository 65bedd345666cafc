/*
 * Stores and looks up each user's push processing modes in one table, converting between table
 * rows and PushProcessingModeVO objects. insertPModes takes UI tree nodes, gives new modes an id
 * from a sequence and inserts one row per node. getPushPModes, findMatch and findByName all sort
 * by pmode_order and build results through currentRowToVO. Empty optional text values are written
 * as a single space and read back as empty, and findMatch treats a null or space column as
 * matching anything. Every method uses a Connection supplied by the caller and closes only the
 * statement it prepared.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.ui.admin.webusers.AS4PushPModeTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.primefaces.model.TreeNode;

public class PushPModeDAOImpl {
	
	/**
	 * Also serves as the sequence key in getNextId.
	 */
	public final static String TABLE_NAME = "dpa_as4_web_user_push";
	
	/**
	 * The order of these 30 columns must match the order of the setter calls in insertPModes.
	 * pmode_name_lc holds the name after lower() so that findByName can compare without regard to
	 * case.
	 */
	public final static String ALL_INSERT_COLUMNS = 
				"push_id, user_id, pmode_name, pmode_name_lc, pmode_order, key_vault_name, decryption_key_name, decryption_key_password, "
				+ "sign_message, signature_algorithm, signature_key_name, signature_key_password, reply_mode, receipt_url, "
				+ "require_encryption, require_signature, from_party, from_role, to_id, to_party, to_role, agreement_ref, "
				+ "agreement_type, conversation_id, message_service, service_type, message_action, upload_dir, when_file_exists, "
				+ "require_auth";
	
	/**
	 * Holds 28 columns, leaving out user_id and pmode_name_lc. currentRowToVO reads by position,
	 * so reordering or inserting a column here shifts every later field.
	 */
	public final static String ALL_SELECT_COLUMNS = 
			"push_id, pmode_name, pmode_order, key_vault_name, decryption_key_name, decryption_key_password, "
			+ "sign_message, signature_algorithm, signature_key_name, signature_key_password, reply_mode, receipt_url, "
			+ "require_encryption, require_signature, from_party, from_role, to_id, to_party, to_role, agreement_ref, "
			+ "agreement_type, conversation_id, message_service, service_type, message_action, upload_dir, when_file_exists, require_auth";
	

	/**
	 * Returns an empty list when the user has no rows. It does not throw NoDataFoundException.
	 */
	protected static List<PushProcessingModeVO> getPushPModes(Connection conn, int userId)throws DAOException {
		PreparedStatement ps = null;
		List<PushProcessingModeVO> v = new ArrayList<PushProcessingModeVO>(10);		
		try {
			ps = conn.prepareStatement("select " + ALL_SELECT_COLUMNS + " from " + PushPModeDAOImpl.TABLE_NAME + " where user_id=? order by pmode_order asc");
			ps.setInt(1, userId);
			ResultSet rs= ps.executeQuery(); 
			while(rs.next()) {
				v.add(currentRowToVO(rs));
			}							
			return v;														
		} catch(SQLException sq) {
			throw new DAOException(sq);
		} finally {
			RDBMSDataSource.closeStatement(ps);			
		}
	}
	
	
	/**
	 * Each node's getData() is cast to AS4PushPModeTreeNode, so any other data type throws
	 * ClassCastException. If a SQLException occurs on a later node, the loop stops after the
	 * earlier rows have already been executed. Whether those rows stay depends on the caller's
	 * connection commit mode.
	 */
	protected static void insertPModes(Connection conn, int userId, List<TreeNode> pModes)throws DAOException {
		PreparedStatement ps = null;				
		try {	
						
			// The name is bound twice: once as typed and once through lower() for the
			// pmode_name_lc column.
			ps = conn.prepareStatement("insert into " + TABLE_NAME + " ( " + ALL_INSERT_COLUMNS + " ) "
										+ " values(?, ?, ?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
												+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			for(TreeNode node: pModes) {
				PushProcessingModeVO pmvo = ((AS4PushPModeTreeNode) node.getData()).getVo();
				
				// An id of 0 marks a mode that has not been stored yet. The new sequence value is
				// written into the VO itself, so the caller's object carries the id afterward.
				if(pmvo.getId() == 0)
					pmvo.setId(getNextId());
				
				// f is incremented before each bind, so placeholders run from 1 to 30 in the same
				// order as ALL_INSERT_COLUMNS.
				int f = 0;
				ps.setInt(++f, pmvo.getId());
				ps.setInt(++f, userId);
				ps.setString(++f, pmvo.getName());
				ps.setString(++f, pmvo.getName());
				ps.setInt(++f, pmvo.getPriority());
				ps.setString(++f, pmvo.getKeyVaultName());
				ps.setString(++f, pmvo.getMessageDecryptionKeyName());
				ps.setString(++f, pmvo.getDecryptionKeyPassword());
				// Booleans are stored as strings through getBooleanAsString. currentRowToVO
				// converts them back with getStringAsBoolean.
				ps.setString(++f, RDBMSUtilities.getBooleanAsString(pmvo.isSignReceipt()));
				ps.setString(++f, pmvo.getReceiptSignatureAlgorithm());
				ps.setString(++f, pmvo.getReceiptSignatureKeyName());
				ps.setString(++f, pmvo.getSignatureKeyPassword());
				ps.setString(++f, pmvo.getReplyMode());
				// Values pass through getEmptyStringAsSpace, and currentRowToVO reverses this with
				// getSpaceAsEmptyString. The ' ' tests in findMatch rely on this stored form.
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getReceiptURL()));
				ps.setString(++f, RDBMSUtilities.getBooleanAsString(pmvo.isRequireEncryption()));
				ps.setString(++f, RDBMSUtilities.getBooleanAsString(pmvo.isRequireSignature()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getFromIdPartyType()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getFromRole()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getToId()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getToIdPartyType()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getToRole()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getAgreementReference()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getAgreementType()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getConversationId()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getService()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getServiceType()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getAction()));
				ps.setString(++f, RDBMSUtilities.getEmptyStringAsSpace(pmvo.getVirtualFolder()));
				ps.setInt(++f, pmvo.getWhenFileExist());
				ps.setString(++f, RDBMSUtilities.getBooleanAsString(pmvo.isRequireAuthentication()));				
				
				// One statement is executed per node, reusing the same prepared statement with new
				// bindings.
				ps.executeUpdate();
			}
						
																		
		} catch(SQLException sq) {
			throw new DAOException(sq);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
		
	
	/**
	 * Returns the single row with the lowest pmode_order in which each criterion column is either
	 * a wildcard or equal to the message's value, ignoring case. For example, a stored mode with
	 * from_role ' ' and message_action 'Deliver' matches a message whose action is 'deliver',
	 * whatever its from role. If no row qualifies, NoDataFoundException is thrown.
	 */
	protected static PushProcessingModeVO findMatch(Connection conn, UserMessage um, int userId)throws DAOException {
		PreparedStatement ps = null;								
		try {	
			
			// a blank or null column in the stored mode matches any value
			StringBuilder sb = new StringBuilder(1000);
			sb.append("select ").append(ALL_SELECT_COLUMNS);
			sb.append(" from ").append(PushPModeDAOImpl.TABLE_NAME);
			sb.append(" where user_id=? and");			
			sb.append(" (from_party is null or from_party = ' ' or lower(from_party) = lower(?)) and");
			sb.append(" (from_role is null or from_role = ' ' or lower(from_role) = lower(?)) and");
			sb.append(" (to_id is null or to_id = ' ' or lower(to_id) = lower(?)) and");
			sb.append(" (to_party is null or to_party = ' ' or lower(to_party) = lower(?)) and");		
			sb.append(" (to_role is null or to_role = ' ' or lower(to_role) = lower(?)) and");
			sb.append(" (agreement_ref is null or agreement_ref = ' ' or lower(agreement_ref) = lower(?)) and");
			sb.append(" (agreement_type is null or agreement_type = ' ' or lower(agreement_type) = lower(?)) and");
			sb.append(" (conversation_id is null or conversation_id = ' ' or lower(conversation_id) = lower(?)) and");
			sb.append(" (message_service is null or message_service = ' ' or lower(message_service) = lower(?)) and");		
			sb.append(" (service_type is null or service_type = ' ' or lower(service_type) = lower(?)) and");
			sb.append(" (message_action is null or message_action = ' ' or lower(message_action) = lower(?))");
			sb.append(" order by pmode_order asc");
			
			// The bind order below follows the order in which the conditions were appended:
			// user_id first, then the eleven message fields.
			ps = conn.prepareStatement(sb.toString());
			
			int f = 0;
			ps.setInt(++f, userId);
			// If a message value is null, lower(column) = lower(null) is never true in SQL, so for
			// that field only rows holding null or ' ' can match.
			ps.setString(++f, um.getFromPartyType());
			ps.setString(++f, um.getFromRole());
			ps.setString(++f, um.getToId());
			ps.setString(++f, um.getToPartyType());
			ps.setString(++f, um.getToRole());
			ps.setString(++f, um.getAgreementRef());
			ps.setString(++f, um.getAgreementType());
			ps.setString(++f, um.getConversationId());
			ps.setString(++f, um.getService());
			ps.setString(++f, um.getServiceType());
			ps.setString(++f, um.getAction());
			
			ResultSet rs= ps.executeQuery(); 
			// Only the first row is used. Its place comes from order by pmode_order, so priority
			// decides between several matches.
			if(rs.next())				
				return currentRowToVO(rs);
			
			throw new NoDataFoundException("No matching Processing Mode found");																				
		} catch(SQLException sq) {
			throw new DAOException(sq);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	
	/**
	 * Compares against the stored lowercase copy, so 'Orders' and 'ORDERS' find the same row. If
	 * several rows share a name, the one with the lowest pmode_order is returned. Throws
	 * NoDataFoundException when nothing matches.
	 */
	protected static PushProcessingModeVO findByName(Connection conn, String pModeName, int userId)throws DAOException {
		PreparedStatement ps = null;								
		try {					
			ps = conn.prepareStatement("select " + ALL_SELECT_COLUMNS 
					+  " from " + PushPModeDAOImpl.TABLE_NAME
					+ " where user_id=? and pmode_name_lc=lower(?)"
					+ " order by pmode_order asc");
			
			ps.setInt(1, userId);
			ps.setString(2, pModeName);						
			ResultSet rs= ps.executeQuery(); 
			if(rs.next())				
				return currentRowToVO(rs);
			
			throw new NoDataFoundException("No Processing Mode with name: " + pModeName);																				
		} catch(SQLException sq) {
			throw new DAOException(sq);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	
	/**
	 * Removes every row for the user. Finding no rows is not treated as an error.
	 */
	protected static void deletePModes(Connection conn, int userId)throws DAOException {
		PreparedStatement ps = null;								
		try {
			ps = conn.prepareStatement("delete from " + PushPModeDAOImpl.TABLE_NAME + " where user_id=?");
			ps.setInt(1, userId);
			ps.executeUpdate();
		} catch(SQLException sq) {
			throw new DAOException(sq);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	
	/**
	 * Reads columns by position in ALL_SELECT_COLUMNS order: 1 is push_id, 2 is pmode_name, 3 is
	 * pmode_order, and so on up to 28, which is require_auth.
	 */
	private static PushProcessingModeVO currentRowToVO(ResultSet rs)throws SQLException {
		PushProcessingModeVO pm = new PushProcessingModeVO();
		int f = 0;
				
		pm.setId(rs.getInt(++f));
		pm.setName(rs.getString(++f));
		pm.setPriority(rs.getInt(++f));
		pm.setKeyVaultName(rs.getString(++f));
		pm.setMessageDecryptionKeyName(rs.getString(++f));
		pm.setDecryptionKeyPassword(rs.getString(++f));
		pm.setSignReceipt(RDBMSUtilities.getStringAsBoolean(rs.getString(++f)));
		pm.setReceiptSignatureAlgorithm(rs.getString(++f));
		pm.setReceiptSignatureKeyName(rs.getString(++f));
		pm.setSignatureKeyPassword(rs.getString(++f));
		pm.setReplyMode(rs.getString(++f));
		pm.setReceiptURL(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));	
		pm.setRequireEncryption(RDBMSUtilities.getStringAsBoolean(rs.getString(++f)));
		pm.setRequireSignature(RDBMSUtilities.getStringAsBoolean(rs.getString(++f)));
		pm.setFromIdPartyType(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setFromRole(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setToId(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setToIdPartyType(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setToRole(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setAgreementReference(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setAgreementType(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setConversationId(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setService(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setServiceType(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setAction(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		pm.setVirtualFolder(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++f)));
		// An int column read with getInt, so SQL null comes back as 0.
		pm.setWhenFileExist(rs.getInt(++f));
		pm.setRequireAuthentication(RDBMSUtilities.getStringAsBoolean(rs.getString(++f)));		
			
		return pm;
	}
	
	
	/**
	 * The sequence is identified by the table name.
	 */
	private static int getNextId()throws DAOException {
		return RDBMSDataSource.getNextIntForSequence(PushPModeDAOImpl.TABLE_NAME);
	}
	
	
	
}

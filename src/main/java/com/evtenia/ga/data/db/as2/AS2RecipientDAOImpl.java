/*
 * Maps AS2RecipientVO objects to and from rows of one recipient table through JDBC, using a
 * caller-supplied Connection that these methods never close or commit. insert binds twenty
 * parameters by position, getRecipients reads nineteen columns by position into new value objects,
 * and deleteAllRecipients empties the table. The SQL column lists, ALL_COLUMNS and the binding and
 * reading sequences must stay aligned, since every value is addressed by an incrementing index
 * rather than by name. Each method wraps SQLException in DAOException and closes its statement in
 * a finally block.
 */
package com.evtenia.ga.data.db.as2;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AS2RecipientDAOImpl {

	/**
	 * Concatenated into every statement here, and also passed as the key to getNextIntForSequence
	 * when a new id is needed.
	 */
	private final static String AS2_RECIPIENT_TABLE="dpa_as2_recipient";
	
	/**
	 * Select list in the exact order resultSetToRecipient reads it; as2_to_id_lc is written by
	 * insert but never read back, so it is absent here.
	 */
	private final static String ALL_COLUMNS = "as2_recipient_id, as2_to_id, decryption_key_location, "
			+ "decryption_key_name, decryption_key_password, decryption_alias,"
			+ "default_upload_dir, when_file_exists, keep_receipts, "
			+ "signature_key_location, signature_key_name, signature_key_password, "
			+ "signature_alias, signature_alg_format, auto_async_mdn_approval,"
			+ "mdn_proxy_enabled, require_encryption, require_signature, "
			+ "require_authentication";
	
	/**
	 * Stores one recipient and returns its id. An id of zero or less is replaced in the passed
	 * object by the next sequence value before the insert, so the caller's object carries the new
	 * id afterwards; a positive id is inserted as given.
	 */
	protected static int insert(Connection conn,AS2RecipientVO recipient)throws DAOException
	{
		PreparedStatement pstmt=null;

		try
		{
			if(recipient.getId()<=0)
				recipient.setId(RDBMSDataSource.getNextIntForSequence(AS2_RECIPIENT_TABLE));
			
			// as2_to_id_lc stores the lowercased AS2 To ID
			pstmt=conn.prepareStatement("insert into "+AS2_RECIPIENT_TABLE+
					"(as2_recipient_id, as2_to_id, as2_to_id_lc, decryption_key_location, "
					+ "decryption_key_name, decryption_key_password, decryption_alias,"
					+ "default_upload_dir, when_file_exists, keep_receipts, "
					+ "signature_key_location, signature_key_name, signature_key_password, "
					+ "signature_alias, signature_alg_format, auto_async_mdn_approval,"
					+ "mdn_proxy_enabled, require_encryption, require_signature, "
					+ "require_authentication"+
					") values(?,?,lower(?),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			// Each ++i moves to the next placeholder, so the setters below must follow the column
			// list; for example the third call fills lower(?) for as2_to_id_lc with the same To ID
			// as the second.
			int i=0;
			pstmt.setInt(++i	, recipient.getId());
			// Strings pass through getEmptyStringAsSpace here and through getSpaceAsEmptyString in
			// resultSetToRecipient, so the two conversions must stay paired.
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getAs2ToId()));
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getAs2ToId()));
			// getCode is called on the decryption key location, so it must be set before insert;
			// the same holds for the signature key location and algorithm format below.
			pstmt.setString(++i	, recipient.getDecryptionKeyLocation().getCode());
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getDecryptionKeyName()));
			// The column receives the string the value object already holds in encrypted form;
			// nothing is encrypted or decrypted here.
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getEncryptedDecryptionKeyPassword()));
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getDecryptionAlias()));
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getDefaultUploadDir()));
			pstmt.setInt(++i	, recipient.getWhenFileExists());
			// Booleans are written with getBooleanAsString and read back with getStringAsBoolean.
			pstmt.setString(++i	, RDBMSUtilities.getBooleanAsString(recipient.isKeepReceipts()));
			pstmt.setString(++i	, recipient.getSignatureKeyLocation().getCode());
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getSignatureKeyName()));
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getEncryptedSignatureKeyPassword()));
			pstmt.setString(++i	, RDBMSUtilities.getEmptyStringAsSpace(recipient.getSignatureAlias()));
			pstmt.setString(++i	, recipient.getSignatureAlgFormat().getCode());
			pstmt.setString(++i	, RDBMSUtilities.getBooleanAsString(recipient.isAutoAsyncMdnApproval()));
			pstmt.setString(++i	, RDBMSUtilities.getBooleanAsString(recipient.isMdnProxyEnabled()));
			pstmt.setString(++i	, RDBMSUtilities.getBooleanAsString(recipient.isRequireEncryption()));
			pstmt.setString(++i	, RDBMSUtilities.getBooleanAsString(recipient.isRequireSignature()));
			pstmt.setString(++i	, RDBMSUtilities.getBooleanAsString(recipient.isRequireAuthentication()));			
			
			pstmt.execute();
			
			return recipient.getId();
		}
		catch (SQLException e)
		{
			// Message and cause are both kept, so callers see the database error through
			// DAOException.
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}		
	}
	
	/**
	 * Loads every row, with no WHERE or ORDER BY, so order is whatever the database returns; an
	 * empty table yields an empty list, not null.
	 */
	protected static List<AS2RecipientVO> getRecipients(Connection conn)throws DAOException
	{
		Statement stmt=null;
		
		try
		{
			String sql="select "+ALL_COLUMNS+" from "+AS2_RECIPIENT_TABLE;
			
			stmt=conn.createStatement();
			// The ResultSet is not closed on its own; under JDBC it closes when stmt is closed in
			// the finally block.
			ResultSet rs=stmt.executeQuery(sql);
			List<AS2RecipientVO> recipients=new ArrayList<AS2RecipientVO>();
			while(rs.next())
				recipients.add(resultSetToRecipient(rs));
			
			return recipients;
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Builds one value object from the current row by reading columns 1 through 19 in ALL_COLUMNS
	 * order; passwords go in through the encrypted setters, so the stored form is kept unchanged.
	 */
	private static AS2RecipientVO resultSetToRecipient(ResultSet rs)throws SQLException
	{
		AS2RecipientVO recipient=new AS2RecipientVO();
		int i=0;
		recipient.setId(rs.getInt(++i));
		recipient.setAs2ToId(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		// Key locations and the signature format are rebuilt from their stored strings by
		// parseByCode and parse.
		recipient.setDecryptionKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
		recipient.setDecryptionKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		recipient.setEncryptedDecryptionKeyPassword(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		recipient.setDecryptionAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		recipient.setDefaultUploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		recipient.setWhenFileExists(rs.getInt(++i));
		recipient.setKeepReceipts(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		recipient.setSignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++i)));
		recipient.setSignatureKeyName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		recipient.setEncryptedSignatureKeyPassword(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		recipient.setSignatureAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		recipient.setSignatureAlgFormat(SignatureAlgorithmFormat.parse(rs.getString(++i)));
		recipient.setAutoAsyncMdnApproval(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		recipient.setMdnProxyEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		recipient.setRequireEncryption(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		recipient.setRequireSignature(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		recipient.setRequireAuthentication(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		return recipient;
	}

	/**
	 * Deletes every row with no condition; whether the deletion is committed depends on the
	 * connection's auto-commit setting and the caller.
	 */
	protected static void deleteAllRecipients(Connection conn)throws DAOException
	{
		Statement stmt=null;
		
		try
		{
			stmt=conn.createStatement();
			stmt.execute("delete from "+AS2_RECIPIENT_TABLE);
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

}

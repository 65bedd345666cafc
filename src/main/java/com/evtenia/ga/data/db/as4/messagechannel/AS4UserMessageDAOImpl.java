/*
 * Reads and writes the AS4 user message table, which records each outgoing user message with its
 * key, account, channel and domain details. logUserMessage inserts a row stamped with the
 * database's current time. markAsTransmitted sets the finished flag and re-stamps that time, and
 * getExpiringMessages selects finished rows older than a cut-off. findMatchingMessage and
 * getExpiringMessages both map rows through currentRowToVO, which depends on ALL_SELECT_COLUMNS
 * order, and every method closes its statement in finally without committing.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;
import com.evtenia.ga.core.as4.out.AS4UserMessageType;
import com.evtenia.gofast.common.StringUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates all of the data access functionality for the AS4 User Messages component.
 * 
 */

public class AS4UserMessageDAOImpl
{
	private static final String TABLE_NAME = "dpa_as4_usermsg";
	/**
	 * Order matters: logUserMessage binds and currentRowToVO reads by position in exactly this
	 * sequence.
	 */
	private static final String ALL_SELECT_COLUMNS = 
		"message_id, key_vault_name, rec_key_name, user_id, signature_fingerprint, msg_type, entry_id, channel_type, channel_id, user_msg, domain_id";
	/**
	 * time_sent is appended last so the insert can fill it with current_timestamp rather than a
	 * bound value.
	 */
	private static final String ALL_INSERT_COLUMNS = ALL_SELECT_COLUMNS + ", time_sent";

	protected static void logUserMessage(Connection conn, AS4ReceptionAwarenessVO msgRequest, String messageId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			// Eleven placeholders match the eleven select columns; time_sent comes from the
			// database clock. finished_transmission is not listed, so a new row gets the table's
			// default for it.
			String sql = "insert into " + TABLE_NAME + " (" + ALL_INSERT_COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?,current_timestamp)";
			stmt = conn.prepareStatement(sql);
			int i = 0;
			stmt.setString(++i, msgRequest.getMessageId());
			stmt.setString(++i, msgRequest.getKeyVault());
			stmt.setString(++i, msgRequest.getKeyName());
			
			// DPA Account information
			if (msgRequest.getUserId() != null)
			{
				stmt.setInt(++i, msgRequest.getUserId());
			}
			else
			{
				stmt.setNull(++i, Types.INTEGER);
			}
			
			stmt.setString(++i, msgRequest.getFingerprint());
			stmt.setString(++i, msgRequest.getMessageType().getCode());

			// Message Channel Information
			if (msgRequest.getEntryId() != null)
			{
				stmt.setInt(++i, msgRequest.getEntryId());
			}
			else
			{
				stmt.setNull(++i, Types.INTEGER);
			}
			
			stmt.setString(++i, msgRequest.getChannelType());
			
			if (msgRequest.getChannelId() != null)
			{
				stmt.setInt(++i, msgRequest.getChannelId());
			}
			else
			{
				stmt.setNull(++i, Types.INTEGER);
			}
			
			// The message text is stored as bytes, and currentRowToVO hands those bytes back
			// without decoding them.
			stmt.setBytes(++i, msgRequest.getMsgString().getBytes());

			// Domain information
			if (msgRequest.getDomainId() != null)
			{
				stmt.setInt(++i, msgRequest.getDomainId());
			}
			else
			{
				stmt.setNull(++i, Types.INTEGER);
			}
			
			stmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	
	protected static List<PotentialReceiptMatchResult> getExpiringMessages(Connection conn, Timestamp expiredFrom) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			// Rows enter this list only once markAsTransmitted has set finished_transmission to
			// '1'; time_sent then holds the transmission time.
			String sql = "select " + ALL_SELECT_COLUMNS + " from " + TABLE_NAME + " where time_sent <= ? " +
							"and finished_transmission='1' ";
			stmt = conn.prepareStatement(sql);
			int i = 0;
			stmt.setTimestamp(++i, expiredFrom);
			ResultSet rs = stmt.executeQuery();
			
			List<PotentialReceiptMatchResult> vos = new ArrayList<PotentialReceiptMatchResult>();
			while (rs.next())
			{
				vos.add(currentRowToVO(rs));
			}
			return vos;
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static PotentialReceiptMatchResult findMatchingMessage(Connection conn, String messageId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String sql = "select " + ALL_SELECT_COLUMNS + " from " + TABLE_NAME + " where message_id=?" ;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, messageId);
			ResultSet rs = stmt.executeQuery();
			// A missing id raises NoDataFoundException, not a null result; only the first matching
			// row is mapped.
			if (!rs.next()) throw new NoDataFoundException("No User Message found with ID: " + messageId);
			else return currentRowToVO(rs);
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	

	protected static void deleteMessages(Connection conn, List<String> deletableIds) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String sql = "delete from " + TABLE_NAME + " where message_id = ?";
			// One prepared statement is reused and re-bound for each id, so every id runs its own
			// delete.
			stmt = conn.prepareStatement(sql);
			for (String id : deletableIds)
			{
				stmt.setString(1, id);
				stmt.executeUpdate();
			}
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	
	protected static void markAsTransmitted(Connection conn, String messageId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String sql = "update " + TABLE_NAME + " set finished_transmission='1', time_sent=current_timestamp where message_id=?";
			stmt = conn.prepareStatement(sql);
			int i = 0;
			stmt.setString(++i, messageId);
			stmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	
	
	/**
	 * Maps the cursor's current row in ALL_SELECT_COLUMNS order; the caller must already have
	 * advanced it with next().
	 */
	private static PotentialReceiptMatchResult currentRowToVO(ResultSet rs) throws SQLException
	{
		PotentialReceiptMatchResult result = new PotentialReceiptMatchResult();
		int i = 0;
		result.setMessageId(rs.getString(++i));
		result.setKeyVault(rs.getString(++i));
		result.setReceiptKeyName(rs.getString(++i));
		
		// getInt returns 0 for SQL NULL, so wasNull right after each read is what tells a real 0
		// apart from absent; absent becomes a null Integer.
		int id = rs.getInt(++i);
		if (rs.wasNull())
		{
			result.setUserId(null);
		}
		else result.setUserId(id);
		
		result.setFingerprint(rs.getString(++i));
		result.setMessageType(AS4UserMessageType.parse(rs.getString(++i)));
		
		id = rs.getInt(++i);
		if (rs.wasNull())
		{
			result.setEntryId(null);
		}
		else result.setEntryId(id);

		// A null or empty channel_type maps to no entry type. Any other code goes to
		// ChannelType.parse, which throws IllegalArgumentException for a code other than S or M,
		// in any case.
		String code = rs.getString(++i);
		if (StringUtilities.isEmpty(code))
		{
			result.setEntryType(null);
		}
		else result.setEntryType(ChannelType.parse(code));
		
		id = rs.getInt(++i);
		if (rs.wasNull())
		{
			result.setChannelId(null);
		}
		else result.setChannelId(id);
		
		result.setUserMessage(rs.getBytes(++i));
		id = rs.getInt(++i);
		if (rs.wasNull())
		{
			result.setDomainId(null);
		}
		else result.setDomainId(id);
		
		return result;
	}	
}

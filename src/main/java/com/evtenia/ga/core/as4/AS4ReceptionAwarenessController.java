package com.evtenia.ga.core.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;
import com.evtenia.ga.data.db.as4.messagechannel.AS4UserMessageDAO;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelNameDAO;
import com.evtenia.ga.data.db.as4.messagechannel.PotentialReceiptMatchResult;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * The AS4ReceptionAwarenessController manages persistence of user messages
 * to the database.
 * 
 *
 */
public class AS4ReceptionAwarenessController
{
	/**
	 * Logs the transmitted user message to the database.  <code>vo.getMsgString()</code>
	 * should contain the entire SOAP message; this method will remove the message's body,
	 * leaving the header intact, prior to persistence in the database.
	 * 
	 * @param vo
	 * @throws DAOException 
	 */
	protected static void logUserMessage(AS4ReceptionAwarenessVO vo) throws DAOException
	{
		// Log a scrubbed version of the message
		String scrubbedMsg = scrubMessage(vo.getMsgString());

		// The connection starts as null so the finally block can close it even when getConnection
		// itself throws; the same pattern repeats in every method below.
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
			// Log user message to database
			AS4UserMessageDAO.logUserMessage(connection, vo, scrubbedMsg);
			
		}
		finally
		{
			// Runs on both success and failure, so the connection is never held after a
			// DAOException from the DAO call.
			RDBMSDataSource.closeConnection(connection);
		}

	}
	
	/**
	 * Fetches a List of PotentialReceiptMatchResult instances representing
	 * user messages expiring relative to <code>maxTime</code>.
	 * 
	 * @param maxTime
	 * @throws DAOException 
	 */
	protected static List<PotentialReceiptMatchResult> getExpiringMessages(Timestamp maxTime) throws DAOException
	{
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
			
			// The list is fully returned before finally closes the connection, so callers must not
			// expect a live result set.
			return AS4UserMessageDAO.getExpiringMessages(connection, maxTime);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
		
	}
	
	/**
	 * Deletes the stored user messages identified in the <code>messageIds</code> list.
	 * 
	 * @param messageIds
	 * @throws DAOException
	 */
	protected static void deleteMessages(List<String> messageIds) throws DAOException
	{
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
			
			AS4UserMessageDAO.deleteMessages(connection, messageIds);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}

	}
	
	/**
	 * Queries the database to return details of a potential matching message.
	 * 
	 * @param messageId
	 * @return
	 * @throws DAOException
	 */
	protected static PotentialReceiptMatchResult findMatchingMessage(String messageId) throws DAOException
	{
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
		
			// The connection is closed after the DAO returns, whether or not a match was found.
			return AS4UserMessageDAO.findMatchingMessage(connection, messageId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}

	}
	
	/**
	 * Marks the stored user message as transmitted.
	 * 
	 * @param messageId
	 * @throws DAOException
	 */
	protected static void markAsTransmitted(String messageId) throws DAOException
	{
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
		
			AS4UserMessageDAO.markAsTransmitted(connection, messageId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
		
	}
	
	/**
	 * Resolves the name of a message channel entity using the ID and ChannelType.
	 * 
	 */
	protected static String getMessageChannelName(int id, ChannelType type) throws DAOException
	{
		Connection connection = null;
		
		try
		{
			connection = RDBMSDataSource.getConnection();
			
			// The name is looked up by both id and type, so the same id under a different
			// ChannelType can resolve to a different name.
			return MessageChannelNameDAO.getName(connection, id, type);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
	}
	
	/**
	 * Removes the SOAP body from the stored user message.
	 * 
	 * @param msg
	 * @return
	 */
	private static String scrubMessage(String msg)
	{
		// The pattern is greedy and [\s\S] also matches newlines, so everything from the first
		// "<env:Body" to the last "env:Body>" collapses into one empty element. A message without
		// an env-prefixed body is stored unchanged, and a null msg throws NullPointerException.
		return msg.replaceAll("<env:Body[\\s\\S]*env:Body>", "<env:Body/>");
	}
}

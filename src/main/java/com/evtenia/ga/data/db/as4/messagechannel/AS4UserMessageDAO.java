/*
 * Static front for the AS4 user message log that forwards each call with its Connection to
 * AS4UserMessageDAOImpl. Rows are written by logUserMessage, flagged and re-stamped by
 * markAsTransmitted, looked up one at a time by message id, listed once expired, and removed in
 * bulk.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * Data Access Object for AS4 User Messages.
 *
 */
public class AS4UserMessageDAO
{
	public static void logUserMessage(Connection conn, AS4ReceptionAwarenessVO msgRequest, String messageId) throws DAOException
	{
		AS4UserMessageDAOImpl.logUserMessage(conn, msgRequest, messageId);
	}
	
	/**
	 * Returns only rows flagged as finished whose time_sent is at or before expiredFrom.
	 */
	public static List<PotentialReceiptMatchResult> getExpiringMessages(Connection conn, Timestamp expiredFrom) throws DAOException
	{
		return AS4UserMessageDAOImpl.getExpiringMessages(conn, expiredFrom);
	}
	
	/**
	 * Throws NoDataFoundException when no row has this message id.
	 */
	public static PotentialReceiptMatchResult findMatchingMessage(Connection conn, String messageId) throws DAOException
	{
		return AS4UserMessageDAOImpl.findMatchingMessage(conn, messageId);
	}
	

	/**
	 * Deletes one row per id in the list; an empty list runs no statement.
	 */
	public static void deleteMessages(Connection conn, List<String> deletableIds) throws DAOException
	{
		AS4UserMessageDAOImpl.deleteMessages(conn, deletableIds);
	}
	
	
	/**
	 * Sets the finished flag and resets time_sent to the database clock, which is what
	 * getExpiringMessages filters on.
	 */
	public static void markAsTransmitted(Connection conn, String messageId) throws DAOException
	{
		AS4UserMessageDAOImpl.markAsTransmitted(conn, messageId);
	}
}

/*
 * Public entry point for message channel entries. Each method forwards the caller's connection and
 * arguments to the protected implementation in MessageChannelEntryDAOImpl, so connection lifetime
 * and transactions stay with the caller. Only the two delete methods adapt their arguments before
 * forwarding.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelSearchRequest;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public class MessageChannelEntryDAO {

	public static void markAsConsumed(Connection con, int entryId) throws DAOException {
		MessageChannelEntryDAOImpl.markAsConsumed(con, entryId);		
	}
	
	public static void markAsConfirmed(Connection con, int entryId) throws DAOException {
		MessageChannelEntryDAOImpl.markAsConfirmed(con, entryId);		
	}
	
	public static MessageChannelEntryVO loadNextMessage(Connection con, int mpcId) throws DAOException {
		return(MessageChannelEntryDAOImpl.loadNextMessage(con, mpcId));
	}
	
	public static int getEntryCount(Connection con, int mpcId) throws DAOException {
		return(MessageChannelEntryDAOImpl.getEntryCount(con, mpcId));
	}
	
	public static int insertEntry(Connection con, int mpc, String bodyXMLPath, String conversationId, int attachmentCount, EntryStatus status) throws DAOException {
		return(MessageChannelEntryDAOImpl.insertEntry(con, mpc, bodyXMLPath, conversationId, attachmentCount, status));		
	}

	public static List<MessageChannelEntryVO> loadEntries(Connection con, MessageChannelSearchRequest request) throws DAOException {
		return(MessageChannelEntryDAOImpl.loadEntries(con, request));
	}
	
	public static int loadEntriesCount(Connection con, MessageChannelSearchRequest request) throws DAOException {
		return(MessageChannelEntryDAOImpl.loadEntriesCount(con, request));
	}
	
	/**
	 * A single id is wrapped in a one-element array so it uses the same path as bulk deletes, and
	 * the result is the number of rows removed.
	 */
	public static int delete(Connection con, int entryId) throws DAOException {
		return(MessageChannelEntryDAOImpl.deleteMultiple(con, new int[] {entryId}));
	}
	
	public static int deleteMultiple(Connection con, int entryIds[]) throws DAOException {
		// A null array counts as nothing deleted and is checked here because the implementation
		// reads entryIds.length; an empty array also yields 0 there.
		if (entryIds==null)
			return(0);
		
		return(MessageChannelEntryDAOImpl.deleteMultiple(con, entryIds));
	}
	
	public static int getEntryCountInDomain(Connection con, int domainId) throws DAOException {
		return(MessageChannelEntryDAOImpl.getEntryCountInDomain(con, domainId));
	}
	
	/**
	 * Removes consumed or confirmed entries whose consumed_on is at or before the given time, and
	 * returns how many went.
	 */
	public static int deleteConsumedEntries(Connection con, Timestamp consumedBefore) throws DAOException {
		return(MessageChannelEntryDAOImpl.deleteConsumedEntries(con, consumedBefore));
	}
}

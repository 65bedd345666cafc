/*
 * Public static entry point for per-subchannel message entries, forwarding each call to
 * MessageSubchannelEntryDAOImpl on the caller's Connection. The calls cover loading the next
 * message for a subchannel and marking it consumed or confirmed, recording one entry against a
 * list of subchannels, searches with matching counts, child counts per entry, and deletion by
 * entry list, subchannel, web user or creation time.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelSearchRequest;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * Static facade for MessageSubchannelEntryDAOImpl.
 */
public class MessageSubchannelEntryDAO
{

    public static final String CREATED_ON = "created_on";

    public static MessageChannelEntryVO loadNextMessage(Connection connection, int subchannelId, String excludeMpcName) throws DAOException
    {
        return MessageSubchannelEntryDAOImpl.loadNextMessage(connection, subchannelId, excludeMpcName);
    }

    /**
     * Takes the subchannel id alongside the message id, since insertEntries records one entry
     * against several subchannels.
     */
    public static void markAsConsumed(Connection connection, int messageId, int subchannelId) throws DAOException
    {
        MessageSubchannelEntryDAOImpl.markAsConsumed(connection, messageId, subchannelId);
    }

    public static void markAsConfirmed(Connection connection, int messageId, int subchannelId) throws DAOException
    {
        MessageSubchannelEntryDAOImpl.markAsConfirmed(connection, messageId, subchannelId);
    }

    /**
     * Records the one entry id against every subchannel in the list.
     */
    public static void insertEntries(Connection connection, int entryId, List<MessageSubchannelVO> subchannelList) throws DAOException
    {
        MessageSubchannelEntryDAOImpl.insertEntries(connection, entryId, subchannelList);
    }

    public static int getEntryCount(Connection connection, int mpcId) throws DAOException
    {
        return MessageSubchannelEntryDAOImpl.getEntryCount(connection, mpcId);
    }

    public static List<MessageChannelEntryVO> loadEntries(Connection connection, MessageChannelSearchRequest request) throws DAOException
    {
        return MessageSubchannelEntryDAOImpl.loadEntries(connection, request);
    }

    public static int loadEntriesCount(Connection connection, MessageChannelSearchRequest request) throws DAOException
    {
        return MessageSubchannelEntryDAOImpl.loadEntriesCount(connection, request);
    }

    public static int deleteMultiple(Connection connection, MessageChannelEntryVO[] messageEntriesVOs) throws DAOException
    {
        // A null array returns zero without calling the implementation, while an empty array is
        // still passed through.
        if(messageEntriesVOs == null)
        {
            return 0;
        }

        return MessageSubchannelEntryDAOImpl.deleteMultiple(connection, messageEntriesVOs);
    }

    public static int getChildCount(Connection connection, int entryId) throws DAOException
    {
        return MessageSubchannelEntryDAOImpl.getChildCount(connection, entryId);
    }

    public static int getUnconsumedChildCount(Connection connection, int entryId) throws DAOException
    {
        return MessageSubchannelEntryDAOImpl.getUnconsumedChildCount(connection, entryId);
    }

    public static int getEntryCountForSubchannel(Connection connection, int subchannelId) throws DAOException
    {
        return MessageSubchannelEntryDAOImpl.getEntryCountForSubchannel(connection, subchannelId);
    }

    public static void deleteEntries(Connection connection, int subchannelId) throws DAOException
    {
        MessageSubchannelEntryDAOImpl.deleteEntries(connection, subchannelId);
    }

    public static void deleteByWebUserId(Connection connection, int userId) throws DAOException
    {
        MessageSubchannelEntryDAOImpl.deleteByWebUserId(connection, userId);
    }

    /**
     * Removes consumed entries created up to createdOnTo and returns the count that the
     * implementation reports.
     */
    public static int deleteConsumedEntries(Connection connection, Timestamp createdOnTo) throws DAOException
    {
        return MessageSubchannelEntryDAOImpl.deleteConsumedEntries(connection, createdOnTo);
    }

};

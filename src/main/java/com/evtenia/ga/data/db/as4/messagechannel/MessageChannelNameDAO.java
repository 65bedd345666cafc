/*
 * Exposes the channel-name operations as public static methods that forward to
 * MessageChannelNameDAOImpl on the caller's Connection. Nothing here commits or rolls back, so
 * transaction control stays with the caller. The two single-record delete wrappers fix the
 * ChannelType themselves, one for message channels and one for subchannels.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

/**
 * Static facade for MessageChannelNameDAOImpl.
 */
public class MessageChannelNameDAO
{
    public static List<ChannelNameVO> findByName(Connection connection, String name) throws DAOException
    {
        return MessageChannelNameDAOImpl.findByName(connection, name);
    }

    public static void deleteMPCRecord(Connection connection, int channelId) throws DAOException
    {
        MessageChannelNameDAOImpl.deleteById(connection, channelId, ChannelType.MESSAGE_CHANNEL);
    }

    public static void deleteSubchannelRecord(Connection connection, int channelId) throws DAOException
    {
        MessageChannelNameDAOImpl.deleteById(connection, channelId, ChannelType.SUBCHANNEL);
    }

    /**
     * The stored name is channelName followed by domainSuffix, lower-cased in SQL. For example,
     * "Sales" plus ".dom" is stored as "sales.dom". A uniqueness clash is rethrown as
     * AS4MPCNameDataIntegrityException carrying the suffix.
     */
    public static void insertRecord(Connection connection, int channelId, String channelName, String domainSuffix, int domainId, ChannelType type) throws DAOException
    {
        MessageChannelNameDAOImpl.insertRecord(connection, channelId, channelName, domainSuffix, domainId, type);
    }

    public static void insertRecord(Connection connection, int channelId, String channelName, int domainId, ChannelType type) throws DAOException
    {
        MessageChannelNameDAOImpl.insertRecord(connection, channelId, channelName, domainId, type);
    }

    public static void deleteSubchannelRecords(Connection connection, List<Integer> channelIds) throws DAOException
    {
        MessageChannelNameDAOImpl.deleteRecords(connection, channelIds, ChannelType.SUBCHANNEL);
    }

    public static void deleteByWebUserId(Connection connection, int userId) throws DAOException
    {
        MessageChannelNameDAOImpl.deleteByWebUserId(connection, userId);
    }

    /**
     * Throws NoDataFoundException when no row matches both id and type, and returns the
     * lower-cased stored form of the name.
     */
    public static String getName(Connection connection, int channelId, ChannelType type) throws DAOException
    {
        return MessageChannelNameDAOImpl.getName(connection, channelId, type);
    }
};

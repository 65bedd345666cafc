/*
 * Public static entry point for the subchannel table, forwarding each call unchanged to
 * MessageSubchannelDAOImpl on the caller's Connection.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

/**
 * Static facade for MessageSubchannelDAOImpl.
 */
public class MessageSubchannelDAO
{
    public static List<MessageSubchannelVO> getSubchannels(Connection connection, int mpcId) throws DAOException
    {
        return MessageSubchannelDAOImpl.getSubchannels(connection, mpcId);
    }

    /**
     * Returns the new id drawn from a sequence and stores userLogin in the user_name column. An
     * integrity violation becomes AS4MPCNameDataIntegrityException.
     */
    public static int insertSubchannel(Connection connection, String name, int mpcId, int userId, String userLogin) throws DAOException
    {
        return MessageSubchannelDAOImpl.insertSubchannel(connection, name, mpcId, userId, userLogin);
    }

    public static void updateSubchannel(Connection connection, String name, int subchannelId) throws DAOException
    {
        MessageSubchannelDAOImpl.updateSubchannel(connection, name, subchannelId);
    }

    /**
     * The implementation matches this id against the subc_id column.
     */
    public static void deleteByUserId(Connection connection, int userId) throws DAOException
    {
        MessageSubchannelDAOImpl.deleteByUserId(connection, userId);
    }

    /**
     * Removes every subchannel of one message channel in a single statement.
     */
    public static void deleteByMPCId(Connection connection, int mpcId) throws DAOException
    {
        MessageSubchannelDAOImpl.deleteByMPCId(connection, mpcId);
    }

    public static void deleteSubchannels(Connection connection, List<Integer> subchannelIds) throws DAOException
    {
        MessageSubchannelDAOImpl.deleteSubchannels(connection, subchannelIds);
    }

};

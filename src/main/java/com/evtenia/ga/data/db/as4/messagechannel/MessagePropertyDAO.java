/*
 * Public static entry point for message properties, forwarding each call to MessagePropertyDAOImpl
 * on the caller's Connection. insertProperties stores PropertyElement rows under one entry id, and
 * getProperties reads them back as PropertyVO objects.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.projects.tasks.as4.PropertyElement;

import java.sql.Connection;
import java.util.List;

/**
 * Static facade for MessagePropertyDAOImpl.
 */
public class MessagePropertyDAO
{
    public static void insertProperties(Connection connection, int entryId, List<PropertyElement> properties) throws DAOException
    {
        MessagePropertyDAOImpl.insertProperties(connection, entryId, properties);
    }

    public static List<PropertyVO> getProperties(Connection connection, int entryId) throws DAOException
    {
        return MessagePropertyDAOImpl.getProperties(connection, entryId);
    }
};

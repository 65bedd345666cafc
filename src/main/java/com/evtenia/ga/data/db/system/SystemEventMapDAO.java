package com.evtenia.ga.data.db.system;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;

/**
 * This class provides methods for accessing the system event map table.
 * 
 */
public class SystemEventMapDAO {

    /**
     * Retrieves the system name given an event key.  If no system name is
     * found <code>null</code> is returned.
     * <p>
     * @param con the connection to use in the data base transaction.
     * @param eventKey the key to the system event map table.
     * @return  the system associated with the specified event key.
     * @throws DAOException thrown if a database or system error occurs.
     */
    public static String getSystemName(final Connection con, final int eventKey)
            throws DAOException {
        // A null return means the key is unmapped, so callers must check for it.
        return SystemEventMapDAOImpl.getSystemName(con, eventKey);
    }

    /**
     * Retrieves the reserved event key for the specified system.  If the 
     * specified system is not found or no reserved event key is found 0 is
     * returned.
     * <p>
     * @param con the connection to use in the data base transaction.
     * @param systemName the system we need an event key for.
     * @return  the next available key to the system event map table.
     * @throws DAOException thrown if a database or system error occurs.
     */
    public static int getSystemEventKey(final Connection con, final String systemName)
            throws DAOException {
        // Zero serves as the "not found" value here, so zero must never be handed out as a real
        // key.
        return SystemEventMapDAOImpl.getSystemEventKey(con, systemName);
    }

    /**
     * Return the last event id stored for an event key.  If no record is found
     * or a non zero event key is not specified zero is returned.
     * <p>
     * @param con the connection to use in the data base transaction.
     * @param eventKey the key to the system event map table.
     * @return  the last event id associated with the specified event key.
     * @throws DAOException thrown if a database or system error occurs.
     */
    public static long getLastEventId(final Connection con, final int eventKey)
            throws DAOException {
        // Zero is returned both for a missing record and for a zero key, so callers cannot tell
        // "no events yet" from "no mapping".
        return SystemEventMapDAOImpl.getLastEventId(con, eventKey);
    }
    
    /**
     * Retrieves the event key for the specified system.  If the 
     * specified system is not found or no event key is found 0 is
     * returned.
     * <p>
     * @param con the connection to use in the data base transaction.
     * @param systemName the name of the system to lookup.
     * @return  the next available key to the system event map table.
     * @throws DAOException thrown if a database or system error occurs.
     */
    public static int getEventKey(final Connection con, final String systemName)
            throws DAOException {
        return SystemEventMapDAOImpl.getEventKey(con, systemName);
    }

    /**
     * Retreives the next available event key and reserves it for the specified
     * system.  This method advances the key counter each time it is called.
     * It is important that each call be wrapped in its own database transaction
     * unit (i.e. an autocommit context).  This ensures that the next key request
     * reflects the updated key counter.
     * <p>
     * @param con the connection to use in the data base transaction.  The
     *            connection must be in an autocommiting unit of work.
     * @param systemName the key event will be associated with this DAS system.
     *                   Subsequent requests for an event will be provided from
     *                   the next key in the system.
     * @return  an unused key to the "system" event map table.
     * @throws DAOException thrown if a database or system error occurs.
     */
    public static synchronized int addSystemEventKey(final Connection con, final String systemName)
            throws DAOException {
        //Get event key.
        int key = SystemEventMapDAOImpl.getNextEventKey(con);
        //Reserve it.
        SystemEventMapDAOImpl.insert(con, systemName, key);
        // Reading the next key and inserting it are two separate statements. The synchronized
        // keyword serialises them only within this JVM; separate processes sharing the table
        // depend on each call committing on its own, so the next read sees the advanced counter.
        return key;
    }
}

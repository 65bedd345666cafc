package com.evtenia.ga.core.ipfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.ga.data.db.ipfilter.IPFilterDAO;

import java.sql.Connection;
import java.util.Set;

/**
 * Simple class to execute calls that directly use a {@link Connection}
 * instance
 * 
 */
public class IPFilterWorker
{
    /**
     * 
     * 
     * @see IPFilterDAO#getCIDREntries(Connection, IPFilterType)
     * @param connection
     * @param type
     * @return
     * @throws DAOException
     */
    public static Set<CIDR> getCIDREntries(final Connection connection,
            final IPFilterType type) throws DAOException
    {
        // Delegates to the DAO on the caller's connection and leaves opening and closing it to the
        // caller.
        return IPFilterDAO.getCIDREntries(connection, type);
    }
}

/*
 * Public static entry point for IP filter and blacklist exemption operations; every method
 * forwards its arguments unchanged to the matching protected IPFilterController method and returns
 * its result, so transactions, audit logging, gateway notification and cache refresh all happen
 * there.
 */
package com.evtenia.ga.core.ipfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.services.UserSession;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;

public class IPFilterAPI
{
    public static void saveBlacklistExemption(IPFilterVO vo,
            UserSession userSession, boolean force)
            throws UnknownHostException, DataIntegrityException, DAOException
    {
        IPFilterController.saveBlacklistExemption(vo, userSession, force);
    }

    /**
     * Returns how many entries were inserted from the newline- and comma-separated definitions; a
     * ValidationException carries one message per bad definition and means nothing was written.
     */
    public static int saveIPFilter(String definitions, UserSession userSession,
            String label)
            throws DataIntegrityException, DAOException, ValidationException
    {
        return IPFilterController.saveIPFilter(definitions, userSession, label);
    }

    /**
     * Updates the existing entry named by the VO's id and pushes only the added and removed ranges
     * to gateways.
     */
    public static void saveIPFilter(IPFilterVO IPFilterVO,
            UserSession userSession) throws NumberFormatException,
            DataIntegrityException, UnknownHostException, DAOException
    {
        IPFilterController.saveIPFilter(IPFilterVO, userSession);
    }

    /**
     * Read-only lookup of auto-blacklisted addresses in conflict with the given ranges; nothing is
     * changed.
     */
    public static List<SystemBlacklistVO> getAddressesInConflict(
            List<CIDR> cidrs) throws UnknownHostException, DAOException
    {
        return IPFilterController.getConflictedAddresses(cidrs);
    }

    public static Set<CIDR> getCIDREntries(IPFilterType type)
            throws DAOException
    {
        return IPFilterController.getCIDREntries(type);
    }

    /**
     * Returns the sum of the delete counts reported for each entry's id.
     */
    public static int deleteIPFilterEntries(IPFilterVO[] filters,
            UserSession userSession) throws DAOException
    {
        return IPFilterController.deleteIPFilterEntries(filters, userSession);
    }

    public static int deleteIPFilterEntry(IPFilterVO filter,
            UserSession userSession) throws DAOException
    {
        return IPFilterController.deleteIPFilterEntry(filter, userSession);
    }

    public static int deleteAllIPFilterEntries(IPFilterType type,
            UserSession userSession) throws DAOException
    {
        return IPFilterController.deleteAllIPFilterEntries(type, userSession);
    }
}

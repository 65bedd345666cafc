/*
 * Carries out writes on IP filter entries and auto-blacklist exemptions, each call inside its own
 * database transaction, with admin log rows written on that same connection so they commit or roll
 * back with the change. Raw definitions are parsed into CIDR lists, and bulk text input is
 * validated in full before any database work starts. Exemption saves check the current
 * auto-blacklist for addresses the new ranges overlap and either refuse or remove those entries.
 * Every writing method follows one order: open, write and log, commit or roll back and rethrow,
 * close in finally, and only then notify gateways and refresh the affected caches, so these side
 * effects are skipped when an exception escapes.
 */
package com.evtenia.ga.core.ipfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.net.IPAddressFilter;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogIPFilterWorker;
import com.evtenia.ga.core.adminlog.AdminLogSystemBlacklistWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.gateway.GatewayNotifier;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.ipfilter.IPFilterDAO;
import com.evtenia.ga.data.db.system.blacklist.IPConflictException;
import com.evtenia.ga.data.db.system.blacklist.SystemBlacklistDAO;
import com.evtenia.gag.common.core.BlacklistedIP;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * 
 * 
 *         Centralizes common task between UI bean and Auto-blacklist API's when
 *         performing operations on IPFilter entries
 * 
 */
public class IPFilterController
{

    /**
     * 
     * 
     * Updates exempted addresses. The update operation may imply some addresses
     * get removed from the Auto-blacklist if a conflict occurs
     * 
     * @param entry
     *            A blacklist exemption entry
     * @param userSession
     *            The user information
     * @param forceUpdate
     *            Whether to force the update operation
     * @throws DataIntegrityException
     * @throws UnknownHostException
     * 
     */
    protected static void saveBlacklistExemption(final IPFilterVO entry,
            final UserSession userSession, final boolean forceUpdate)
            throws UnknownHostException, DataIntegrityException, DAOException
    {

        Connection connection = null;
        List<SystemBlacklistVO> conflicts = new ArrayList<SystemBlacklistVO>(
                20);
        List<BlacklistedIP> removedIPs = new ArrayList<BlacklistedIP>(50);

        try
        {
            // The connection from getConnection(false) is committed or rolled back explicitly
            // below, so all writes and log rows in this call land together.
            connection = RDBMSDataSource.getConnection(false);

            // A single definition may expand to several CIDR ranges; an unresolvable host raises
            // UnknownHostException before anything is written.
            List<CIDR> cidrList = CIDR.anyToCIDR(entry.getDefinition());
            // Conflicts are read on the same connection, so they reflect the blacklist as this
            // transaction sees it.
            conflicts = getConflictedAddresses(connection, cidrList);

            // Without force, any conflict aborts here, before any insert, update or removal has
            // been made.
            if (conflicts.size() > 0 && !forceUpdate)
                throw new IPConflictException();

            entry.setModifiedBy(userSession.getUserName());

            // A positive id marks an existing exemption to update; zero or a negative id means a
            // new one is inserted and its creator recorded.
            if (entry.getId() > 0)
            {
                // Read before the update so the admin log can diff the old and new values.
                IPFilterVO previous = IPFilterDAO.getDetails(connection, entry);
                IPFilterDAO.update(connection, entry, cidrList);
                insertAdminLogIPFilter(connection, AdminActionType.UPDATE,
                        entry, previous, userSession);
            }
            else
            {
                entry.setCreatedBy(userSession.getUserName());
                IPFilterDAO.insert(connection, entry, cidrList);
                insertAdminLogIPFilter(connection, AdminActionType.ADD, entry,
                        null, userSession);
            }

            // Only reached with conflicts when force was set: each overlapping auto-blacklist
            // entry is removed, logged as a DELETE, and queued for the gateways with its expiry.
            if (conflicts.size() > 0)
            {
                SystemBlacklistDAO.remove(connection, conflicts);
                // notify removed entries
                BlacklistedIP bip;
                for (SystemBlacklistVO vo : conflicts)
                {
                    bip = new BlacklistedIP(vo.getAddress(), vo.getExpiresOn());
                    removedIPs.add(bip);
                    insertAdminLogSystemBlacklist(connection,
                            AdminActionType.DELETE, vo, null, userSession);
                }
            }
            RDBMSDataSource.commit(connection);

        }
        catch (UnknownHostException | DAOException e)
        {
            // Undo every write of this call, then rethrow the same exception so the caller sees
            // the original cause.
            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }

        // Runs after commit and close; gateways learn only about removed blacklist entries, for
        // example two forced conflicts give one call carrying two BlacklistedIP items.
        if (removedIPs.size() > 0)
            GatewayNotifier.removeBlacklistedIPs(removedIPs);

        // Both the exemption cache and the auto-blacklist filter cache are refreshed, even when
        // nothing was removed from the blacklist.
        SystemWorkerDispatcher
                .refreshCache(CacheType.AUTO_BLACKLIST_EXEMPTIONS);
        SystemWorkerDispatcher
                .refreshCache(CacheType.AUTO_BLACKLIST_FILTER);
    }

    /**
     * Inserts one entry per definition found in the text and returns how many were inserted;
     * parsing happens before any connection is opened, so a ValidationException leaves the
     * database untouched.
     */
    protected static int saveIPFilter(final String definitions,
            final UserSession userSession, final String label)
            throws DAOException, DataIntegrityException, ValidationException
    {
        // key: vos
        // value: list of mappings

        Map<IPFilterVO, List<CIDR>> enties = parseDefinitions(definitions,
                userSession.getUserName(), label, userSession.getLocale());

        Iterator<Map.Entry<IPFilterVO, List<CIDR>>> it = enties.entrySet()
                .iterator();
        Connection connection = null;
        Map.Entry<IPFilterVO, List<CIDR>> entry = null;
        IPFilterVO vo;
        List<CIDR> cidrList;
        List<CIDR> toNotify = new ArrayList<CIDR>(20);
        int count = 0;

        try
        {
            // All inserts share this transaction, so a DAOException from any insert rolls back the
            // earlier ones in the same call.
            connection = RDBMSDataSource.getConnection(false);
            while (it.hasNext())
            {
                entry = it.next();
                vo = entry.getKey();
                cidrList = entry.getValue();
                IPFilterDAO.insert(connection, vo, cidrList);
                insertAdminLogIPFilter(connection, AdminActionType.ADD, vo, null,
                        userSession);
                // Every inserted range is collected so gateways get a single add call after the
                // commit.
                toNotify.addAll(cidrList);
                count++;
            }
            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        if (toNotify.size() > 0)
            GatewayNotifier.addCIDRs(toNotify);
        
        SystemWorkerDispatcher
            .refreshCache(CacheType.GLOBAL_IP_FILTERS);
        
        return count;

    }

    /**
     * Updates an existing entry identified by its id and sends gateways only the ranges that
     * changed.
     */
    protected static void saveIPFilter(final IPFilterVO entry,
            final UserSession userSession) throws DataIntegrityException,
            UnknownHostException, NumberFormatException, DAOException
    {
        Connection connection = null;

        List<CIDR> added = new ArrayList<CIDR>(20);
        List<CIDR> discarded = new ArrayList<CIDR>(20);

        try
        {

            // Parsed before the connection opens, and stored on the VO so the new range list
            // travels with it.
            List<CIDR> cidrList = CIDR.anyToCIDR(entry.getDefinition());
            entry.setCIDRList(cidrList);

            connection = RDBMSDataSource.getConnection(false);
            // Previous details and stored ranges are read before the update overwrites them; both
            // are needed for the audit diff and the gateway delta.
            IPFilterVO previous = IPFilterDAO.getDetails(connection, entry);
            List<CIDR> oldCIDRs = IPFilterDAO.getCIDREntries(connection, entry.getId());
            IPFilterDAO.update(connection, entry, cidrList);
            insertAdminLogIPFilter(connection, AdminActionType.UPDATE, entry,
                previous, userSession);

            // Set difference by CIDR equality: old {A, B} and new {B, C} give discarded {A} and
            // added {C}, while B causes no gateway traffic.
            for (CIDR oldCIDR : oldCIDRs)
                if (!cidrList.contains(oldCIDR))
                    discarded.add(oldCIDR);

            for (CIDR newCIDR : cidrList)
                if (!oldCIDRs.contains(newCIDR))
                    added.add(newCIDR);

            RDBMSDataSource.commit(connection);

        }
        catch (DataIntegrityException e)
        {

            RDBMSDataSource.rollback(connection);
            throw e;
        }
        catch (UnknownHostException e)
        {
            RDBMSDataSource.rollback(connection);
            throw e;

        }
        catch (NumberFormatException e)
        {

            RDBMSDataSource.rollback(connection);
            throw e;
        }
        catch (DAOException e)
        {

            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        // Deltas are sent only after commit; an update that keeps the same ranges sends nothing to
        // gateways.
        if (added.size() > 0)
            GatewayNotifier.addCIDRs(added);
        if (discarded.size() > 0)
            GatewayNotifier.removeCIDRs(discarded);

        SystemWorkerDispatcher
            .refreshCache(CacheType.GLOBAL_IP_FILTERS);

    }

    /**
     * 
     * @see IPFilterWorker#getCIDREntries(Connection, IPFilterType)
     * @param type
     * @return
     * @throws DAOException
     */
    protected static Set<CIDR> getCIDREntries(IPFilterType type)
            throws DAOException
    {
        // Read-only and without an explicit transaction; try-with-resources closes the connection,
        // and any SQLException in this block, including from the implicit close, becomes a
        // DAOException.
        try (Connection connection = RDBMSDataSource.getConnection())
        {
            return IPFilterWorker.getCIDREntries(connection, type);
        }
        catch (SQLException e)
        {
            throw new DAOException(e.getMessage(), e);
        }
    }

    /**
     * 
     * 
     * Returns a list of blacklisted ip addresses that are now part of the
     * allowed Ip addresses
     * 
     * @param connection
     *            The database connection
     * @param cidrList
     *            The list of CIDR definitions
     * @return A list of SystemBlacklistVO entries
     * @throws DAOException
     * @throws UnknownHostException
     * 
     */
    private static List<SystemBlacklistVO> getConflictedAddresses(
            Connection connection, List<CIDR> cidrList) throws DAOException,
            UnknownHostException
    {
        // Loads every auto-blacklist entry and tests each address against a DENY filter built from
        // the ranges; an entry counts as conflicting exactly when that filter does not accept its
        // address.
        List<SystemBlacklistVO> conflicted = new ArrayList<SystemBlacklistVO>(
                10);
        List<SystemBlacklistVO> list = SystemBlacklistDAO.getEntries(connection);
        // Wrapping the list in a HashSet drops repeated ranges before the filter is built.
        IPAddressFilter filter = new IPAddressFilter(IPAddressFilterType.DENY,
                new HashSet<CIDR>(cidrList));

        InetAddress ip;
        for (SystemBlacklistVO vo : list)
        {
            // Resolving a stored address that is not a literal IP may need a lookup; a failure
            // throws UnknownHostException and abandons the whole check.
            ip = InetAddress.getByName(vo.getAddress());
            if (!filter.accept(ip))
                // not acceptable
                conflicted.add(vo);
        }

        return conflicted;
    }

    /**
     * Convenience form that opens its own connection, without explicit commit or rollback, and
     * closes it in finally whether or not the check succeeds.
     */
    protected static List<SystemBlacklistVO> getConflictedAddresses(
            List<CIDR> cidrList) throws DAOException, UnknownHostException
    {
        Connection connection = null;
        List<SystemBlacklistVO> conflictList = new ArrayList<SystemBlacklistVO>(
                10);

        try
        {
            connection = RDBMSDataSource.getConnection();
            conflictList = getConflictedAddresses(connection, cidrList);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        return conflictList;
    }

    /**
     * 
     * 
     * Parses the raw definitions field. Validation is performed at this point
     * to ensure there are no faulty entries
     * 
     * @param definitions
     *            The definitions, in their original form, as provided by a user
     * @param userName
     *            The user creating the entries
     * @param label
     *            The label assigned to every entry
     * @param locale
     *            The locale used for error messages
     * @return A map with valid IP filter entries and their corresponding CIDR
     *         mappings
     * @throws ValidationException
     * 
     */
    private static Map<IPFilterVO, List<CIDR>> parseDefinitions(
            final String definitions, final String userName,
            final String label, final Locale locale)
            throws ValidationException
    {
        // split by newlines first,
        // then delimit by comma to account for multiple ip definitions in the
        // same line
        String[] lines = definitions.split("\n");
        // Errors are collected rather than thrown one by one, so a user sees every bad definition
        // at once.
        List<Message> msgs = new ArrayList<Message>();
        Map<IPFilterVO, List<CIDR>> entryMap = new HashMap<IPFilterVO, List<CIDR>>();

        for (String line : lines)
        {
            String[] ipDefinitions = line.split(",");

            for (String rawIPDefinition : ipDefinitions)
            {
                // Trimming also strips the carriage return that CRLF line endings leave behind
                // after splitting on the newline alone.
                rawIPDefinition = rawIPDefinition.trim();

                if (rawIPDefinition.length() <= 0)
                    continue;

                try
                {
                    // blacklist filter details holder
                    IPFilterVO entry = new IPFilterVO();
                    entry.setLabel(label);
                    entry.setDefinition(rawIPDefinition);
                    entry.setCreatedBy(userName);
                    entry.setModifiedBy(userName);
                    // The CIDR list is computed before put runs, so a piece that fails to parse
                    // never enters the map; each entry gets the shared label and the same user as
                    // creator and modifier.
                    entryMap.put(entry,
                            CIDR.anyToCIDR(rawIPDefinition));
                }
                catch (UnknownHostException e)
                {
                    // Each failure type maps to its own bundle key; the raw piece fills the
                    // pattern's first placeholder.
                    String pattern = getBundle(locale).getString(
                            "error.unknownHost");
                    String msg = MessageFormat.format(pattern, rawIPDefinition);
                    msgs.add(new Message(Message.Severity.ERROR, msg));
                }
                catch (NumberFormatException e)
                {
                    String pattern = getBundle(locale).getString(
                            "error.numberFormat");
                    String msg = MessageFormat
                            .format(pattern, rawIPDefinition);
                    msgs.add(new Message(Message.Severity.ERROR, msg));
                }
                catch (Throwable e)
                {
                    String pattern = getBundle(locale).getString(
                            "error.invalidValue");
                    // For any other failure, the exception message fills a second placeholder
                    // after the raw piece.
                    String msg = MessageFormat.format(pattern, rawIPDefinition,
                            e.getMessage());
                    msgs.add(new Message(Message.Severity.ERROR, msg));
                }
            }
        }
        // One invalid piece rejects the whole input, even if all the others parsed.
        if (msgs.size() > 0)
            throw new ValidationException(msgs);
        return entryMap;
    }

    /**
     * 
     * 
     * @param userSession
     * @param filters
     * @throws DAOException
     * 
     */
    protected static int deleteIPFilterEntries(IPFilterVO[] filters,
            UserSession userSession) throws DAOException
    {
        // Deletes every given entry in one transaction and returns the sum of what
        // IPFilterDAO.delete reports for each id.
        int removed = 0;
        Connection connection = null;
        List<CIDR> cidrs = new ArrayList<CIDR>(20);
        // Starts as GLOBAL and is overwritten by each entry, so the last array element picks the
        // cache to refresh; an empty array refreshes the global cache.
        IPFilterType type = IPFilterType.GLOBAL;

        try
        {
            connection = RDBMSDataSource.getConnection(false);
            for (IPFilterVO vo : filters)
            {
                // Ranges are read before the row is deleted so they can be sent to gateways
                // afterwards.
                cidrs.addAll(IPFilterDAO.getCIDREntries(connection, vo.getId()));
                removed += IPFilterDAO.delete(connection, vo.getId());
                insertAdminLogIPFilter(connection, AdminActionType.DELETE, vo,
                        null, userSession);
                type = vo.getType();
            }

            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            // The original exception is wrapped in a new DAOException, unlike the save methods,
            // which rethrow it unchanged.
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        
        if(type.equals(IPFilterType.GLOBAL))
            SystemWorkerDispatcher
                    .refreshCache(CacheType.GLOBAL_IP_FILTERS);
        else
            SystemWorkerDispatcher
                    .refreshCache(CacheType.AUTO_BLACKLIST_EXEMPTIONS);
        
        // Removal is sent regardless of entry type and even when the list is empty, unlike
        // deleteAllIPFilterEntries, which contacts gateways only for global filters.
        GatewayNotifier.removeCIDRs(cidrs);
        return removed;
    }

    /**
     * 
     * 
     * @param userSession
     * @param filter
     * @return
     * @throws DAOException
     * 
     */
    protected static int deleteIPFilterEntry(IPFilterVO filter,
            UserSession userSession) throws DAOException
    {
        int removed = 0;
        // Single-entry form of the bulk delete: the entry's own type chooses the cache, and its
        // ranges are read before deletion for the gateway call.
        int id = filter.getId();
        Connection connection = null;
        List<CIDR> cidrs = null;

        try
        {
            connection = RDBMSDataSource.getConnection(false);
            cidrs = IPFilterDAO.getCIDREntries(connection, id);
            removed = IPFilterDAO.delete(connection, id);
            insertAdminLogIPFilter(connection, AdminActionType.DELETE, filter,
                    null, userSession);
            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        if(filter.getType().equals(IPFilterType.GLOBAL))
            SystemWorkerDispatcher
                    .refreshCache(CacheType.GLOBAL_IP_FILTERS);
        else
            SystemWorkerDispatcher
                    .refreshCache(CacheType.AUTO_BLACKLIST_EXEMPTIONS);
        
        // cidrs was assigned before the commit, since every failure path rethrows before reaching
        // this line.
        GatewayNotifier.removeCIDRs(cidrs);
        return removed;
    }

    protected static int deleteAllIPFilterEntries(IPFilterType type,
            UserSession userSession) throws DAOException
    {
        // Deletes all loaded entries of one type; the count is the number of entries looped over,
        // not the row count the DAO returns.
        int removed = 0;
        Connection connection = null;

        try
        {
            connection = RDBMSDataSource.getConnection(false);
            // Read on the same connection, so the list and the deletes belong to one transaction.
            List<IPFilterVO> filters = IPFilterDAO.getLoadedEntries(connection,
                    type);
            for (IPFilterVO filter : filters)
            {
                IPFilterDAO.delete(connection, filter.getId());
                insertAdminLogIPFilter(connection, AdminActionType.DELETE,
                        filter, null, userSession);
                removed++;
            }
            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        
        if(type.equals(IPFilterType.GLOBAL))
            SystemWorkerDispatcher
                    .refreshCache(CacheType.GLOBAL_IP_FILTERS);
        else
            SystemWorkerDispatcher
                    .refreshCache(CacheType.AUTO_BLACKLIST_EXEMPTIONS);
        
        // Gateways hold only global ranges, so they are told to clear them only when global
        // filters were deleted.
        if (type.equals(IPFilterType.GLOBAL))
            GatewayNotifier.clearCIDRs();
        return removed;
    }

    private static void insertAdminLogIPFilter(Connection connection,
            AdminActionType action, IPFilterVO updated, IPFilterVO previous,
            UserSession userSession) throws DAOException
    {
        List changes = null;

        // A field-by-field diff is made only for updates with a known previous version; adds and
        // deletes log the entry with a null change list.
        if (previous != null && action == AdminActionType.UPDATE)
            changes = Comparator.compareIPFilters(updated, previous);

        AdminLogIPFilterWorker worker = new AdminLogIPFilterWorker(action,
                updated, userSession);
        // Logged on the caller's connection, so the log row commits or rolls back with the change
        // it records.
        worker.logEvent(connection, changes, userSession.getLocale());
    }

    private static void insertAdminLogSystemBlacklist(Connection connection,
            AdminActionType action, SystemBlacklistVO updated,
            SystemBlacklistVO previous, UserSession userSession)
            throws DAOException
    {
        // Logged on the same connection as for filters; no diff is computed for blacklist entries.
        AdminLogSystemBlacklistWorker worker = new AdminLogSystemBlacklistWorker(
                action, updated, userSession);
        worker.logEvent(connection, userSession.getLocale());
    }

    /**
     * 
     * 
     * @param locale
     * @return
     * 
     */
    private static ResourceBundle getBundle(Locale locale)
    {
        // Messages come from the exemption UI bundle for the given locale; parseDefinitions reads
        // the keys error.unknownHost, error.numberFormat and error.invalidValue from it.
        return ResourceBundle
                .getBundle(
                        "com.evtenia.ga.ui.admin.ipfilter.AutoBlackListExemptionMessages",
                        locale);
    }

}

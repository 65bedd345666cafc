/*
 * Reads and removes system blacklist entries in the database, and after removals tells the
 * gateways and refreshes the auto blacklist filter cache. Read methods open a connection per call
 * and close it in a finally block or with try-with-resources. Remove methods run the DAO delete
 * and one admin log entry per removed address on a single connection, then commit, so a failure in
 * either step rolls back both. Gateway notification and cache refresh come only after the commit,
 * so a failed removal never reaches them.
 */
package com.evtenia.ga.core.system.blacklist;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.net.IPAddressFilter;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogSystemBlacklistWorker;
import com.evtenia.ga.core.gateway.GatewayNotifier;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.system.blacklist.SystemBlacklistDAO;
import com.evtenia.gag.common.core.BlacklistedIP;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SystemBlacklistController {
	
	/**
	 * Returns the stored entries whose address a DENY-type IPAddressFilter, built from the given
	 * CIDRs, does not accept. An empty blacklist gives an empty list.
	 */
	protected static List<SystemBlacklistVO> getConflictedAddresses(List<CIDR> allowedAddresses)
			throws DAOException, UnknownHostException {
		Connection connection = null;
		List<SystemBlacklistVO> conflictedAddresses = new ArrayList<SystemBlacklistVO>(10);
		try {
			connection = RDBMSDataSource.getConnection();
			List<SystemBlacklistVO> addresses = SystemBlacklistDAO.getEntries(connection);
			IPAddressFilter filter = new IPAddressFilter(IPAddressFilterType.DENY,
					new HashSet<CIDR>(allowedAddresses));
			for (SystemBlacklistVO address : addresses) {
				// getByName parses each stored address; an unknown host stops the loop with
				// UnknownHostException, and the finally block still closes the connection.
				InetAddress inetAddress = InetAddress.getByName(address.getAddress());
				if (!filter.accept(inetAddress)) {
					conflictedAddresses.add(address);
				}
			}
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		return conflictedAddresses;
	}

	protected static int removeBlacklistEntry(SystemBlacklistVO vo, UserSession session) throws DAOException {
		List<SystemBlacklistVO> entries = new ArrayList<SystemBlacklistVO>(1);
		List<BlacklistedIP> blacklistedIPs = new ArrayList<BlacklistedIP>(1);
		int removed = 0;
		Connection connection = null;
		try {
			// The connection from getConnection(false) ends with an explicit commit or rollback,
			// so the delete and its admin log row succeed or fail together.
			connection = RDBMSDataSource.getConnection(false);
			entries.add(vo);
			removed = SystemBlacklistDAO.remove(connection, entries);
			BlacklistedIP blacklistedIP = new BlacklistedIP(vo.getAddress(), vo.getExpiresOn());
			blacklistedIPs.add(blacklistedIP);
			entries.add(vo);
			insertAdminLogSystemBlacklist(connection, AdminActionType.DELETE, vo, null, session);
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			// Any DAO failure rolls back, and the rethrown wrapper means the gateway call and
			// cache refresh below are skipped.
			RDBMSDataSource.rollback(connection);
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		// Runs only after commit and close, so gateways drop the address only once the row is
		// gone.
		GatewayNotifier.removeBlacklistedIPs(blacklistedIPs);
		SystemWorkerDispatcher.refreshCache(CacheType.AUTO_BLACKLIST_FILTER);
		return removed;

	}

	protected static int removeBlacklistEntries(List<SystemBlacklistVO> entries, int capacity, UserSession session)
			throws DAOException {
		Connection connection = null;
		int removed = 0;
		try {
			connection = RDBMSDataSource.getConnection(false);
			// One remove call deletes the whole list, and each entry then gets its own DELETE log
			// row on the same transaction.
			removed = SystemBlacklistDAO.remove(connection, entries);
			for (SystemBlacklistVO vo : entries) {
				insertAdminLogSystemBlacklist(connection, AdminActionType.DELETE, vo, null, session);
			}
			RDBMSDataSource.commit(connection);
			// The gateway list is built from the caller's entries, not from the removal count, so
			// every passed address is sent even if fewer rows were deleted.
			List<BlacklistedIP> blacklistedIPs = new ArrayList<BlacklistedIP>(capacity);
			for (SystemBlacklistVO entry : entries) {
				blacklistedIPs.add(new BlacklistedIP(entry.getAddress(), entry.getExpiresOn()));
			}
			GatewayNotifier.removeBlacklistedIPs(blacklistedIPs);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}


		// Refreshed after the connection is closed, and only when no DAOException escaped the try
		// block.
		SystemWorkerDispatcher.refreshCache(CacheType.AUTO_BLACKLIST_FILTER);
		return removed;
	}

	protected static SystemBlacklistVO getEntry(String ipAddress) throws DAOException {
		Connection connection = null;
		SystemBlacklistVO entry = null;
		try {
			connection = RDBMSDataSource.getConnection();
			// Returns whatever the DAO gives for this address; the connection is closed even when
			// the lookup throws.
			entry = SystemBlacklistDAO.getEntries(connection, ipAddress);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		return entry;
	}

	protected static List<SystemBlacklistVO> getEntries() throws DAOException {
		// SQLException from opening or closing the connection is wrapped in a DAOException
		// carrying its message.
		try (Connection connection = RDBMSDataSource.getConnection()) {
			return SystemBlacklistWorker.getEntries(connection);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * The log row is written on the caller's connection, so it commits or rolls back with the
	 * removal; session must not be null because its locale is read.
	 */
	private static void insertAdminLogSystemBlacklist(Connection connection, AdminActionType actionType,
			SystemBlacklistVO vo, SystemBlacklistVO previousVo, UserSession session) throws DAOException {
		AdminLogSystemBlacklistWorker logWorker = new AdminLogSystemBlacklistWorker(actionType, vo, session);
		logWorker.logEvent(connection, session.getLocale());
	}
}

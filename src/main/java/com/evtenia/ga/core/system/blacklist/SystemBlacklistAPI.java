/*
 * Public static entry points for reading and removing system blacklist entries; each method only
 * forwards its arguments to SystemBlacklistController, whose matching methods are protected and so
 * cannot be reached from outside this package.
 */
package com.evtenia.ga.core.system.blacklist;

import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.services.UserSession;

import java.net.UnknownHostException;
import java.util.List;

public class SystemBlacklistAPI {

	public static List<SystemBlacklistVO> getConflictedAddresses(
			List<CIDR> allowedAddresses) throws UnknownHostException, DAOException {
		return SystemBlacklistController.getConflictedAddresses(allowedAddresses);
	}

	public static List<SystemBlacklistVO> getEntries() throws DAOException {
		return SystemBlacklistController.getEntries();
	}

	public static SystemBlacklistVO getEntry(String ipAddress) throws DAOException {
		return SystemBlacklistController.getEntry(ipAddress);
	}

	public static int removeBlacklistEntry(SystemBlacklistVO vo, UserSession session) throws DAOException {
		return SystemBlacklistController.removeBlacklistEntry(vo, session);
	}

	/**
	 * The capacity argument only sizes the list of addresses sent to the gateways; the entries
	 * list alone decides what is removed.
	 */
	public static int removeBlacklistEntries(List<SystemBlacklistVO> entries, int capacity, UserSession session)
			throws DAOException {
		return SystemBlacklistController.removeBlacklistEntries(entries, capacity, session);
	}

}

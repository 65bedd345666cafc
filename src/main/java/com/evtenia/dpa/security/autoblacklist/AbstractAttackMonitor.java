/*
 * Records attacking addresses in the blacklist and tells whether an address belongs to this host.
 * blacklist inserts a row through the RDBMS DAO, refreshes the auto-blacklist filter cache, then
 * pushes the entry to the gateway. Subclasses call isLocalIP first to skip local traffic, and call
 * blacklist once a threshold is reached.
 */
package com.evtenia.dpa.security.autoblacklist;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SystemBlacklistDAO;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.services.listeners.ServiceEventAdapter;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.gateway.GatewayNotifier;
import com.evtenia.gag.common.core.BlacklistedIP;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAttackMonitor extends ServiceEventAdapter {

	/**
	 * The DB insert runs first: if it throws DAOException, neither the cache refresh nor the
	 * gateway push happens, so the three views never get an entry the database lacks. An expiresOn
	 * of -1 is what the brute-force monitor passes for a permanent ban.
	 */
	protected void blacklist(String remoteAddress, long expiresOn, char reasonCode, String remarks) throws DAOException {
		SystemBlacklistDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSystemBlacklistDAO();
		SystemBlacklistVO vo = new SystemBlacklistVO();
		vo.setAddress(remoteAddress);
		vo.setExpiresOn(expiresOn);
		vo.setReasonCode(reasonCode);
		vo.setRemarks(remarks);
		dao.insert(vo);
		SystemWorkerDispatcher.refreshCache(CacheType.AUTO_BLACKLIST_FILTER);
		List<BlacklistedIP> blackListedIPs = new ArrayList<>(1);
		blackListedIPs.add(new BlacklistedIP(remoteAddress, expiresOn));
		GatewayNotifier.addBlacklistedIPs(blackListedIPs);
	}

	protected static boolean isLocalIP(String hostName)
	{
		try
		{
			//verifico se e' un indirzzo noto di questo sistema..
			InetAddress add = InetAddress.getByName(hostName);
			if(add.isLoopbackAddress() || add.isAnyLocalAddress())
				return true;
			//verifico se e' un indirzzo associato ad un aquale interfccia di
			//rete..
			NetworkInterface ifc = NetworkInterface.getByInetAddress(add);
			// A non-null interface means the address is bound to this machine. An unresolvable
			// name or an interface lookup error is reported as not local.
			if(ifc == null)
				return false;
			return true;
		}catch(SocketException e){
			return false;
		}catch(UnknownHostException e1) {
			return false;
		}
	}
}

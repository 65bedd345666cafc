package com.evtenia.dpa.security;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.ExpiringSet;
import com.evtenia.commons.net.IPAddressFilter;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.security.autoblacklist.AutoBlackListSettings;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Set;

/**
 * This is the global IP filter which will be used for all connections that are received.
 */
public class GlobalIPFilter {

	/**
	 * The holder idiom creates the singleton lazily and thread-safely when getInstance is first
	 * called.
	 */
	private static class InstanceHolder {
		static GlobalIPFilter instance;

		static {
			instance = new GlobalIPFilter();
		}
	}

	private boolean manualFilterEnabled = false;
	private IPAddressFilter manualFilter = null;
	private IPAddressFilter exemptionFilter = null;
	private boolean systemFilterEnabled = false;
	private ExpiringSet<String> systemFilter = null;
	
	private GlobalIPFilter() {
		init();
	}
	
	public static GlobalIPFilter getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Algorithm:
	 * <ul>
	 * <li>If system level filter is enabled and connection address is in temporary blacklist, deny</li>
	 * <li>If manual filter is enabled and connection address is in filter list, apply its behavior</li>
	 * </ul>
	 */
	public boolean accept(InetAddress inetAddress) {
		// The automatic blacklist is checked first, so a blacklisted address is rejected even if
		// the manual filter would allow it.
		if (systemFilterEnabled && systemFilter != null && systemFilter.contains(inetAddress.getHostAddress())) {
			return false;
		}
		if (manualFilterEnabled) {
			// If the manual filter failed to load while enabled, manualFilter stays null or stale,
			// and with null every connection is denied.
			return manualFilter != null && manualFilter.accept(inetAddress);
		}
		return true;
	}

	public boolean accept(InetSocketAddress inetSocketAddress) {
		return accept(inetSocketAddress.getAddress());
	}

	/**
	 * Return true if the server connection should be accepted and false otherwise.
	 *
	 * @param address host name or IP address of the connection
	 * @return True or False if the server connection should be accepted.
	 */
	public boolean accept(String address) throws UnknownHostException {
		// getByName may do a DNS lookup when given a host name, and it throws UnknownHostException
		// if that lookup fails.
		return accept(InetAddress.getByName(address));
	}
	
	public boolean isExempt(String address) throws UnknownHostException {
		// exemptionFilter is null if its load failed, which makes this throw.
		return (exemptionFilter.accept(InetAddress.getByName(address)));
	}	

	/**
	 * The refresh methods are synchronized against each other, but accept reads the fields without
	 * locking.
	 */
	public synchronized void refreshManualFilter() {
		loadManualFilter();
	}

	public synchronized void refreshSystemFilter() {
		loadSystemFilter();
	}
	
	public synchronized void refreshAutoBlackListExemptions() {
		loadExemptionFilter();
	}
	
	private void init() {
		loadManualFilter();
		loadSystemFilter();
		loadExemptionFilter();
	}
	
	/**
	 * A load failure is only printed and leaves the previous filter in place while the enabled
	 * flag is already updated.
	 */
	private void loadManualFilter() {
		DPASettings settings = DPASettings.getCurrentSettings();
		manualFilterEnabled = settings.isIpFilterEnabled();

		// Only load if enabled.
		if (manualFilterEnabled) {
			try {
				Set<CIDR> cidr = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getIPFilterDAO().getCIDREntries(IPFilterType.GLOBAL);
				manualFilter = new IPAddressFilter(settings.getIpFilterType(), cidr);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadExemptionFilter() {
		try {
			Set<CIDR> cidr = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getIPFilterDAO().getCIDREntries(IPFilterType.EXEMPTION);
			// Matching an exemption entry means "exempt"; the ALLOW type makes accept return true
			// for listed addresses.
			exemptionFilter = new IPAddressFilter(IPAddressFilterType.ALLOW, cidr, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}
	
	private void loadSystemFilter() {
		systemFilterEnabled = AutoBlackListSettings.getCurrentSettings().isEnabled();
		
		// Only load if enabled.
		if(systemFilterEnabled) {
			try {
				// The set is replaced only when enabled; if the filter is disabled, the old set is
				// kept but not consulted.
				systemFilter = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSystemBlacklistDAO().getAllAddresses();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}

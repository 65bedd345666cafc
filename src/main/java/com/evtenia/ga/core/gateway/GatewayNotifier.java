package com.evtenia.ga.core.gateway;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.security.autoblacklist.AutoBlackListSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.gag.client.ControllerClient;
import com.evtenia.gag.client.ControllerClientManager;
import com.evtenia.gag.common.core.BlacklistedIP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods to notify gateway of actions taken in User Interface or System
 */
public class GatewayNotifier
{
    private static final Logger LOGGER = LoggerFactory.getLogger(GatewayNotifier.class);
    
	/**
	 * Notifies gateway that IP filtering status has been updated
	 * @param enabled True if IP filtering is enabled
	 */
	public static void updateIPFilterStatus(boolean enabled)
	{
        // Every registered client gets the same calls in the same order.
        for(ControllerClient c : ControllerClientManager.getInstance().getClients())
        {
            if(enabled)
            {
            	// The blacklist is sent only when autoblacklisting is on, and CIDRs only when the
            	// global CIDR filter is on, so a gateway never receives rules for a disabled
            	// feature.
            	if(isAutoblacklistEnabled())
            		c.addBlacklistedIPs(getBlacklistedIPs());
            	if(isCIDRFilterEnabled())
            	{
            		c.addCIDRs(getCIDRs());
            		// The CIDR type is sent after the CIDRs and taken from the current settings,
            		// so it matches the rules just pushed.
            		c.updateIPFilterCIDRType(DPASettings.getCurrentSettings().getIpFilterType() == IPAddressFilterType.ALLOW);
            	}
            	// Filtering is switched on only after the rules are loaded.
            	c.updateIPFilterStatus(true);
            }
            else
            {
            	// Filtering is switched off before the rules are cleared.
            	c.updateIPFilterStatus(false);
            	c.clearBlacklistedIPs();
            	c.clearCIDRs();
            }
        }		
	}
	
	/**
	 * Notifies gateway that IP filter log rejections status has been updated 
	 * @param enabled True if rejections are logged
	 */
	public static void updateIPFilterLogRejections(boolean enabled)
	{
		// Nothing is sent unless gateway IP filtering is on; when filtering is later enabled,
		// updateIPFilterStatus pushes the full state.
		if(!isGatewayIPFiltering())
			return;
        for(ControllerClient c : ControllerClientManager.getInstance().getClients())
            c.updateLogRejectionsStatus(enabled);
	}
	
	/**
	 * Notifies gateway that blacklist auto addition status has been updated 
	 * @param enabled True if auto blacklisting is enabled
	 */
	public static void updateAutoblacklistStatus(boolean enabled)
	{
		if(!isGatewayIPFiltering())
			return;
        for(ControllerClient c : ControllerClientManager.getInstance().getClients())
        {
        	if(enabled)
        		c.addBlacklistedIPs(getBlacklistedIPs());
        	else
        		c.clearBlacklistedIPs();
        }
	}
	
	/**
	 * Adds blacklisted ips to gateway
	 * @param blacklistedIPs Blocked ips to add
	 */
	public static void addBlacklistedIPs(List<BlacklistedIP> blacklistedIPs)
	{
		// Incremental changes apply only while both gateway filtering and autoblacklisting are on;
		// otherwise the gateway holds no blacklist to change.
		if(!isGatewayIPFiltering() || !isAutoblacklistEnabled())
			return;
		for(ControllerClient c : ControllerClientManager.getInstance().getClients())
			c.addBlacklistedIPs(blacklistedIPs);
	}
	
	/**
	 * Removes blacklisted ips from gateway
	 * @param blacklistedIPs Blocked IPs to remove
	 */
	public static void removeBlacklistedIPs(List<BlacklistedIP> blacklistedIPs)
	{
		if(!isGatewayIPFiltering() || !isAutoblacklistEnabled())
			return;
		for(ControllerClient c : ControllerClientManager.getInstance().getClients())
			c.removeBlacklistedIPs(blacklistedIPs);
	}
	
	/**
	 * Notifies gateway that CIDR IP filtering has been globally enabled/disabled
	 * @param enabled True if enabled
	 */
	public static void updateGlobalIPFilterStatus(boolean enabled)
	{
		if(!isGatewayIPFiltering())
			return;
        for(ControllerClient c : ControllerClientManager.getInstance().getClients())
        {
            if(enabled)
            {
            	// The full global list is resent, not a delta; the filter type follows it as in
            	// updateIPFilterStatus.
            	c.addCIDRs(getCIDRs());
        		c.updateIPFilterCIDRType(DPASettings.getCurrentSettings().getIpFilterType() == IPAddressFilterType.ALLOW);
            }
            else
            	c.clearCIDRs();
        }
	}
	
	/**
	 * Notifies gateways that IP filter CIDR type (allow or reject) has changed 
	 * @param allow True if ALLOW type, false if REJECT type
	 */
	public static void updateIPFilterCIDRType(boolean allow)
	{
		// Skipped when the global CIDR filter is off, since the gateway holds no CIDRs then.
		if(!isGatewayIPFiltering() || !isCIDRFilterEnabled())
			return; 
		for(ControllerClient c : ControllerClientManager.getInstance().getClients())
			c.updateIPFilterCIDRType(allow);
	}
	
	/**
	 * Notifies gateways that CIDR IP address rules have been added
	 * @param cidrs List of CIDR to add
	 */
	public static void addCIDRs(List<CIDR> cidrs)
	{
		if(!isGatewayIPFiltering() || !isCIDRFilterEnabled())
			return;
        for(ControllerClient c : ControllerClientManager.getInstance().getClients())
        	c.addCIDRs(cidrs);
	}
	
	/**
	 * Notifies gateways that CIDR IP address rules have been removed
	 * @param cidrs List of CIDR to remove
	 */
	public static void removeCIDRs(List<CIDR> cidrs)
	{
		if(!isGatewayIPFiltering() || !isCIDRFilterEnabled())
			return;
        for(ControllerClient c : ControllerClientManager.getInstance().getClients())
        	c.removeCIDRs(cidrs);
	}
	
	/**
	 * Notifies gateway to clear all CIDR rules
	 */
	public static void clearCIDRs()
	{
		if(!isGatewayIPFiltering() || !isCIDRFilterEnabled())
			return;
        for(ControllerClient c : ControllerClientManager.getInstance().getClients())
        	c.clearCIDRs();
	}
	
	/**
	 * @return True if IP filtering is enabled on gateway
	 */
	private static boolean isGatewayIPFiltering()
	{
		return SettingsAPI.getGatewaySettings().isIpFilterEnabled();
	}
	
	/**
	 * @return True if autoblacklisting is enabled
	 */
	private static boolean isAutoblacklistEnabled()
	{
		return AutoBlackListSettings.getCurrentSettings().isEnabled();
	}
	
	/**
	 * @return True if CIDR filter is enabled globally
	 */
	private static boolean isCIDRFilterEnabled()
	{
		return DPASettings.getCurrentSettings().isIpFilterEnabled();
	}
	
	/**
	 * Utility method to get blacklisted ips
	 * @return List of blacklisted ips, or null if they could not be retrieved
	 */
	private static List<BlacklistedIP> getBlacklistedIPs()
	{
		// Stays null when the lookup fails, and that null is passed on to addBlacklistedIPs
		// unchecked.
		List<BlacklistedIP> list = null;
		try
		{
			// Each entry keeps its expiry time, so the gateway can drop it when it expires.
			List<SystemBlacklistVO> blacklist = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSystemBlacklistDAO().getEntries();
			list = new ArrayList<>(blacklist.size());
			for(SystemBlacklistVO v : blacklist)
				list.add(new BlacklistedIP(v.getAddress(), v.getExpiresOn()));
		}
		catch(Exception e)
		{
			LOGGER.error("Error retreiving blacklisted ips for notifying Gateway", e);
		}
		return list;
	}
	
	/**
	 * Utility method to get global cidrs
	 * @return List of Global CIDRs, or null if they could not be retrieved
	 */
	private static List<CIDR> getCIDRs()
	{
		// Stays null when the lookup fails, and that null is passed on to addCIDRs unchecked.
		List<CIDR> list = null;
		try
		{
			// Only GLOBAL entries are sent; the set is copied to a list in its own iteration
			// order.
			Set<CIDR> blacklist = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getIPFilterDAO().getCIDREntries(IPFilterType.GLOBAL);
			list = new ArrayList<>(blacklist.size());
			for(CIDR v : blacklist)
				list.add(v);
		}
		catch(Exception e)
		{
			LOGGER.error("Error retreiving Classless-Inter Domain Routings for notifying Gateway", e);
		}
		return list;
	}
}

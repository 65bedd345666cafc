/*
 * Backs the about page with fixed product and contact strings, host and runtime details, and live
 * memory and thread figures from the JVM management beans. The memory getters query the beans on
 * each call and report whole megabytes: they divide bytes by 1048576 using integer division, which
 * drops any fraction. System properties come from SystemAPI under the current admin session and
 * are flattened into key/value pairs for display. Two rendering flags hide the system info and
 * system property sections when SystemInfo reports restricted mode.
 */
package com.evtenia.ga.ui.admin.help;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.util.UIKeyValuePair;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AboutProductForm {
	
	public String getProductName()
	{
		return "GoAnywhere";
	}
	
	public String getProductVersion()
	{
			return ProductInformation.PRODUCT_VERSION.getFullVersion();
	}
	
	public String getVendorName()
	{
		return "Example Vendor";
	}
	
	public String getSalesEmail()
	{
		return "sales@vendor.example";
	}
	
	public String getSupportEmail()
	{
		return "support@vendor.example";
	}
	
	public String getWebSite()
	{
		return "https://www.vendor.example";
	}
	
	public String getInsidersWebSite()
	{
		return "https://insiders.vendor.example/";
	}
	
	public String[] getTeamMembers()
	{
		return ProductInformation.getTeamMembers();
	}
	
	public String getOSName()
	{
		return SystemInfo.OS_NAME;
	}
	
	public String getOSVersion()
	{
		return SystemInfo.OS_VERSION;
	}
	
	public String getJavaVersion()
	{
		return SystemInfo.JAVA_VERSION;
	}
	
	public String getJavaVendor()
	{
		return SystemInfo.JAVA_VENDOR;
	}
	
	public String getJavaHome()
	{
		return SystemInfo.JAVA_HOME;
	}
	
	public String getTomcatHome()
	{
		return SystemInfo.TOMCAT_HOME;
	}
	
	public String getGoAnywhereHome()
	{
		return SystemInfo.GOANYWHERE_HOME;
	}
	
	/**
	 * Builds one pair per key, in the key iteration order of the returned map, so the display
	 * order follows that map. An empty map gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<UIKeyValuePair> getSystemProperties()
	{
		Map<String,String> props=SystemAPI.getSystemProperties(AdminClientUIUtilities.getAdminUserSession());
			
		List<UIKeyValuePair> systemProperties=new ArrayList<UIKeyValuePair>();
		for (Iterator<String> it = props.keySet().iterator(); it.hasNext();)
		{
			String key=it.next();
			UIKeyValuePair pair=new UIKeyValuePair();
			pair.setKey(key);
			pair.setValue(props.get(key));
			systemProperties.add(pair);
		}
			
		return systemProperties;
	}
	
	/**
	 * Example: an init size of 268435456 bytes shows as 256, while anything under 1048576 bytes
	 * shows as 0.
	 */
	public long getHeapInit()
	{
		return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getInit() / 1048576L;
	}
	
	public long getHeapUsed()
	{
		return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed() / 1048576L;
	}
	
	public long getHeapCommitted()
	{
		return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getCommitted() / 1048576L;
	}
	
	/**
	 * MemoryUsage.getMax returns -1 when no maximum is defined. Dividing -1 by 1048576 truncates
	 * to 0, so the page shows 0 in that case; the same holds for the other max getters.
	 */
	public long getHeapMax()
	{
		return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax() / 1048576L;
	}
	
	public long getNonHeapInit()
	{
		return ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getInit() / 1048576L;
	}
	
	public long getNonHeapUsed()
	{
		return ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed() / 1048576L;
	}
	
	public long getNonHeapCommitted()
	{
		return ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getCommitted() / 1048576L;
	}
	
	public long getNonHeapMax()
	{
		return ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getMax() / 1048576L;
	}
	
	public int getActiveThreadCount()
	{
		return ManagementFactory.getThreadMXBean().getThreadCount();
	}
	
	public int getPeakThreadCount()
	{
		return ManagementFactory.getThreadMXBean().getPeakThreadCount();
	}
	
	/**
	 * Formats the current time in the configured timestamp format on every call, so the value
	 * shows when the page was rendered rather than a stored time.
	 */
	public String getLastUpdated()
	{
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date());
	}
	
	public boolean isFipsMode()
	{
		return SystemInfo.isFipsMode();
	}

	/**
	 * Uses the same test as isSystemPropertiesRendered, so the two sections are always shown or
	 * hidden together.
	 */
	public boolean isSystemInfoRendered()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isSystemPropertiesRendered()
	{
		return !SystemInfo.isRestrictedMode();
	}

	/**
	 * Scans every memory pool for the one named exactly "Metaspace"; if no pool has that name, the
	 * result stays 0. The three Metaspace getters below repeat this scan for the committed, init
	 * and max figures.
	 */
	public long getMetaspaceUsed()
	{
		long amt=0;
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) 
		{
			if ("Metaspace".equals(pool.getName()))
			{
				amt=pool.getUsage().getUsed() / 1048576L;
		    }
		}
		return amt;
	}
	
	public long getMetaspaceCommitted()
	{
		long amt=0;
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) 
		{
			if ("Metaspace".equals(pool.getName()))
			{
				amt=pool.getUsage().getCommitted() / 1048576L;
		    }
		}
		return amt;
	}

	public long getMetaspaceInit()
	{
		long amt=0;
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) 
		{
			if ("Metaspace".equals(pool.getName()))
			{
				amt=pool.getUsage().getInit() / 1048576L;
		    }
		}
		return amt;
	}
	
	public long getMetaspaceMax()
	{
		long amt=0;
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) 
		{
			if ("Metaspace".equals(pool.getName()))
			{
				amt=pool.getUsage().getMax() / 1048576L;
		    }
		}
		return amt;
	}

	public boolean isIBMJVM() {
		return SystemInfo.isIBMJVM();
	}
	
}

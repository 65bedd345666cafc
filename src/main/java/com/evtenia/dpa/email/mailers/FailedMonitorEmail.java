/*
 * Monitor email for the failed case. All variable handling is inherited, and this class only
 * supplies the FailedMonitor template.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.monitors.MonitorEmailInfo;

import java.io.File;

public class FailedMonitorEmail extends AbstractMonitorWorkerEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/FailedMonitor.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/FailedMonitor.xml");

	public FailedMonitorEmail(MonitorEmailInfo emailInfo)
	{
		super(emailInfo);
	}
	
	/**
	 * The userdata copy wins whenever it exists. Otherwise the proddata copy is used, and both
	 * paths are resolved once when the class loads.
	 */
	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}
}

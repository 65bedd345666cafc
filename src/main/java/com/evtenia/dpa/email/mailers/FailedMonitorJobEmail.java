/*
 * Email for a failed monitor job. The constructor wraps the job in a FailedJobEmailVariable, so
 * its failure addresses and exception reach the base class.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.projects.runtime.MonitorJob;

import java.io.File;

public class FailedMonitorJobEmail extends AbstractJobEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/FailedMonitorJob.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/FailedMonitorJob.xml");
		
	public FailedMonitorJobEmail(MonitorJob job)
	{
		super(new FailedJobEmailVariable(job));
	}

	/**
	 * The userdata template is preferred when present. Both File paths are static and are resolved
	 * once per class load.
	 */
	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}
}

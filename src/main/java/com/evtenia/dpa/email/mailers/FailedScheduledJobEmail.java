/*
 * Email for a failed scheduled job. The job is wrapped in a FailedJobEmailVariable, which gives
 * the base class its failure addresses and exception.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.projects.runtime.ScheduledJob;

import java.io.File;

public class FailedScheduledJobEmail extends AbstractJobEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/FailedScheduledJob.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/FailedScheduledJob.xml");
	
	public FailedScheduledJobEmail(ScheduledJob job)
	{
		super(new FailedJobEmailVariable(job));
	}

	/**
	 * The userdata template takes priority whenever the file exists. Otherwise the proddata
	 * default is returned.
	 */
	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}
}

/*
 * Form for a scheduled job's change history, keyed by the job's id under the SCHEDULE component
 * type and reached through the scheduleChangeHistory navigation rule.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class ScheduleChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm
{
	private static final long serialVersionUID = 3340425712200083325L;
	
	private ScheduledJobVO scheduledJob = null;
	
	public ScheduleChangeHistoryForm()
	{
		
	}
	
	public ScheduleChangeHistoryForm(ScheduledJobVO scheduledJob)
	{
		// The job is dereferenced at once, so a null job throws NullPointerException here.
		super(scheduledJob.getId(), ComponentType.SCHEDULE);
		
		this.scheduledJob = scheduledJob;
	}
	
	public ScheduledJobVO getScheduledJob()
	{
		return scheduledJob;
	}

	public void setScheduledJob(ScheduledJobVO scheduledJob)
	{
		this.scheduledJob = scheduledJob;
	}
	
	@Override
	public String getNavigationRule()
	{
		return "scheduleChangeHistory";
	}
}

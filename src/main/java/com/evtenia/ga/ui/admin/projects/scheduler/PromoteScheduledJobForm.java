/*
 * Backs a form that promotes a list of scheduled jobs to another server. The constructor pre-fills
 * the target server and user from the current user's promotion preferences, and the page sets the
 * other connection fields through the setters. promote() passes everything to the scheduler
 * actions, then writes the server and user back to those preferences so the next form opens with
 * them. A successful promotion goes to the scheduled job list; a failed one stays on this page.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.prefs.PromotionPreferences;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.action.scheduler.AdminClientSchedulerActions;

import java.io.Serializable;
import java.util.List;

import javax.faces.context.FacesContext;

public class PromoteScheduledJobForm implements Serializable
{
	private static final long serialVersionUID = 7917965325414940517L;

	private String targetServer = null;
	private String targetServerUser = null;
	private String targetServerPassword = null;
	private boolean replaceTargetScheduledJobs = false;
	private List<ScheduledJobVO> scheduledJobs = null;
	private PromotionPreferences preferences = null;
    private String targetDomain = null;
	
	public PromoteScheduledJobForm(List<ScheduledJobVO> scheduledJobs)
	{
		this.scheduledJobs = scheduledJobs;
		
		// The preferences object is kept in a field because promote() updates this same object
		// after the call.
		this.preferences = AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();
		
		String element = this.preferences.getServerElement();
		// Empty stored values are skipped, so the field stays null rather than holding an empty
		// string.
		if (!StringUtilities.isEmpty(element))
			this.targetServer = element;
		
		element = this.preferences.getUserElement();
		if (!StringUtilities.isEmpty(element))
			this.targetServerUser = element;
	}
	
	public String promote()
	{
		AdminClientResponse response = AdminClientSchedulerActions.promoteScheduledJob(scheduledJobs,
			                                                                       targetServer,
			                                                                       targetServerUser,
			                                                                       targetServerPassword,
			                                                                       replaceTargetScheduledJobs,
                                                                                   targetDomain);
		
		// These are saved whether or not the promotion succeeded; only the server and user are
		// remembered here, not the password, domain or replace flag.
		preferences.setServerElement(targetServer);
		preferences.setUserElement(targetServerUser);

		// Flash messages are kept only on success, so they survive the move to the job list; on
		// failure the null outcome redisplays this view.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(response.isSuccessful());
		return response.isSuccessful() ? "listScheduledJobs":null;
	}
	
	public String getTargetServer()
	{
		return targetServer;
	}

	public void setTargetServer(String targetServer)
	{
		this.targetServer = targetServer;
	}

	public String getTargetServerUser()
	{
		return targetServerUser;
	}

	public void setTargetServerUser(String targetServerUser)
	{
		this.targetServerUser = targetServerUser;
	}

	public String getTargetServerPassword()
	{
		return targetServerPassword;
	}

	public void setTargetServerPassword(String targetServerPassword)
	{
		this.targetServerPassword = targetServerPassword;
	}

	public boolean isReplaceTargetScheduledJobs()
	{
		return replaceTargetScheduledJobs;
	}

	public void setReplaceTargetScheduledJobs(boolean replaceTargetScheduledJobs)
	{
		this.replaceTargetScheduledJobs = replaceTargetScheduledJobs;
	}

	public List<ScheduledJobVO> getScheduledJobs()
	{
		return scheduledJobs;
	}

	public void setScheduledJobs(List<ScheduledJobVO> scheduledJobs)
	{
		this.scheduledJobs = scheduledJobs;
	}

    public String getTargetDomain() {
        return targetDomain;
    }

    public void setTargetDomain(String targetDomain) {
        this.targetDomain = targetDomain;
    }
}

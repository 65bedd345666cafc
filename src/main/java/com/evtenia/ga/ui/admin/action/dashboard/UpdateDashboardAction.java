/*
 * Saves edits to a dashboard: it first records the session user as the modifier, then hands the
 * dashboard's VO to DashboardAPI.updateDashboard.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDashboardAction extends AbstractAdminClientDashboardAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(UpdateDashboardAction.class);

	private DashboardUI dashboard = null ;
	
	public UpdateDashboardAction(DashboardUI dashboard) {
		super();
		this.dashboard = dashboard;
	}

	protected AdminClientResponse execute()	{	
		// Runs before and outside the try block, so the stamp stays on the dashboard even when the
		// update fails, and an exception here is not caught below.
		dashboard.setModifiedBy(this.userSession.getUserName());
		try {
			DashboardAPI.updateDashboard(userSession, dashboard.getVo());			
			this.response.setSuccessful(true);
		}
		catch(Throwable e)
		{
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();				
		}
		return this.response;
	}
}

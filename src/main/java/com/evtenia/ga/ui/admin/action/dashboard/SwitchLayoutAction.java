/*
 * Changes a dashboard's layout to the requested DashboardLayoutType through
 * DashboardAPI.switchLayout, and flags the shared response as successful when that call completes
 * without throwing.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.data.db.dashboard.DashboardLayoutType;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchLayoutAction extends AbstractAdminClientDashboardAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(SwitchLayoutAction.class);

	private DashboardUI dashboard;
	/**
	 * Passed on as given, since this class never compares it with the current layout, so asking
	 * for the layout already in use still calls the API.
	 */
	private DashboardLayoutType desiredLayout ;
	
	public SwitchLayoutAction(final DashboardUI dashboard, final DashboardLayoutType desiredLayout) {
		super();
		this.dashboard = dashboard;
		this.desiredLayout = desiredLayout;
	}
	
	protected AdminClientResponse execute()	{	
		try {
			DashboardAPI.switchLayout(userSession, dashboard.getVo(), desiredLayout);			
			response.setSuccessful(true);			
		}
		catch(Throwable e)
		{
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		}
		return this.response;
	}
}

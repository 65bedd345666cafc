/*
 * Removes one gadget from a dashboard by passing the dashboard's VO and the gadget id to
 * DashboardAPI.removeGadget, and marks the shared response successful once that call returns.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteGadgetAction extends AbstractAdminClientDashboardAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(DeleteGadgetAction.class);

	private DashboardUI dashboard = null;
	private int gadgetId = 0 ;
	
	public DeleteGadgetAction(DashboardUI dashboard, int gadgetId) {
		super();
		this.dashboard = dashboard;
		this.gadgetId = gadgetId;
	}
	
	protected AdminClientResponse execute()	{	
		try {
			// Any Throwable from the removal skips the success flag, is logged, and triggers
			// handleUnexpectedError; the response is returned either way.
			DashboardAPI.removeGadget(userSession, dashboard.getVo(), gadgetId);			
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

/*
 * Reloads one dashboard by its id through DashboardAPI and wraps the result in a new DashboardUI
 * built with the currently selected domains, then returns it in a
 * GetDashboardDetailsActionResponse.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.data.db.dashboard.DashboardVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDashboardDetailsAction extends AbstractAdminClientDashboardAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(GetDashboardDetailsAction.class);

	private DashboardUI dashboard = null ;
	
	public GetDashboardDetailsAction(DashboardUI dashboard) {
		super();
		this.dashboard = dashboard;
	}
	
	protected AdminClientResponse execute()	{	
		try {
			DashboardVO dashboardVO = DashboardAPI.getDashboardDetails(userSession, dashboard.getDashboardId());			
			// The wrapper is stored through a cast of response, which works only if loadResponse
			// below created it; any other response type throws ClassCastException.
			DashboardUI dashboardUI = new DashboardUI(dashboardVO, AdminClientUIUtilities.getSelectedDomains());
			
			((GetDashboardDetailsActionResponse)response).setDashboard(dashboardUI);		
			
			this.response.setSuccessful(true);
		}
		catch(DAOException e)
		{
			// Only DAOException is handled here; a runtime exception from the lookup or the
			// DashboardUI constructor leaves execute.
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();				
		}
		return this.response;
	}
	
	public void loadResponse( ) {
		this.response = new GetDashboardDetailsActionResponse();
	}	
}

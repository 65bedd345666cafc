/*
 * Lists the session user's dashboards, wraps each DashboardVO in a DashboardUI that uses the
 * selected domains, and returns them in the GetDashboardsActionResponse that loadResponse
 * installs.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.data.db.dashboard.DashboardVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDashboardsAction extends AbstractAdminClientDashboardAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(GetDashboardsAction.class);
	
	protected AdminClientResponse execute()	{	
		try {
			List<DashboardUI> viewsList = new ArrayList<>( );
			List<DashboardVO> userViews = DashboardAPI.getDashboards(userSession);
			// The domain list is read once before the loop, so every wrapper receives the same
			// list.
			List selectedDomains = AdminClientUIUtilities.getSelectedDomains();
		
			// An empty result from DashboardAPI still produces an empty list and a successful
			// response.
			for(DashboardVO uve : userViews) {
				viewsList.add(new DashboardUI(uve, selectedDomains));	
			}
			((GetDashboardsActionResponse)this.response).setDashboards(viewsList);			
			// Only Exception is caught, so an Error thrown above is not handled here.
			this.response.setSuccessful(true);
		}
		catch(Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		}		
		return this.response;
	}
	
	public void loadResponse( ) {
		this.response = new GetDashboardsActionResponse();
	}	
}

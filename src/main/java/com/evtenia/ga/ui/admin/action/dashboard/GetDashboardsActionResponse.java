/*
 * Holds the DashboardUI wrappers produced by GetDashboardsAction; the field is null until
 * setDashboards runs, and an empty list means the API returned no dashboards.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import java.util.List;

public class GetDashboardsActionResponse extends AdminClientResponse {
	private List<DashboardUI> dashboards = null;
	
	public List<DashboardUI> getDashboards() {
		return dashboards;
	}
	
	public void setDashboards(List<DashboardUI> dashboards) {
		this.dashboards = dashboards;
	}
}

/*
 * Carries the DashboardUI built by GetDashboardDetailsAction back to the caller; the field is null
 * until setDashboard runs.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

public class GetDashboardDetailsActionResponse extends AdminClientResponse {
	private DashboardUI dashboard = null;
	
	public DashboardUI getDashboard() {
		return dashboard;
	}
	
	public void setDashboard(DashboardUI dashboard) {
		this.dashboard = dashboard;
	}
}

/*
 * Deletes a dashboard through DashboardAPI and confirms with a message naming it.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteDashboardAction extends AbstractAdminClientDashboardAction
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(DeleteDashboardAction.class);

	private DashboardUI dashboard = null;

	public DeleteDashboardAction(DashboardUI dashboard)
	{
		this.dashboard = dashboard;
	}

	@Override
	protected AdminClientResponse execute()
	{
		try
		{
			DashboardAPI.deleteDashboard(userSession, dashboard.getVo());
			// MessageFormat fills the bundle text's placeholder with the dashboard name taken from
			// the UI object.
			UIUtilities.addInfo(MessageFormat.format(getBundleString("manage.info.dashboardDeleted"), dashboard.getName()));

			response.setSuccessful(true);
		}
		catch(Throwable e)
		{
			// Any Throwable, errors included, is logged and reported generically, and
			// setSuccessful(true) is never reached, so the caller can tell the delete failed.
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		}
		return response;
	}
}

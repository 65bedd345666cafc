/*
 * Creates and stores a new dashboard for the current user with a single full-width layout, then
 * shows a confirmation message.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.data.db.dashboard.DashboardLayoutType;
import com.evtenia.ga.data.db.dashboard.DashboardVO;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDashboardAction extends AbstractAdminClientDashboardAction
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(AddDashboardAction.class);

	private String name = null;
	private boolean shareWithEveryone = false;

	public AddDashboardAction(String name, boolean shareWithEveryone)
	{
		this.name = name;
		this.shareWithEveryone = shareWithEveryone;
	}

	@Override
	protected AdminClientResponse execute()
	{
		// One timestamp serves both creation and modification, so the two fields start out equal.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		DashboardVO dashboard = new DashboardVO();
		dashboard.setName(name);
		dashboard.setShared(shareWithEveryone);
		dashboard.setLayout(DashboardLayoutType.ONE_FULL);
		// The user name and user ID come from the session that the AbstractAdminClientAction
		// constructor loaded.
		dashboard.setCreatedBy(userSession.getUserName());
		dashboard.setCreatedOn(now);
		dashboard.setModifiedBy(userSession.getUserName());
		dashboard.setModifiedOn(now);
		try
		{
			DashboardAPI.insertDashboard(userSession, dashboard, userSession.getUserId());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("manage.info.dashboardAdded"), dashboard.getName()));
			response.setSuccessful(true);
		}
		catch(Throwable e)
		{
			// Any failure, errors included, is logged and reported with the general
			// unexpected-error message, and setSuccessful(true) is never reached, so the caller
			// gets the response in its initial state.
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		}
		return response;
	}
}

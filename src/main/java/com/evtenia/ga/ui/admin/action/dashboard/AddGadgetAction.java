/*
 * Appends a new gadget of the requested type to the end of the dashboard's first column and stores
 * it through DashboardAPI.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.core.dashboard.GadgetCountExceededException;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.GadgetVO;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardColumnGadgetUI;
import com.evtenia.ga.ui.admin.dashboard.DashboardColumnUI;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;
import com.evtenia.ga.ui.admin.dashboard.DashboardUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddGadgetAction extends AbstractAdminClientDashboardAction
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(AddGadgetAction.class);

	private DashboardUI dashboard = null;
	private String type = null;

	public AddGadgetAction(DashboardUI dashboard, String type)
	{
		this.dashboard = dashboard;
		this.type = type;
	}

	@Override
	protected AdminClientResponse execute()
	{
		GadgetType gadget_type = null;
		try
		{
			// A parse failure is logged and reported as an unexpected error.
			gadget_type = GadgetType.parse(type);
		}
		catch(Throwable e)
		{
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		}
		// The new gadget always goes into the first column, so a dashboard with no columns makes
		// get(0) throw.
		DashboardColumnUI column = dashboard.getColumns().get(0);
		int count = 0;
		for(DashboardColumnGadgetUI gadget : column.getGadgets())
		{
			// count ends as the last gadget's index plus one: indexes 0, 1, 2 give 3, and an empty
			// column gives 0, which is the position passed to insertGadget.
			count = gadget.getGadgetIndex() + 1;
		}

		try
		{
			GadgetVO gadget_vo = DashboardUtilities.createGadget(gadget_type, userSession.getUserName());
			DashboardAPI.insertGadget(userSession, dashboard.getDashboardId(), 0, count, gadget_vo);
			response.setSuccessful(true);
		}
		catch(GadgetCountExceededException e)
		{
			// Hitting the gadget limit shows the dashboard bundle's own message instead of the
			// generic error.
			UIUtilities.addError(getBundleString("error.gadgetcount"));
		}
		catch(Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		}
		return response;
	}
}

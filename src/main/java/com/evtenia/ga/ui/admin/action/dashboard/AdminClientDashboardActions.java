/*
 * Static entry points the UI calls for each dashboard operation. Each method builds a new action,
 * whose base constructor fetches the current admin user session and a fresh response. It then runs
 * execute synchronously and returns that response, so no action object or state outlives the call.
 * Calling the protected execute directly works because the actions sit in this package.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.data.db.dashboard.DashboardLayoutType;
import com.evtenia.ga.data.db.dashboard.GadgetVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import org.primefaces.model.DashboardModel;

public class AdminClientDashboardActions
{
	public static GetDashboardsActionResponse getDashboards()
	{
		// The cast holds only if this action's loaded response is a GetDashboardsActionResponse;
		// the same rule applies to the two getters below with their own response types.
		return (GetDashboardsActionResponse) new GetDashboardsAction().execute();
	}

	public static GetDashboardDetailsActionResponse getDashboard(DashboardUI dashboard)
	{
		return (GetDashboardDetailsActionResponse) new GetDashboardDetailsAction(dashboard).execute();
	}

	public static GetGadgetDetailsActionResponse getGadget(int gadgetId)
	{
		return (GetGadgetDetailsActionResponse) new GetGadgetDetailsAction(gadgetId).execute();
	}

	public static AdminClientResponse deleteColumn(DashboardModel model, DashboardUI dashboard, int columnNumber)
	{
		// columnNumber is one-based here: the action removes index columnNumber - 1 from both the
		// UI columns and the model, moving that column's gadgets into the first column.
		return new DeleteColumnAction(model, dashboard, columnNumber).execute();
	}

	public static AdminClientResponse addColumn(DashboardModel model, DashboardUI dashboard, int columnNumber)
	{
		return new AddColumnAction(model, dashboard, columnNumber).execute();
	}

	public static AdminClientResponse updateGadget(GadgetVO gadgetVO)
	{
		return new UpdateGadgetAction(gadgetVO).execute();
	}

	public static AdminClientResponse moveGadget(DashboardUI dashboard, int fromColumn, int fromIndex, int toColumn, int toIndex)
	{
		return new MoveGadgetAction(dashboard, fromColumn, fromIndex, toColumn, toIndex).execute();
	}

	public static AdminClientResponse deleteGadget(DashboardUI dashboard, int gadgetId)
	{
		return new DeleteGadgetAction(dashboard, gadgetId).execute();
	}

	public static AdminClientResponse switchLayout(DashboardUI dashboard, DashboardLayoutType layout)
	{
		return new SwitchLayoutAction(dashboard, layout).execute();
	}

	public static AdminClientResponse addGadget(DashboardUI dashboard, String type)
	{
		return new AddGadgetAction(dashboard, type).execute();
	}

	public static AdminClientResponse addDashboard(String name, boolean shareWithEveryone)
	{
		return new AddDashboardAction(name, shareWithEveryone).execute();
	}

	public static AdminClientResponse updateDashboard(DashboardUI dashboard)
	{
		return new UpdateDashboardAction(dashboard).execute();
	}

	public static AdminClientResponse deleteDashboard(DashboardUI dashboard)
	{
		return new DeleteDashboardAction(dashboard).execute();
	}
}

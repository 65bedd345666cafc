/*
 * Backs a page for listing, adding, editing and deleting dashboards. The table model is loaded
 * lazily through getDashboards and cached. Each action that goes through calls refresh, which
 * drops the cache and clears the selection and the add form so the next render reloads the list.
 * rowClicked sets selectedDashboard, and the permission checks and the edit and delete actions all
 * work on that selection. Action methods return null so JSF stays on the same view.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.dashboard.AdminClientDashboardActions;
import com.evtenia.ga.ui.admin.action.dashboard.GetDashboardDetailsActionResponse;
import com.evtenia.ga.ui.admin.action.dashboard.GetDashboardsActionResponse;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageDashboardsForm
	implements Serializable
{
	//=======================================================================
	// Class Variables
    private static final long serialVersionUID = -3437680336332837577L;
	private static Logger LOGGER = LoggerFactory.getLogger(ManageDashboardsForm.class);

	//=======================================================================
	//Member Variables
	private DashboardsDataModel dashboards = null;
	private DashboardUI selectedDashboard = null;
	private String dashboardName = null;
	private boolean sharedWithEveryone = false;

	//=======================================================================
	//Getters/Setters
	public DashboardsDataModel getDashboards()
	{
		// A null value means the list was never loaded or was cleared by refresh, so the next read
		// loads it from the server.
		if(dashboards == null)
		{
			loadDashboards();
		}

		return dashboards;
	}

	public void setDashboards(DashboardsDataModel dashboards)
	{
		this.dashboards = dashboards;
	}

	private void loadDashboards()
	{
		GetDashboardsActionResponse response = AdminClientDashboardActions.getDashboards();

		if(response.isSuccessful())
		{
			dashboards = new DashboardsDataModel(response.getDashboards());
		}
		else
		{
			// A failed fetch yields an empty table instead of null, so the lazy check does not
			// retry until refresh clears it again.
			dashboards = new DashboardsDataModel(new ArrayList<>());
		}
	}

	public String getDashboardName()
	{
		return dashboardName;
	}

	public void setDashboardName(String dashboardName)
	{
		this.dashboardName = dashboardName;
	}

	public boolean isSharedWithEveryone()
	{
		return sharedWithEveryone;
	}

	public void setSharedWithEveryone(boolean sharedWithEveryone)
	{
		this.sharedWithEveryone = sharedWithEveryone;
	}

	public DashboardUI getSelectedDashboard()
	{
		return selectedDashboard;
	}

	public void setSelectedDashboard(DashboardUI selectedDashboard)
	{
		this.selectedDashboard = selectedDashboard;
	}

	//=======================================================================
	//Member Methods
	public void rowClicked(ActionEvent event)
	{
		selectedDashboard = (DashboardUI)TableUtilities.getSelectedRowObject(event);
	}

	public String addDashboard()
	{
		// The result of the add is not checked; the form is cleared and the list reloaded either
		// way.
		AdminClientDashboardActions.addDashboard(dashboardName,sharedWithEveryone);
		refresh();
		return(null);
	}

	public String editDashboard()
	{
		// Make sure we are allowed to edit this dashboard
		if (!isEditDashboardAllowed())
		{
		    // The permission check also fails when nothing is selected, so updateDashboard is only
		    // reached with a selection.
		    UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
		    return(null);
		}

		AdminClientDashboardActions.updateDashboard(selectedDashboard);
		refresh();
		return(null);
	}

	public String deleteDashboard()
	{
		// Make sure we are allowed to delete this dashboard
		if (!isDeleteDashboardAllowed())
		{
		    UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
		    return(null);
		}

		// Users should not be able to delete 'personal' dashboards.
		if (!selectedDashboard.isPersonal())
		{
			// The full dashboard is fetched first and that copy is deleted. If the fetch fails,
			// nothing is deleted and the cached list is kept.
			GetDashboardDetailsActionResponse response = AdminClientDashboardActions.getDashboard(selectedDashboard);

			if(response.isSuccessful())
			{
				AdminClientDashboardActions.deleteDashboard(response.getDashboard());
				refresh();
			}
		}
		else
		{
		    // Personal dashboards are refused with a localized message from the ManageDashboards
		    // bundle.
		    UIUtilities.addError(getBundleString("error.deleteProhibited"));
		}

		return(null);
	}

	private void refresh()
	{
		// Clearing dashboards makes getDashboards reload, and resetting the name and sharing flag
		// empties the add form.
		selectedDashboard = null;
		dashboards = null;
		dashboardName = null;
		sharedWithEveryone = false;
	}

	//=======================================================================
	//Permissions
	public boolean isShareDashboardAddAllowed()
	{
		return(AdminClientUIUtilities.doesUserHaveAction(IAMAction.DASHBOARDS_SHARE));
	}

	public boolean isShareDashboardEditAllowed()
	{
		if(selectedDashboard != null)
		{
			// Sharing can never be changed on a personal dashboard, whatever rights the user
			// holds.
			return(!selectedDashboard.isPersonal() && AdminClientUIUtilities.doesUserHaveAction(IAMAction.DASHBOARDS_SHARE));
		}

		return(false);
	}

	public boolean isEditDashboardAllowed()
	{
		if(selectedDashboard != null)
		{
			// Shared dashboards require DASHBOARDS_SHARE, while unshared ones return true with no
			// permission check.
			return(selectedDashboard.isShared() ? AdminClientUIUtilities.doesUserHaveAction(IAMAction.DASHBOARDS_SHARE) && selectedDashboard.isShared() : true);

		}

		return(false);
	}

	public boolean isDeleteDashboardAllowed()
	{
		if(selectedDashboard != null)
		{
			// This follows the same rule as editing: DASHBOARDS_SHARE matters only when the
			// selected dashboard is shared.
			return(selectedDashboard.isShared() ? AdminClientUIUtilities.doesUserHaveAction(IAMAction.DASHBOARDS_SHARE) && selectedDashboard.isShared() : true);
		}

		return(false);
	}

	//=======================================================================
	//Utilities
	private static String getBundleString(String name)
	{
		return(ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.ManageDashboards",AdminClientUIUtilities.getCurrentLanguage()).getString(name));
	}
}

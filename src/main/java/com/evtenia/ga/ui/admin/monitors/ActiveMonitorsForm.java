/*
 * Backs the active monitors page. It keeps a MonitorDataModel that is rebuilt for the selected
 * system on load, refresh, auto-refresh ticks and filter changes, and each rebuild stamps
 * lastRefreshed. The auto-refresh flag and the page sizes come from the user's
 * ActiveMonitorsPreferences. Only the auto-refresh flag is written back, and only when
 * autoRefreshChanged runs. The system filter list is built once from the active systems, with an
 * "All Systems" entry first.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ActiveMonitorsPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;

public class ActiveMonitorsForm implements Serializable {
	private static final long serialVersionUID = -1699581488732906911L;

	/**
	 * Null until the first getDataModel call; each reload replaces it with a new model.
	 */
	private MonitorDataModel dataModel = null;
	private DataTable dataTable = null;

	// persisted through preferences.setAutoRefreshElement(autoRefresh)
	private boolean autoRefresh = false;
	private ActiveMonitorsPreferences preferences = null;
	// no need to persist ... this is just a lastRefreshed timestamp for the gui
	private long lastRefreshed = 0;

	// used for filtering the active monitors
	private String selectedSystemName = null;
	private List<SelectItem> availableSystems = null;

	public ActiveMonitorsForm() {
		// Preferences are read once here; the auto-refresh flag starts from the saved value.
		this.preferences = AdminClientUIUtilities.getUserPreferences().getActiveMonitorsPreferences();

		this.autoRefresh = this.preferences.getAutoRefreshElement();
		this.lastRefreshed = System.currentTimeMillis();
	}

	public MonitorDataModel getDataModel() {
		if (this.dataModel == null) {
			loadActiveMonitors();
		}
		return dataModel;
	}

	public void setDataModel(MonitorDataModel dataModel) {
		this.dataModel = dataModel;
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	// load/refresh active monitors
	public void loadActiveMonitors() {
		// Passes the current filter, which is the empty string when "All Systems" is selected, so
		// a new model reflects the filter immediately.
		this.dataModel = new MonitorDataModel(this.selectedSystemName, true);
		this.lastRefreshed = System.currentTimeMillis();
	}

	public String getPageSizes() {
		return this.preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getCurrentPageSize() {
		return this.preferences.getPageSizeElement();
	}

	public String refresh() {
		loadActiveMonitors();

		return null;
	}

	public long getLastRefreshed() {
		return lastRefreshed;
	}

	public String getSelectedSystemName() {
		return selectedSystemName;
	}

	public void setSelectedSystemName(String selectedSystemName) {
		this.selectedSystemName = selectedSystemName;
	}

	public boolean isClusterModeEnabled() {
		return SystemInfo.isClusterEnabled();
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void autoRefresh(final ActionEvent event) {
		// just force a refresh of active monitors regardless of auto-refresh checkbox state.
		loadActiveMonitors();
	}

	public void filterChanged() {
		loadActiveMonitors();
	}

	public void autoRefreshChanged(final ActionEvent event) {
		// persist autoRefresh
		this.preferences.setAutoRefreshElement(this.autoRefresh);
	}

	public List<SelectItem> getAvailableSystems() {
		// Built once per form instance, so systems that become active later appear only in a new
		// form.
		if (this.availableSystems == null) {
			this.availableSystems = new ArrayList<SelectItem>();

			List<ActiveSystemVO> activeSystems = new ArrayList<ActiveSystemVO>();
			try {
				activeSystems = SystemAPI.getActiveSystems(AdminClientUIUtilities.getAdminUserSession(), false);
			} catch (NoDataFoundException e) {
			} catch (DAOException e) {
				UIUtilities.addError(e);
			}

			// The empty value is what selectedSystemName receives when the user picks "All
			// Systems".
			SelectItem defaultItem = new SelectItem("", "All Systems");
			this.availableSystems.add(defaultItem);

			// Guards against both a null and an empty result.
			if (activeSystems != null && activeSystems.size() > 0) {
				for (ActiveSystemVO activeSystem : activeSystems) {
					SelectItem item = new SelectItem(activeSystem.getName(), activeSystem.getName());
					this.availableSystems.add(item);
				}
			}
		}

		return this.availableSystems;
	}
}

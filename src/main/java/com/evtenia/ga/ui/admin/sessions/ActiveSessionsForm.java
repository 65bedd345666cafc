/*
 * Backs an admin page that lists active sessions, optionally across cluster members, and lets the
 * user filter them, choose visible columns, terminate a session or open its log. The constructor
 * reads the request parameters "c" (comma-separated interface codes) and "s" (a system name) as
 * default filter selections. On the first render, preRender builds the filters from those defaults
 * and then loads the sessions. getSessions reloads the list whenever sessions is null, which
 * search and terminateSession arrange by clearing it. Column choices and page size are read from
 * and written to the preferences object held in prefs.
 */
package com.evtenia.ga.ui.admin.sessions;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ActiveSessionsPreferences;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.jgroups.Address;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveSessionsForm
    implements FilterSearchForm, BaseNavigationForm, Serializable 
{
	private static final long serialVersionUID = -5616327319223352073L;
	
	private static Logger LOGGER = LoggerFactory.getLogger(ActiveSessionsForm.class);
	
	/**
	 * Filter names used both when creating the checkbox filters and when dispatching on the
	 * selected filters in loadSessions; FILTER_SYSTEM also serves as the key of the system column.
	 */
	private static final String FILTER_INTERFACE = "interface";
	private static final String FILTER_SYSTEM = "system";
	
	/**
	 * Set only from the "s" request parameter; in cluster mode it preselects the system option
	 * with a case-insensitively equal name.
	 */
	private String defaultSystemNameFilter = null;
	/**
	 * Interface codes from the "c" parameter, matched case-insensitively against option values in
	 * loadFilters; codes with no matching option are ignored.
	 */
	private List<String> defaultServicesFilter = null;
	private DataTable activeSessionsDataTable = null;
	/**
	 * Result of loadSessions; null means getSessions must reload it.
	 */
	private List<ActiveSession> sessions = null;
	private ActiveSession selectedSession = null;
	/**
	 * Column keys currently shown, as read from prefs; renderColumn and isSystemColumnRendered
	 * test against it.
	 */
	private List<String> columns = null;
	/**
	 * Model for the column picker, rebuilt by getColumnsModel whenever it is null.
	 */
	private DualListModel<SelectItem> columnsModel = null;
	private ActiveSessionsPreferences prefs;
	private FilterForm filterForm = null;
	private UserFilterVO filterVO = null;
	private CheckboxFilter interfaceFilter = null;
	private CheckboxFilter activeSystemFilter = null;
	/**
	 * Guards the one-time setup in preRender for this form instance.
	 */
	private boolean initalized;

	/**
	 * Needs a current FacesContext, so it can only be built during a JSF request. For example
	 * c=1,4 gives defaultServicesFilter [1, 4], and since StringTokenizer skips empty tokens,
	 * c=1,,4 gives the same list.
	 */
	public ActiveSessionsForm() {
		defaultServicesFilter = new ArrayList<String>(10);
		String cluster = FacesContext.getCurrentInstance().
			getExternalContext().getRequestParameterMap().get("c");			
		if(!StringUtilities.isEmpty(cluster)) {
			StringTokenizer tk = new StringTokenizer(cluster,",");
			while(tk.hasMoreTokens())
				defaultServicesFilter.add(tk.nextToken());
		}
		
		String systemName = FacesContext.getCurrentInstance().
			getExternalContext().getRequestParameterMap().get("s");			
		if(!StringUtilities.isEmpty(systemName)) {		 
			defaultSystemNameFilter = systemName;
		}		
	}
	
	/**
	 * The first call loads prefs and columns, clears the table state, builds the filters and then
	 * loads sessions; loadFilters must come before loadSessions, which iterates the selected
	 * filters of filterForm. Later calls only clear cached row state and refresh the saved filter
	 * names.
	 */
	public void preRender() {
		if(!initalized) {
			prefs = AdminClientUIUtilities.getUserPreferences().getActiveSessionsPreferences();
			columns = prefs.getColumnsElementAsList();
			UIUtilities.clearTableState(activeSessionsDataTable);						
			loadFilters();
			loadSessions();
			this.initalized = true;
		} else {
			UIUtilities.clearCachedTableStateRows();
			UserFilterUtilities.setSavedFilterNames(filterForm);
		}
	}
	
	/**
	 * The interface option values are the same codes returned by getAllServices, so the two lists
	 * must change together.
	 */
	private void loadFilters() {
		this.filterForm = new FilterForm(this, ":activeSessionsForm", AdminClientUIUtilities.getCurrentLanguage());
		this.filterForm.setPageId(FilterPageType.ACTIVE_SESSIONS.getCode());
		this.interfaceFilter = CheckboxFilter.create(this.filterForm, getBundleString("label.interface"), FILTER_INTERFACE, true, FILTER_INTERFACE);								
		this.interfaceFilter.addOption(getBundleString("label.ghttps"), String.valueOf(1));		
		this.interfaceFilter.addOption(getBundleString("label.gftp"), String.valueOf(2));		
		this.interfaceFilter.addOption(getBundleString("label.gftps"), String.valueOf(4));
		this.interfaceFilter.addOption(getBundleString("label.gsftp"), String.valueOf(8));
		this.interfaceFilter.addOption(getBundleString("label.as2"),String.valueOf(16));
		this.interfaceFilter.addOption(getBundleString("label.as4"),String.valueOf(256));
		this.interfaceFilter.addOption(getBundleString("label.pesit"),String.valueOf(512));
		this.interfaceFilter.addOption(getBundleString("label.gofast"), String.valueOf(32));		
		this.interfaceFilter.addOption(getBundleString("label.agent"),String.valueOf(64));
		this.interfaceFilter.addOption(getBundleString("label.admin"), String.valueOf(128));				
		// Starts from an empty selection, then adds the first option matching each code from the
		// "c" parameter; a code given twice adds its option twice.
		this.interfaceFilter.setSelectedOptions(new ArrayList<FilterOption>());
		for(String code : defaultServicesFilter) {
			for(FilterOption option : this.interfaceFilter.getOptions()) {
				if(option.getValue().toString().equalsIgnoreCase(code)) {
					this.interfaceFilter.getSelectedOptions().add(option);
					break;					
				}
			}
		}
		
		// The system filter is created only in cluster mode; otherwise activeSystemFilter stays
		// null.
		if(SystemInfo.isClusterEnabled()) {
			try {
				List<ActiveSystemVO> systems = 
					SystemAPI.getActiveSystems(AdminClientUIUtilities.getAdminUserSession(),false);
									
				this.activeSystemFilter = CheckboxFilter.create(this.filterForm, getBundleString("label.system"), FILTER_SYSTEM, false,
					FILTER_SYSTEM);
				for (ActiveSystemVO db : systems)
					this.activeSystemFilter.addOption(db.getName(),db.getName());
				
				this.activeSystemFilter.setSelectedOptions(new ArrayList<FilterOption>());

				// The system filter is put among the selected filters only when an "s" parameter
				// was given; if the name matches no option it is added with an empty selection,
				// and loadSessions then keeps querying the local system.
				if(StringUtilities.isNotEmpty(defaultSystemNameFilter)) {
					for(FilterOption option : this.activeSystemFilter.getOptions()) {
						if(option.getValue().toString().equalsIgnoreCase(defaultSystemNameFilter)) {
							this.activeSystemFilter.getSelectedOptions().add(option);
							break;					
						}
					}
				
					this.filterForm.addSelectedFilter(this.activeSystemFilter);
				}
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(),e);
			}	
		} 
		
		UserFilterUtilities.setSavedFilterNames(filterForm);
	}
	
	public List<ActiveSession> getSessions() {
		if(sessions == null)
			loadSessions();
		return sessions;
	}
	
	/**
	 * The terminate action shows only for sessions whose service is not admin and only when the
	 * user holds the delete action.
	 */
	public boolean renderTerminate(ActiveSession s) {	
		if(!ServicePermission.isAdmin(s.getServiceCode()) && 
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.ACTIVESESSIONS_DELETE))
			return true;
		return false;
	}
	
	/**
	 * The log link is hidden for agent and admin sessions and needs the view action.
	 */
	public boolean renderSessionLog(ActiveSession s) {	
		if(!(ServicePermission.isAgent(s.getServiceCode()) || ServicePermission.isAdmin(s.getServiceCode())) && 
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.ACTIVESESSIONS_VIEW))
			return true;
		return false;
	}
	
	/**
	 * Starts from all service codes and a single local target, narrows each by its selected
	 * filter, then queries every target in turn and concatenates the results. For example, with
	 * interface options 2 and 8 and systems A and B checked, getActiveSessions is called twice
	 * with codes [2, 8], once per system address.
	 */
	private void loadSessions() {		
		sessions = new ArrayList<ActiveSession>();			
		List<String> aux = getAllServices();
		List<String> names = new ArrayList<String>();
		// a null name queries the local system
		names.add(null);
		
		// A selected filter with no checked options keeps its default, so checking nothing means
		// every service code or only the local system.
		for(BaseFilter filter : this.filterForm.getSelectedFilters()) {
			switch(filter.getFilterName()) {
				case FILTER_INTERFACE:
					if(this.interfaceFilter.getSelectedOptions() != null && 
						this.interfaceFilter.getSelectedOptions().size() > 0) {
						aux = new ArrayList<String>();
						for(FilterOption option : this.interfaceFilter.getSelectedOptions())
							aux.add(option.getValue().toString());
					}
					break;
				case FILTER_SYSTEM:
					if(this.activeSystemFilter.getSelectedOptions() != null && 
						this.activeSystemFilter.getSelectedOptions().size() > 0) {
						names = new ArrayList<String>();
						for(FilterOption option : this.activeSystemFilter.getSelectedOptions())
							names.add(option.getValue().toString());
					}
					break;
			}
		}

		for(String name : names) {
			Address dest = null;
						
			// Each target is queried on its own; a failure such as an unknown system name adds a
			// UI error and is logged, and the remaining targets are still queried.
			try {
				if(StringUtilities.isNotEmpty(name))
					dest = getSelectedSystemAddress(name);
				 	
				sessions.addAll(SessionUtilities.getActiveSessions(aux, dest));
			} catch (Exception e) {
				UIUtilities.addError(e.getMessage());
				LOGGER.error(e.getMessage(),e);
			}
		}
	}

	/**
	 * Same codes in the same order as the interface filter options; used when no interface option
	 * is checked.
	 */
	private List<String> getAllServices() {
		List<String> services = new ArrayList<String>();
		services.add(String.valueOf(1));
		services.add(String.valueOf(2));
		services.add(String.valueOf(4));
		services.add(String.valueOf(8));
		services.add(String.valueOf(16));
		services.add(String.valueOf(256));
		services.add(String.valueOf(512));
		services.add(String.valueOf(32));
		services.add(String.valueOf(64));
		services.add(String.valueOf(128));
		return services;
	}

	/**
	 * Compares the name case-insensitively with the string form of each cluster member address and
	 * returns the first match; a null member list or no match throws an Exception carrying the
	 * localized system-not-found message, which loadSessions shows.
	 */
	private Address getSelectedSystemAddress(String name) throws Exception {
		Address dest = null;
		List<Address> allSystemAddresses = ClusterManager.getInstance().getMembers();
		if(allSystemAddresses != null) {
			for (Address aux : allSystemAddresses) {
				if (name.equalsIgnoreCase(aux.toString())) {
					dest = aux;
					break;
				}
			}
		}
		if (dest == null) {
			String message = MessageFormat.format(ClusterManagerMessages
				.getSystemString("error.systemNotFound"), name);
			throw new Exception(message);
		}
		return dest;
	}
			
	/**
	 * Discards picker edits so the next getColumnsModel call rebuilds from prefs.
	 */
	public void resetColumns() {
		this.columnsModel = null;
	}
	
	/**
	 * An empty target list is rejected with an error and the current columns are kept; otherwise
	 * the target values, in picker order, become both the live columns and the saved preference,
	 * and the model is dropped so it is rebuilt.
	 */
	public void adjustColumns() {		
		if(this.columnsModel.getTarget().size() < 1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns",
				AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}
		
		List<String> cols = new ArrayList<String>(this.columnsModel.getTarget().size());
			
		if (this.columnsModel.getTarget() != null) {
			for (SelectItem item : this.columnsModel.getTarget())
				cols.add(item.getValue().toString());
			this.columns = cols;
			this.prefs.setColumnsElementFromList(cols);
			this.columnsModel = null;
		}
	}
	
	/**
	 * Resets prefs to the default columns and rereads them, so columns matches what prefs now
	 * holds.
	 */
	public void defaultColumns() {
		this.prefs.setColumnsAsDefault();
		this.columnsModel = null;
		this.columns = this.prefs.getColumnsElementAsList();
	}
		
	/**
	 * Splits getColumnsList into selected and available by whether the item value is among the
	 * saved column keys; both sides follow the order of getColumnsList, not the saved order.
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		if (this.columnsModel == null) {
			List<SelectItem> available = new ArrayList<SelectItem>();
			List<SelectItem> selected = new ArrayList<SelectItem>();
			List<SelectItem> all = getColumnsList();
			List<String> current = this.prefs.getColumnsElementAsList();
			for (SelectItem item : all) {
				if (current.contains(item.getValue()))
					selected.add(item);
				else
					available.add(item);
			}
			this.columnsModel = new DualListModel<SelectItem>(available,selected);
		}
		return this.columnsModel;
	}
	
	public boolean renderColumn(String col) {
		return this.columns.contains(col);
	}
	
	/**
	 * Checks cluster mode as well as the saved choice, matching getColumnsList, which offers the
	 * system column only in cluster mode.
	 */
	public boolean isSystemColumnRendered() {		
		return this.columns.contains(FILTER_SYSTEM) && SystemInfo.isClusterEnabled();				
	}
	
	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}

	/**
	 * The item values are the column keys stored in prefs and tested by renderColumn.
	 */
	private List<SelectItem> getColumnsList() {
		List<SelectItem> list = new ArrayList<SelectItem>();
		if(SystemInfo.isClusterEnabled())		
			list.add(new SelectItem(FILTER_SYSTEM,getBundleString("label.system")));
		list.add(new SelectItem("interface",getBundleString("label.interface")));
		list.add(new SelectItem("connected_since",getBundleString("label.creationTime")));		
		list.add(new SelectItem("user",getBundleString("label.user")));
		list.add(new SelectItem("device_id",getBundleString("label.device")));		
		list.add(new SelectItem("remote_address",getBundleString("label.remoteAddress")));
		list.add(new SelectItem("through_gateway",getBundleString("label.throughGateway")));
		list.add(new SelectItem("local_address",getBundleString("label.localAddress")));
		list.add(new SelectItem("local_port",getBundleString("label.localPort")));
		list.add(new SelectItem("bytes_sent",getBundleString("label.bytesSent")));
		list.add(new SelectItem("bytes_received",getBundleString("label.bytesReceived")));
		return list;
	}	
	
	/**
	 * Page size settings go straight to prefs and so persist with the user's preferences.
	 */
	public String getPageSizes() {	
		return this.prefs.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize() {		
		return this.prefs.getPageSizeElement();		
	}
	
	public void setCurrentPageSize(int size) {		
		this.prefs.setPageSizeElement(size);		
	}
	
	/**
	 * With no selected row it does nothing but still navigates back to the list. With a selection
	 * the delete action is checked again here, since renderTerminate only controls whether the
	 * button shows. Success shows the returned message and clears sessions so the list reloads;
	 * any Throwable is reported and null keeps the user on the page.
	 */
	public String terminateSession() {
		if (this.selectedSession != null) {
			if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ACTIVESESSIONS_DELETE)) {
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized"
					,AdminClientUIUtilities.getCurrentLanguage()));				
				return null;
			}
			try {				
				UIUtilities.addInfo(ServicesAPI.terminateSession(AdminClientUIUtilities.
					getAdminUserSession(), this.selectedSession));			
				sessions = null;
			} catch (Throwable t) {
				UIUtilities.addError(t);
				LOGGER.error("Error terminating session", t);
				return null;
			}
		}
		// Keeps the faces messages so they survive the navigation to activeSessions.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		return "activeSessions";
	}
	
	/**
	 * The selected row is what terminateSession and showSessionLog act on.
	 */
	public void rowClicked(ActionEvent event) {		
		this.selectedSession = (ActiveSession)TableUtilities.getSelectedRowObject(event);		
	}

	/**
	 * Clearing sessions makes the next getSessions call rerun loadSessions with the current filter
	 * selections.
	 */
	public void search() {		
		this.sessions = null;
		UIUtilities.clearTableState(activeSessionsDataTable);
	}
	
	/**
	 * Overwrites only when a saved filter is selected and filterVO was set by load or saveAs.
	 */
	public void save() {
		if(this.filterForm.getSelectedSavedFilter() == null || this.filterVO == null)
			return;
		UserFilterUtilities.save(filterForm, filterVO);
	}
	
	public void saveAs() {
		this.filterVO = UserFilterUtilities.saveAs(filterForm);
	}
	
	/**
	 * The loaded filter object becomes the target of later save calls.
	 */
	public void load(String name) {
		this.filterForm.setFilterModified(false);
		UIUtilities.clearTableState(activeSessionsDataTable);
		this.filterVO = UserFilterUtilities.load(filterForm, name);
	}
	
	@Override
	public String getNavigationRule() {
		return FilterPageType.ACTIVE_SESSIONS.getPageName();
	}
	
	/**
	 * Hands this form to the manage filters page through a request attribute.
	 */
	public String manageFilters() {
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}

	public FilterForm getFilterForm() {
		return this.filterForm;		
	}
	
    public DataTable getActiveSessionsDataTable() {
		return activeSessionsDataTable;
	}

	public void setActiveSessionsDataTable(DataTable activeSessionsDataTable) {
		this.activeSessionsDataTable = activeSessionsDataTable;
	}
	
    /**
     * Loads the log form before navigating and passes it as a request attribute; without a
     * selected row it adds an error and returns null to stay on the page.
     */
    public String showSessionLog() {
    	if(this.selectedSession != null) {
    		SessionLogForm slf = new SessionLogForm(this.selectedSession);
    		slf.refresh();
	    	UIUtilities.getRequest().setAttribute("sessionLogForm", slf);
	    	return "sessionLog";
    	}else {
    		UIUtilities.addError(ActiveSessionsMessages.getUIString("error.noSessionSelected",
    			AdminClientUIUtilities.getCurrentLanguage()));
    	}
    	return null;
    }
    
	/**
	 * Reads a label from the ActiveSessions bundle in the current admin language; a missing key
	 * throws MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle(
			"com.evtenia.ga.ui.admin.sessions.ActiveSessions",AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}		    
}

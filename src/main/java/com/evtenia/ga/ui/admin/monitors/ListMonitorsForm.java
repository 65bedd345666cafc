/*
 * Backs the monitor list page: it builds the page's filter form, hands the selected filters to a
 * ListMonitorDataModel for the table, and turns row and toolbar clicks into monitor operations or
 * navigation to other pages. Actions that open another page put a new form object in the request
 * under a fixed attribute name and return a navigation outcome; actions that stay on the page
 * return null and set monitorDataModel to null so the next getMonitorDataModel call rebuilds it.
 * The columns list, taken from the user's ListMonitorsPreferences, drives every isXxxRendered
 * column getter. The permission getters combine IAM actions, monitor status and agent mode to
 * decide which menu entries, separators and checkboxes appear.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ListMonitorsPreferences;
import com.evtenia.dpa.scheduler.SchedulerPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.monitors.runtime.MonitorUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.common.ProjectBrowser;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListMonitorsForm extends AbstractDomainSelector implements Serializable, FilterSearchForm,BaseNavigationForm {
	private static final long serialVersionUID = 1700369158317505723L;
	private static final Logger LOGGER=LoggerFactory.getLogger(ListMonitorsForm.class);
	private DataTable dataTable=null;
	private ListMonitorDataModel monitorDataModel=null;
	/**
	 * Transient, so the clicked row set by rowClicked does not survive serialization of the form
	 * and reads back as null afterwards.
	 */
	private transient MonitorVO selectedMonitor=null;
	/**
	 * Rows ticked in the table for bulk actions. Null or empty means no bulk action runs.
	 */
	private MonitorVO[] selectedMonitors=null;
	/**
	 * Column keys currently shown, such as "monitor_name" or "status". Every isXxxRendered getter
	 * tests membership in this list.
	 */
	private List<String> columns=null;
	/**
	 * Built lazily by getColumnsModel. Setting it to null forces a rebuild from preferences on the
	 * next read.
	 */
	private DualListModel<SelectItem> columnsModel=null;
	private ListMonitorsPreferences preferences=null;
	/**
	 * Shared by preRender and getMonitorDataModel so that the filters are built only once,
	 * whichever of the two runs first.
	 */
	private boolean initialized=false;
	private FilterForm filterForm=null;
	private String nameFilter=null;
	/**
	 * Saved user filter last returned by saveAs or load. save only writes when this is set.
	 */
	private UserFilterVO filterVO=null;
	
	
	public ListMonitorsForm() {
		// Preferences are read once per form instance. Column changes are written back through
		// this same object.
		preferences = AdminClientUIUtilities.getUserPreferences().getListMonitorsPreferences();
		setDefaults();
	}
	
	private void setDefaults() {
		monitorDataModel = null;
		selectedMonitor = null;
		// The table model is left null so that getMonitorDataModel builds it on demand.
		columns = preferences.getColumnsElementAsList();
	}
	
	public void preRender() {
		// On the first render the table state is cleared and the filter form is built. Later
		// renders only drop cached row state, so paging, sorting and filters set by the user are
		// kept.
		if(!initialized) {
			initialized = true;
			UIUtilities.clearTableState(dataTable);
			loadFilters();
		} else {
			UIUtilities.clearCachedTableStateRows();
		}
	}

	private void loadFilters() {
		// The filter form is bound to the ":MonitorListForm" component and to the current
		// language. Each create call below registers one filter, giving its label, the column
		// expression it filters on, a flag and a key.
		filterForm=new FilterForm(this,":MonitorListForm",AdminClientUIUtilities.getCurrentLanguage());
		filterForm.setPageId(FilterPageType.LIST_MONITORS.getCode());
		// The name filter is seeded from nameFilter, so a value passed to applyNameFilter before
		// this method runs appears already filled in.
		TextFilter.create(filterForm,getBundleString("label.monitorName"),"m.monitor_name",true,"monitorName").setValue(nameFilter);
		// State is limited to the two status codes used throughout this class: "A" for active and
		// "I" for inactive.
		CheckboxFilter filter=CheckboxFilter.create(filterForm,getBundleString("label.state"),"m.status",false,"status");
		filter.addOption(getBundleString("text.active"),"A");
		filter.addOption(getBundleString("text.inactive"),"I");
		CheckboxFilter typeFilter=CheckboxFilter.create(filterForm,getBundleString("label.monitorType"),"m.monitor_type",false,"type");
		// Monitor type options carry the numeric codes of MonitorType, not strings, and are
		// offered in the order of MonitorType.values().
		typeFilter.setStringType(false);
		for(int i=0;i<MonitorType.values().length;i++)
			typeFilter.addOption(MonitorType.values()[i].getLabel(),Integer.valueOf(MonitorType.values()[i].getCode()));
		// Both date filters are flagged as stored as long values. The first filters on the monitor
		// table alias m, the second on the action alias a.
		DateFilter.create(filterForm,getBundleString("label.monitorLastRunTime"),"m.prev_fire_time",false,true,"monitorLastRunTime").setStoredAsLong(true);
		DateFilter.create(filterForm,getBundleString("label.actionLastFireTime"),"a.last_run_time",false,true,"actionLastFireTime").setStoredAsLong(true);
		TextFilter.create(filterForm,getBundleString("label.user"),"run_user",false,"user");
		TextFilter.create(filterForm,getBundleString("label.project"),"proj_loc",false,new ProjectBrowser(false),"project");
		// Runs after all filters are registered so that the user's saved filter names are attached
		// to the finished form.
		UserFilterUtilities.setSavedFilterNames(filterForm);
	}
	
	public void applyNameFilter(String nameFilter) {
		// Only stored here. It reaches the name filter the next time loadFilters runs.
		this.nameFilter=nameFilter;
	}
	
	public MonitorVO getSelectedMonitor() {
		return selectedMonitor;
	}

	public MonitorVO[] getSelectedMonitors() {
		return selectedMonitors;
	}

	public void setSelectedMonitors(MonitorVO[] selectedMonitors) {
		this.selectedMonitors = selectedMonitors;
	}

	public String getSortOrder() {
		// Converts the stored sort order to the long code the table expects.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}
	
	public String getSortColumn() {
		return preferences.getSortColumnElement();
	}
	
	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize() {
		return preferences.getPageSizeElement();
	}
	
	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
	
	public void rowClicked(ActionEvent event) {
		// Remembers the row clicked in the table. Later single-monitor actions all act on this
		// row.
		selectedMonitor = (MonitorVO)TableUtilities.getSelectedRowObject(event);
	}
	
	public void search() {
		// Dropping the model makes the next getMonitorDataModel call rebuild it from the filters
		// now selected. Clearing the table state resets paging and sorting for the new result.
		monitorDataModel = null;
		UIUtilities.clearTableState(dataTable);
	}
	
	public boolean isEnabled() {
		return SchedulerPreferences.getCurrentPreferences().isMonitorSchedulerEnabled();
	}
	
	public String addMonitor() {
		// prepareSelectedDomain is called before selectedDomain is read, so the new monitor is
		// created in the domain it yields.
		prepareSelectedDomain();
		ConfigureMonitorForm form = new ConfigureMonitorForm(selectedDomain);
		UIUtilities.getRequest().setAttribute("configureMonitorForm", form);
		// Selections are cleared on every successful navigation so that stale rows are not reused
		// when the user returns.
		resetSelections();
		return "configureMonitor";
	}
	
	public String editMonitor() {
		try {
			// The row object is passed to MonitorAPI.getDetails and the object it returns, not the
			// row, seeds the edit form. Any Throwable is shown as a page error and logged, and the
			// null outcome keeps the user on the list.
			MonitorVO details = MonitorAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedMonitor);
			ConfigureMonitorForm form = new ConfigureMonitorForm(details);
			UIUtilities.getRequest().setAttribute("configureMonitorForm", form);
			resetSelections();
			return "configureMonitor";
		} catch(Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	public String switchMonitorDomain() {
		// Both checks must pass: the user must be allowed to switch this monitor's domain, and
		// must hold MONITORS_CREATE in the target domain selectedDomain. Otherwise an unauthorized
		// error is shown.
		if (isSwitchDomainsAllowed(selectedMonitor) && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.MONITORS_CREATE, selectedDomain)) {
			try {
				MonitorVO details = MonitorAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedMonitor);
				// Only the domain id of the fetched copy changes here. The form is then flagged as
				// changed, so it opens already marked as modified.
				details.setDomainId(selectedDomain);
				ConfigureMonitorForm form = new ConfigureMonitorForm(details);
				form.changesMade();
				UIUtilities.getRequest().setAttribute("configureMonitorForm", form);
				resetSelections();
				return "configureMonitor";
			} catch(Throwable e) {
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
				return null;
			}
		} else {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
	}
	
	public String viewMonitor() {
		try {
			MonitorVO details = MonitorAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedMonitor);
			ConfigureMonitorForm form = new ConfigureMonitorForm(details);
			UIUtilities.getRequest().setAttribute("configureMonitorForm", form);
			resetSelections();
			// Uses the same form type as edit but navigates to the "viewMonitor" outcome instead
			// of "configureMonitor".
			return "viewMonitor";
		} catch(Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	public String showChanges() { 
		// The history form is built from the row object as it is, without fetching details, and
		// supplies its own navigation outcome.
		MonitorChangeHistoryForm form = new MonitorChangeHistoryForm(selectedMonitor);
		UIUtilities.getRequest().setAttribute("monitorChangeHistoryForm", form);
		resetSelections(); 
		return form.getNavigationRule();
	}
	
	public String copyMonitor() {
		try {
			MonitorVO details = MonitorAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedMonitor);
			// Copying is allowed when the user can view the monitor and at least one domain is
			// available for adding, whether single- or multi-domain.
			if (!isCopyMonitorSingleDomainAllowed(details) && !isCopyMonitorMultiDomainAllowed(details)) {
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
				return null;
			}
			// The copy gets id 0 and a prefixed name; for example "Disk Space" becomes "Copy of
			// Disk Space". When selectedDomain is 0 after prepareSelectedDomain, the copy keeps
			// the source monitor's domain.
			details.setId(0);
			details.setName("Copy of "+details.getName());
			prepareSelectedDomain();
			if (selectedDomain != 0)
				details.setDomainId(selectedDomain);
			ConfigureMonitorForm form = new ConfigureMonitorForm(details);
			form.changesMade();
			UIUtilities.getRequest().setAttribute("configureMonitorForm", form);
			resetSelections();
			return "configureMonitor";
		} catch(Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	public String activateMonitors() {
		return activateOrDeactivateMonitors("A");
	}
	
	public String deactivateMonitors() {
		return activateOrDeactivateMonitors("I");
	}
	
	/**
	 * Shared by the bulk activate ("A") and deactivate ("I") actions. Each selected row is sorted
	 * into already at the target status, failed snapshot, or queued for update; then one setStatus
	 * call updates the queue and summary messages follow.
	 */
	private String activateOrDeactivateMonitors(String status) {
		if (selectedMonitors == null || selectedMonitors.length < 1)
			return null;
		// updateCount is the full selection size, not the number actually queued. For example,
		// with 5 selected, 2 already active and 1 failed snapshot, 2 are queued and the message
		// reads "<setStatusCount> of 5".
		int updateCount = selectedMonitors.length,invalidCount=0,alreadySetCount=0;
		String userName = AdminClientUIUtilities.getCurrentUser();
		List<MonitorVO> list = new ArrayList<MonitorVO>(updateCount);
		for(MonitorVO vo : selectedMonitors) {
			// Status is compared without regard to case, so "a" counts as already active.
			if(!status.equalsIgnoreCase(vo.getStatus())) {
				boolean canProceed = true;
				// activation requires a fresh snapshot of the monitor definition
				if (status.equalsIgnoreCase("A")) {
					canProceed = updateSnapshot(vo);
				} 
				if (canProceed) {
					try {
						MonitorVO details = MonitorAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
						details.setModifiedBy(userName);
						details.setStatus(status);
						list.add(details);
					} catch (DAOException e) {
						UIUtilities.addError(e);
						LOGGER.error(e.getMessage(), e);
						return null;
					}
				} else {
					invalidCount++;
				}
			} else {
				alreadySetCount++;
			}
		}
		int setStatusCount=0;
		try {
			// One call updates every queued monitor. Its return value, not the list size, is the
			// count reported to the user.
			setStatusCount = MonitorAPI.setStatus(AdminClientUIUtilities.getAdminUserSession(), list);
		} catch (DAOException | AgentIOException | ParseException e) {
			UIUtilities.addError(e);
			return null;
		}
		String statusLabel = getBundleString(status.equalsIgnoreCase("A") ? "text.active" : "text.inactive");
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changeStatuses"),
				setStatusCount,updateCount,statusLabel));
		if (alreadySetCount > 0)
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.statusNotChanged"),
					alreadySetCount,statusLabel));
		if (invalidCount > 0)
			UIUtilities.addError(MessageFormat.format(getBundleString("error.failedToActivateMonitors"),
					invalidCount));
		// Runs only after setStatus succeeded, so the table reloads with the new statuses.
		monitorDataModel = null;
		return null;
	}
	
	/**
	 * Returns true only when the user may activate or deactivate the monitor and a snapshot was
	 * created. The stored definition XML is decoded with the default bean config and the monitor
	 * alias map, deflateXML is called on the result, and both objects go to
	 * MonitorUtilities.createSnapshot.
	 */
	private boolean updateSnapshot(MonitorVO vo) {
		if (!isActivateMonitorAllowed(vo) && !isDeactivateMonitorAllowed(vo)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
			return false;
		}
		try {
			MonitorVO monitorDefinition = MonitorAPI.getMonitorDefinition(AdminClientUIUtilities.getAdminUserSession(), vo);
			XMLBeanDecoder decoder = new XMLBeanDecoder();
			decoder.setConfig(BeanConfig.getDefaultConfig());
			decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
			MonitorDefinition definition = (MonitorDefinition)decoder.decode(monitorDefinition.getMonitorDefinitionXml());
			definition.deflateXML();
			return MonitorUtilities.createSnapshot(AdminClientUIUtilities.getAdminUserSession(), 
					monitorDefinition, definition);
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}
	
	public String activateMonitor() {
		return activateOrDeactivateMonitor("A");
	}

	public String deactivateMonitor() {
		return activateOrDeactivateMonitor("I");
	}
	
	/**
	 * Single-row variant of activateOrDeactivateMonitors. Activation first needs a successful
	 * snapshot, and on failure the monitor's name is shown in the error and no status changes.
	 */
	private String activateOrDeactivateMonitor(String status) {
		if (status.equalsIgnoreCase("A")) {
			if (!updateSnapshot(selectedMonitor)) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.failedToActivateMonitor"),
						selectedMonitor.getName()));
				return null;
			}
		}
		try {
			MonitorVO details = MonitorAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedMonitor);
			details.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
			details.setStatus(status);
			// The status change is applied to the freshly fetched details rather than to the
			// clicked row object.
			MonitorAPI.setStatus(AdminClientUIUtilities.getAdminUserSession(), details);
		} catch (DAOException | AgentIOException | ParseException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
		String statusLabel = getBundleString(status.equalsIgnoreCase("A") ? "text.active" : "text.inactive");
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changeStatus"),
				selectedMonitor.getName(),statusLabel));
		monitorDataModel = null;
		// Selections are cleared only after a successful change. The early error returns keep the
		// clicked row.
		resetSelections();
		return null;
	}
	
	public String resetMisfires() {
		// The misfire count is read before the reset so that the log entry records how many
		// misfires were cleared.
		int numMisfires = selectedMonitor.getNumMisfires();
		String userName = AdminClientUIUtilities.getCurrentUser();
		// The modifier is set on the clicked row object itself, which is then passed to
		// resetMisfires.
		selectedMonitor.setModifiedBy(userName);
		try {
			MonitorAPI.resetMisfires(AdminClientUIUtilities.getAdminUserSession(), selectedMonitor);
		} catch (DAOException e) {
			UIUtilities.addError(e);
			return null;
		}
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.resetMisfire"),
				selectedMonitor.getName()));
		LOGGER.info(MessageFormat.format(getBundleString("log.info.resetMisfire"),
				userName,selectedMonitor.getName(),numMisfires));
		monitorDataModel = null;
		return null;
	}
	
	public String deleteMonitor() {
		if (!isDeleteMonitorAllowed(selectedMonitor)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		try {
			// Validation messages block the delete. They are shown and nothing is removed.
			List<Message> list = validateMonitorForDelete(selectedMonitor);
			if(list.size() > 0) {
				UIUtilities.addMessages(list);
				return null;
			}
			int deleteCount = MonitorAPI.delete(AdminClientUIUtilities.getAdminUserSession(), selectedMonitor);
			// The message reports the count returned by MonitorAPI.delete, which may differ from
			// one.
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.monitorDeleted"),deleteCount));
			monitorDataModel = null;
			return null;
		} catch (DAOException | AgentIOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
	}
	
	/**
	 * Selected rows are split into those passing validateMonitorForDelete and those with error
	 * messages. Rows that fail do not stop the others from being deleted.
	 */
	public String deleteMonitors() {
		if (selectedMonitors == null || selectedMonitors.length < 1)
			return null;
		List<MonitorVO> deleteList = new ArrayList<MonitorVO>();
		List<Message> invalidList = new ArrayList<Message>();
		try {
			for (MonitorVO vo : selectedMonitors) {
				List<Message> list = validateMonitorForDelete(vo);
				if(list.size() > 0)
					invalidList.addAll(list);
				else
					deleteList.add(vo);
			}
		} catch (DAOException e) {
			UIUtilities.addError(e);
			return null;
		}
		if(invalidList.size() > 0)
			UIUtilities.addMessages(invalidList);
		// When every selected row failed validation, only their messages are shown.
		if(deleteList.size() == 0)
			return null;
		try {
			MonitorVO[] deleteArray = deleteList.toArray(new MonitorVO[deleteList.size()]);
			int deleteCount = MonitorAPI.delete(AdminClientUIUtilities.getAdminUserSession(), deleteArray);
			// The summary reads "<deleteCount> of <selection size>"; for example, 4 selected with
			// 1 rejected and 3 deleted gives "3 of 4".
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.monitorsDeleted"),
					deleteCount,selectedMonitors.length));
			monitorDataModel = null;
			return null;
		} catch (DAOException | AgentIOException e) {
			UIUtilities.addError(e);
			return null;
		}
	}
	
	/**
	 * Returns an empty list when the monitor can be deleted. A monitor whose status is anything
	 * other than "I" (case-insensitive, null included) is rejected while the monitor scheduler is
	 * enabled. Otherwise, including any status when the scheduler is disabled, it is rejected if
	 * MonitorAPI reports it as active or queued.
	 */
	private List<Message> validateMonitorForDelete(MonitorVO monitorVO) throws DAOException {
		List<Message> messageList = new ArrayList<Message>();
		SchedulerPreferences schedulerPrefs = SchedulerPreferences.getCurrentPreferences();
		if (!"I".equalsIgnoreCase(monitorVO.getStatus()) && schedulerPrefs.isMonitorSchedulerEnabled()) {
			String msg = MessageFormat.format(getBundleString("error.monitorMustBeInactive"),monitorVO.getName());
			messageList.add(new Message(msg));
		} else {
			if (MonitorAPI.isMonitorActiveOrQueued(AdminClientUIUtilities.getAdminUserSession(), monitorVO.getId())) {
				String msg = MessageFormat.format(getBundleString("error.deleteActiveMonitor"),monitorVO.getName());
				messageList.add(new Message(msg));
			}
		}
		return messageList;
	}
	
	public String promoteMonitor() {
		List<MonitorVO> list = new ArrayList<MonitorVO>();
		// Wraps the clicked row in a list so single and bulk promotion share promote.
		list.add(selectedMonitor);
		return promote(list);
	}

	public String promoteMonitors() {
		if (selectedMonitors == null || selectedMonitors.length < 1) {
			UIUtilities.addError(getBundleString("error.noMonitorsSelected"));
			return null;
		}
		int selectCount = 0;
		List<MonitorVO> list = new ArrayList<MonitorVO>();
		// Every selected row is copied without filtering, so selectCount equals the selection
		// length, which is at least one here.
		for(MonitorVO vo : selectedMonitors) {
			list.add(vo);
			selectCount++;
		}
		if (selectCount > 0) 
			return promote(list);
		return null;
	}
	
	public String promote(List<MonitorVO> monitorObjectVOList) {
		// The promote page receives the row objects as they are, without fetching details.
		PromoteMonitorForm form = new PromoteMonitorForm(monitorObjectVOList);
		UIUtilities.getRequest().setAttribute("promoteMonitorForm", form);
		resetSelections();
		return "promoteMonitor";
	}
		
	private void resetSelections() {
		selectedMonitor = null;
		selectedMonitors = null;
	}
	
	public void resetColumns() {
		columnsModel = null;
	}
	
	public void adjustColumns() {
		// At least one column must remain visible. Otherwise an error is added and the current
		// columns stay unchanged.
		if(columnsModel.getTarget().size() < 1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns",
					AdminClientUIUtilities.getCurrentLanguage()),true);
			return;
		}
		List<String> tempColumns = new ArrayList<String>(columnsModel.getTarget().size());
		if(columnsModel.getTarget()!=null) {
			// The new column order is the order the user arranged in the picker's target list. It
			// becomes both the live columns and the saved preference.
			for (SelectItem item : columnsModel.getTarget()) 
				tempColumns.add(item.getValue().toString());
			columns = tempColumns;
			preferences.setColumnsElementFromList(tempColumns);
			columnsModel = null;
		}
	}
	
	public void defaultColumns() {
		// Resets the stored preference first, then reads the live columns back from it so the two
		// match.
		preferences.setColumnsAsDefault();
		columnsModel = null;
		columns = preferences.getColumnsElementAsList();
	}
	
	public DualListModel<SelectItem> getColumnsModel() {
		// Built from the full column list. A column goes to the shown side when its key is in the
		// saved preference, otherwise to the available side. The target keeps getColumnsList
		// order, not the saved order; for example, a saved ["status","monitor_name"] yields target
		// [monitor_name, status].
		if(columnsModel == null)  {
			List<SelectItem> source = new ArrayList<SelectItem>();
			List<SelectItem> target = new ArrayList<SelectItem>();
			List<SelectItem> columns = getColumnsList();
			List<String> userColumns = preferences.getColumnsElementAsList();
			for(SelectItem item : columns) {
				if(userColumns.contains(item.getValue()))
					target.add(item);
				else
					source.add(item);
			}
			columnsModel = new DualListModel<SelectItem>(source,target);
		}
		return columnsModel;
	}

	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}
	
	/**
	 * Lists every column the picker offers, as key and localized label pairs. The domain column is
	 * offered only in a multi-domain environment, and the four fire and misfire columns only
	 * outside agent mode.
	 */
	private List<SelectItem> getColumnsList() {
		List<SelectItem> columns = new ArrayList<SelectItem>();
		columns.add(new SelectItem("monitor_name",getBundleString("label.monitorName")));
		columns.add(new SelectItem("monitor_desc",getBundleString("label.description")));
		if(DomainAPI.isMultiDomainEnvironment())
			columns.add(new SelectItem("domain_id",getBundleString("label.domain")));
		columns.add(new SelectItem("status",getBundleString("label.state")));
		columns.add(new SelectItem("monitor_type",getBundleString("label.monitorType")));
		columns.add(new SelectItem("trigger_def",getBundleString("label.schedule")));
		if (!AdminClientUIUtilities.isAgentMode()) {
			columns.add(new SelectItem("prev_fire_time",getBundleString("label.previousFireTime")));
			columns.add(new SelectItem("next_fire_time",getBundleString("label.nextFireTime")));
			columns.add(new SelectItem("num_fires",getBundleString("label.numFires")));
			columns.add(new SelectItem("num_misfires",getBundleString("label.numMisfires")));
		}
		// The audit column labels come from the shared admin bundle rather than this page's
		// bundle.
		columns.add(new SelectItem("created_by",CommonAdminMessages.getUIString("label.createdBy",AdminClientUIUtilities.getCurrentLanguage())));
		columns.add(new SelectItem("created_on",CommonAdminMessages.getUIString("label.createdOn",AdminClientUIUtilities.getCurrentLanguage())));
		columns.add(new SelectItem("modified_by",CommonAdminMessages.getUIString("label.modifiedBy",AdminClientUIUtilities.getCurrentLanguage())));
		columns.add(new SelectItem("modified_on",CommonAdminMessages.getUIString("label.modifiedOn",AdminClientUIUtilities.getCurrentLanguage())));
		columns.add(new SelectItem("last_run_time",getBundleString("label.actionLastFireTime")));
		columns.add(new SelectItem("run_count",getBundleString("label.actionsFired")));
		return columns;
	}
	
	public boolean isMonitorNameRendered() {
		return columns.contains("monitor_name");
	}
	
	public boolean isMonitorNameLowerCaseRendered() {
		// "monitor_name_lc" is not among the choices built by getColumnsList, so this is true only
		// when the stored preference supplies it.
		return columns.contains("monitor_name_lc");
	}

	public boolean isMonitorDescriptionRendered() {
		return columns.contains("monitor_desc");
	}

	public boolean isDomainRendered() {
		// Also requires a multi-domain environment, so a saved domain column stays hidden in a
		// single-domain setup.
		return columns.contains("domain_id") && DomainAPI.isMultiDomainEnvironment();
	}

	public boolean isStatusRendered() {
		return columns.contains("status");
	}

	public boolean isMonitorTypeRendered() {
		return columns.contains("monitor_type");
	}

	public boolean isTriggerDefinitionRendered() {
		return columns.contains("trigger_def");
	}

	public boolean isPreviousFireTimeRendered() {
		return columns.contains("prev_fire_time");
	}

	public boolean isNextFireTimeRendered() {
		return columns.contains("next_fire_time");
	}

	public boolean isNumFiresRendered() {
		return columns.contains("num_fires");
	}

	public boolean isNumMisfiresRendered() {
		return columns.contains("num_misfires");
	}

	public boolean isCreatedByRendered() {
		return columns.contains("created_by");
	}

	public boolean isCreatedOnRendered() {
		return columns.contains("created_on");
	}
	
	public boolean isModifiedByRendered() {
		return columns.contains("modified_by");
	}

	public boolean isModifiedOnRendered() {
		return columns.contains("modified_on");
	}
	
	public boolean isActionTypeRendered() {
		// "action_type" is not offered by getColumnsList either, so it shows only if the
		// preference already contains it.
		return columns.contains("action_type");
	}

	public boolean isActionLastRunTimeRendered() {
		return columns.contains("last_run_time");
	}

	public boolean isActionRunCountRendered() {
		return columns.contains("run_count");
	}
	
	public ListMonitorDataModel getMonitorDataModel() {
		if (!initialized) {
			// a post of a view whose form is gone (the browser's Back) comes before any render: the form
			// builds its filters and the table loads the page it shows, so a row's action finds its monitor
			initialized = true;
			loadFilters();
			monitorDataModel = new ListMonitorDataModel(filterForm.getSelectedFilters());
			dataTable.loadLazyData();
		}
		// Any action that set the model to null is followed here by a rebuild from the current
		// filters. Selections are cleared at the same time because they belong to the replaced
		// rows.
		if (monitorDataModel == null) {
			monitorDataModel = new ListMonitorDataModel(filterForm.getSelectedFilters());
			resetSelections();
		}
		return monitorDataModel;
	}
	
	public DataTable getDataTable() {
		return dataTable;
	}
	
	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	@Override
	protected DomainVO getSelectedObjectDomain() {
		// Gives the base domain selector the domain of the clicked row, or null when no row is
		// clicked.
		if (selectedMonitor != null)
			return selectedMonitor.getDomain();
		return null;
	}

	@Override
	protected String switchDomains() {
		return switchMonitorDomain();
	}

	@Override
	protected String performAddAction() {
		return addMonitor();
	}

	@Override
	protected String performCopyAction() {
		return copyMonitor();
	}

	private static String getBundleString(String key) {
		// The bundle is looked up on every call in the current user language. A missing key makes
		// ResourceBundle.getString throw MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.monitors.ListMonitors", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
	
	public FilterForm getFilterForm() {
		return filterForm;
	}
	
	public boolean isMoreActionsRendered(MonitorVO vo) {
		if (vo != null) {
			// The row menu is shown when at least one row-level action is permitted.
			return isEditMonitorAllowed(vo) ||
				isViewMonitorAllowed(vo) ||
				isCopyMonitorSingleDomainAllowed(vo) ||
				isCopyMonitorMultiDomainAllowed(vo) ||
				isDeleteMonitorAllowed(vo) ||
				isPromoteMonitorAllowed(vo) ||
				isChangeHistoryAllowed(vo) ||
				isSwitchDomainsAllowed(vo) ||
				isActivateMonitorAllowed(vo) ||
				isDeactivateMonitorAllowed(vo) ||
				isResetMisfiresAllowed(vo);
		}
		return false;
	}

	public boolean isAddMonitorSingleDomainAllowed() {
		// The add button variant depends only on how many domains are available for adding:
		// exactly one selects the single-domain button, more than one the multi-domain button.
		return isAddAllowed() && getDomainsForAdd().size() == 1;
	}
	
	public boolean isAddMonitorMultiDomainAllowed() {
		return isAddAllowed() && getDomainsForAdd().size() > 1;
	}

	public boolean isActiveMonitorsAllowed() {
		// Hidden in agent mode. Otherwise it needs only the global MONITORS_VIEW action, not a
		// per-monitor check.
		return !AdminClientUIUtilities.isAgentMode() &&
		AdminClientUIUtilities.doesUserHaveAction(IAMAction.MONITORS_VIEW);
	}
	
	public boolean isQueuedMonitorsAllowed() {
		return !AdminClientUIUtilities.isAgentMode() &&
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.MONITORS_VIEW);
	}
	
	public boolean isEditMonitorAllowed(MonitorVO vo) {
		if (vo != null)
			return AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_EDIT,vo);
		return false;
	}
	
	public boolean isViewMonitorAllowed(MonitorVO vo) {
		if (vo != null)
			return AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_VIEW,vo);
		return false;
	}
	
	public boolean isCopyMonitorSingleDomainAllowed(MonitorVO vo) {
		if (vo != null)
			return isViewMonitorAllowed(vo) && getDomainsForAdd().size() == 1;
		return false;
	}
	
	public boolean isCopyMonitorMultiDomainAllowed(MonitorVO vo) {
		if (vo != null)
			return isViewMonitorAllowed(vo) && getDomainsForAdd().size() > 1;
		return false;
	}
	
	public boolean isDeleteMonitorAllowed(MonitorVO vo) {
		if (vo != null)
			return AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_DELETE,vo);
		return false;
	}
	
	public boolean isPromoteMonitorAllowed(MonitorVO vo) {
		if (vo != null)
			return !AdminClientUIUtilities.isAgentMode() &&
				AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_PROMOTE,vo);
		return false;
	}
	
	public boolean isChangeHistoryAllowed(MonitorVO vo) {
		if (vo != null)
			return isViewMonitorAllowed(vo);
		return false;
	}
	
	public boolean isSwitchDomainsAllowed(MonitorVO vo) {
		if (vo != null)
			return isEditMonitorAllowed(vo) && getDomainsForSwitch(vo.getDomain()).size() > 0;
		return false;
	}
	
	public boolean isSeparatorRendered(MonitorVO vo) {
		if (vo != null) {
			// The separator appears only when both menu groups have an entry: at least one
			// navigation action and at least one of activate, deactivate or reset misfires.
			return (isViewMonitorAllowed(vo) ||
					isEditMonitorAllowed(vo) ||
					isCopyMonitorSingleDomainAllowed(vo) ||
					isCopyMonitorMultiDomainAllowed(vo) ||
					isDeleteMonitorAllowed(vo) ||
					isPromoteMonitorAllowed(vo) ||
					isChangeHistoryAllowed(vo) ||
					isSwitchDomainsAllowed(vo)) &&
				(isActivateMonitorAllowed(vo) ||
				isDeactivateMonitorAllowed(vo) ||
				isResetMisfiresAllowed(vo));
		}
		return false;
	}

	public boolean isActivateMonitorAllowed(MonitorVO vo) {
		if (vo != null)
			return vo.getStatus().equalsIgnoreCase("I") && isEditMonitorAllowed(vo);
		return false;
	}
	
	public boolean isDeactivateMonitorAllowed(MonitorVO vo) {
		if (vo != null)
			return vo.getStatus().equalsIgnoreCase("A") && isEditMonitorAllowed(vo);
		return false;
	}
	
	public boolean isResetMisfiresAllowed(MonitorVO vo) {
		if (vo != null)
			return !AdminClientUIUtilities.isAgentMode() &&
			AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_RESETMISFIRES,vo);
		return false;
	}
	
	public boolean isCheckboxDisabled(MonitorVO vo) {
		// A row's checkbox is enabled when at least one bulk action (delete, promote, activate or
		// deactivate) is permitted for it. A null row is always disabled.
		if (vo != null) {
			return !isDeleteMonitorAllowed(vo) &&
					!isPromoteMonitorAllowed(vo) &&
					!isActivateMonitorAllowed(vo) &&
					!isDeactivateMonitorAllowed(vo);
		}
		return true;
	}
	
	public boolean isDeleteMonitorsRendered() {
		if (selectedMonitors != null && selectedMonitors.length > 0) {
			// Checks the whole selection in one permission call. The promote, activate and
			// deactivate variants below instead require every selected row to pass individually.
			return AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_DELETE,selectedMonitors);
		}
		return false;
	}
	
	public boolean isPromoteMonitorsRendered() {
		if (selectedMonitors != null && selectedMonitors.length > 0) {
			for (MonitorVO vo : selectedMonitors) {
				if (!isPromoteMonitorAllowed(vo))
					return false;
			}
			return true;
		}
		return false;
	}

	public boolean isActivateMonitorsRendered() {
		if (selectedMonitors != null && selectedMonitors.length > 0) {
			for (MonitorVO vo : selectedMonitors) {
				if (!isActivateMonitorAllowed(vo))
					return false;
			}
			return true;
		}
		return false;
	}
	
	public boolean isDeactivateMonitorsRendered() {
		if (selectedMonitors != null && selectedMonitors.length > 0) {
			for (MonitorVO vo : selectedMonitors) {
				if (!isDeactivateMonitorAllowed(vo))
					return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected IAMAction getAddAction() {
		return IAMAction.MONITORS_CREATE;
	}
	
	public void save() {
		// Writes only when a saved filter is selected and a filter was previously obtained through
		// saveAs or load.
		if(filterForm.getSelectedSavedFilter()!=null && filterVO!=null)
			UserFilterUtilities.save(filterForm,filterVO);
	}

	@Override
	public String getNavigationRule() {
		return "listMonitors";
	}

	public void saveAs() {
		// The returned filter becomes the one that later save calls overwrite.
		filterVO=UserFilterUtilities.saveAs(filterForm);
	}
	
	public void load(String filterName) {
		// The modified flag and the table state are reset before loading, so the loaded filter
		// starts unmodified and the table restarts from its first page and default sort.
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(dataTable);
		filterVO=UserFilterUtilities.load(filterForm,filterName);
	}
	
	public String manageFilters() {
		// The manage page receives this form so it can act on this page's filters.
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}
}

package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.JobFileAuditLogPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.event.JobEventType;
import com.evtenia.ga.core.event.JobFileEventUI;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSF Backing Bean with methods for the AJAX JobFileAuditLog page actions
 * 
 */
public class JobFileAuditLogForm implements Serializable, BaseNavigationForm,
		FilterSearchForm {
	/**
	 * Shared by every instance; only used to record unexpected failures while loading job details
	 * for the job log page.
	 */
	private static Logger LOGGER = LoggerFactory
			.getLogger(JobFileAuditLogForm.class);
	private static final long serialVersionUID = -3114031783277592453L;

	public static final String STATUS_SUCCESSFUL = "S";
	public static final String STATUS_FAILED = "F";
	private String jobId = null;
	private String resourceName = null;

	private DataTable auditLogDataTable = null;
	private JobFileAuditLogDataModel auditLogDataModel = null;
	private JobFileAuditLogPreferences preferences = null;
	private List<String> columns = null;
	private DualListModel<SelectItem> columnsModel = null;
	private JobFileEventUI selectedItem = null;
	private boolean initialized = false;
	protected FilterForm filterForm = null;
	private boolean logTamperDetection = false;
	private UserFilterVO filterVO = null;
	private boolean disableUser = false;
	private String user = null;

	/**
	 * Default page constructor, which the other constructors call too. It reads the
	 * tamper-detection setting used to colour rows.
	 */
	public JobFileAuditLogForm() {
		this.preferences = AdminClientUIUtilities.getUserPreferences()
				.getJobFileAuditLogPreferences();
		this.columns = this.preferences.getColumnsList();
		this.logTamperDetection = LogManagerSettings.getInstance()
				.getLogsTamperDetection();
	}

	/**
	 * Opens the log pre-filtered to one job: loadFilters turns the id into a selected job id
	 * filter. Example: 42 becomes "42".
	 */
	public JobFileAuditLogForm(long jobId) {
		this();
		this.jobId = String.valueOf(jobId);
	}

	/**
	 * Opens the log pre-filtered to one resource name, which loadFilters applies as a selected
	 * filter when it is not empty.
	 */
	public JobFileAuditLogForm(String resourceName) {
		this();
		this.resourceName = resourceName;
	}

	public boolean isEventTypeRendered() {
		return this.columns.contains("event_type");
	}

	public boolean isStartTimeRendered() {
		return this.columns.contains("start_time");
	}

	public boolean isJobIdRendered() {
		return this.columns.contains("job_id");
	}

	public boolean isUserRendered() {
		return this.columns.contains("admin_user");
	}

	public boolean isTaskNameRendered() {
		return this.columns.contains("task_name");
	}

	public boolean isFileNameRendered() {
		return this.columns.contains("source_file_name");
	}

	public boolean isStatusRendered() {
		return this.columns.contains("status");
	}

	public boolean isEventIdRendered() {
		return this.columns.contains("event_id");
	}

	public boolean isTimeTakenRendered() {
		return this.columns.contains("time_taken");
	}

	public boolean isFilePathRendered() {
		return this.columns.contains("source_file_path");
	}

	public boolean isFileSizeRendered() {
		return this.columns.contains("source_file_size");
	}

	public boolean isResourceNameRendered() {
		return this.columns.contains("source_resource_name");
	}

	public boolean isSourceProtocolRendered() {
		return this.columns.contains("source_protocol");
	}

	public boolean isSourceServerHostRendered() {
		return this.columns.contains("source_server_host");
	}

	public boolean isSourceServerUserRendered() {
		return this.columns.contains("source_server_user");
	}

	public boolean isDestinationFileNameRendered() {
		return this.columns.contains("destination_file_name");
	}

	public boolean isDestinationFilePathRendered() {
		return this.columns.contains("destination_file_path");
	}

	public boolean isDestinationFileSizeRendered() {
		return this.columns.contains("destination_file_size");
	}

	public boolean isDestinationResourceNameRendered() {
		return this.columns.contains("destination_resource_name");
	}

	public boolean isDestinationProtocolRendered() {
		return this.columns.contains("destination_protocol");
	}

	public boolean isDestinationServerHostRendered() {
		return this.columns.contains("destination_server_host");
	}

	public boolean isDestinationServerUserRendered() {
		return this.columns.contains("destination_server_user");
	}

	/**
	 * Domain is shown only in a multi-domain environment, even if the user's saved columns include
	 * domain_id.
	 */
	public boolean isDomainRendered() {
		return DomainAPI.isMultiDomainEnvironment()
				&& this.columns.contains("domain_id");
	}

	public boolean isAgentNameRendered() {
		return this.columns.contains("agent_name");
	}

	public boolean isAgentGroupNameRendered() {
		return this.columns.contains("agent_group_name");
	}

	/**
	 * Runs before every render. The first pass sets the page element, clears the table state,
	 * applies defaults and builds the filters. Later passes only drop cached row state, so the
	 * filters and paging the user chose are kept.
	 */
	public void preRender() {
		if (!this.initialized) {
			this.initialized = true;
			AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences()
					.setCurrentPageElement("/logs/auditlogs/JobFileAuditLog.xhtml");
			UIUtilities.clearTableState(this.auditLogDataTable);
			// setDefaults must run before loadFilters, because the run user filter reads user and
			// disableUser.
			setDefaults();
			loadFilters();
		} else {
			UIUtilities.clearCachedTableStateRows();
		}
	}

	/**
	 * Set components to default values
	 */
	private void setDefaults() {
		this.columns = this.preferences.getColumnsList();
		// Users without the manage-all-jobs action are locked to their own runs. The run user
		// filter is prefilled with the current user and disabled.
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS)) {
			this.user = AdminClientUIUtilities.getCurrentUser();
			this.disableUser = true;
		}
	}

	/**
	 * Sets up the filters which conform the filter bar
	 */
	private void loadFilters() {
		this.filterForm = new FilterForm(this, ":jobFileAuditLogForm",
				AdminClientUIUtilities.getCurrentLanguage());
		this.filterForm.setPageId(FilterPageType.JOB_FILE_AUDIT_LOG.getCode());

		int currentDateOption = LogManagerSettings.getInstance()
				.getDefaultDateRange();

		// With disableUser set, the run user filter is created disabled and renamed to the
		// required variant, so the user can't remove it.
		TextFilter filterTextRunUser = TextFilter.create(disableUser,
				this.filterForm, getBundleString("label.runUser"), "admin_user",
				"runUser");
		filterTextRunUser.setValue(this.user);
		if (this.disableUser) {
			filterTextRunUser.setFilterName("runUserRequired");
		}
		DateFilter filterDate = DateFilter.create(this.filterForm,
				getBundleString("label.date"), "start_time", true, true, "startTime");
		filterDate.setSelectedDateRangeOption(currentDateOption);

		CheckboxFilter filterStatus = CheckboxFilter.create(this.filterForm,
				getBundleString("label.status"), "status", false, "status");
		filterStatus.addOption(getBundleString("status.successful"),
				STATUS_SUCCESSFUL);
		filterStatus.addOption(getBundleString("status.failed"), STATUS_FAILED);

		// Protocol has no single column; ProtocolQuery builds the condition. Option values are
		// integers, so string typing is turned off.
		CheckboxFilter filterProtocol = CheckboxFilter.create(this.filterForm,
				getBundleString("label.protocol"), null, false, "protocol");
		filterProtocol.setStringType(false);
		for (ProtocolAuditInfo protocol : ProtocolAuditInfo.getFilteredValues()) {
			filterProtocol.addOption(getProtocolFromMessage(protocol),
					Integer.valueOf(new Short(protocol.getCode()).intValue()));
		}
		filterProtocol.setCustomQuery(new ProtocolQuery());

		CheckboxFilter filterEventType = CheckboxFilter.create(this.filterForm,
				getBundleString("label.fileEvent"), "event_type", false,
				"eventType");
		filterEventType.setStringType(false);
		// Unlike protocols, every event type is offered. Types without a bundle key get an empty
		// label.
		for (JobEventType eventType : JobEventType.values()) {
			filterEventType.addOption(getEventTypeFromMessage(eventType),
					Integer.valueOf(new Short(eventType.getCode()).intValue()));
		}

		TextFilter.create(this.filterForm,
				getBundleString("label.sourceFileName"), "source_file_name",
				false, "sourceFileName");
		TextFilter.create(this.filterForm, getBundleString("label.destinationFileName"),
				"destination_file_name", false, "destinationFileName");

		TextFilter.create(this.filterForm,
				getBundleString("label.sourceFilePath"), "source_file_path",
				false, "sourceFilePath");
		TextFilter.create(this.filterForm, getBundleString("label.destinationFilePath"),
				"destination_file_path", false, "destinationFilePath");
		TextFilter filterJobId = TextFilter.create(this.filterForm,
				getBundleString("label.jobId"), "job_id", false, true, "jobNumber");
		filterJobId.setCustomQuery(new com.evtenia.ga.ui.admin.jobs.JobIdQuery());
		// A job id is only pre-applied when the form was opened for a job.
		if (StringUtilities.isNotEmpty(this.jobId)) {
			filterJobId.setValue(this.jobId);
			this.filterForm.addSelectedFilter(filterJobId);
		}

		// Like protocol, resource name has no single column and goes through ResourceNameQuery.
		TextFilter filterResourceName = TextFilter.create(this.filterForm,
				getBundleString("label.resourceName"), null, false, "resourceName");
		filterResourceName.setCustomQuery(new ResourceNameQuery());
		if (StringUtilities.isNotEmpty(this.resourceName)) {
			filterResourceName.setValue(this.resourceName);
			this.filterForm.addSelectedFilter(filterResourceName);
		}

		TextFilter filterEventId = TextFilter.create(this.filterForm,
				getBundleString("label.eventId"), "event_id", false, true, "eventId");
		filterEventId.setCustomQuery(new EventIdQuery());

		TextFilter.create(this.filterForm, getBundleString("label.agentName"),
				"agent_name", false, "agentName");
		TextFilter.create(this.filterForm, getBundleString("label.agentGroupName"),
				"agent_group_name", false, "agentGroupName");

		// Runs last so the saved filter names are attached to the complete filter bar.
		UserFilterUtilities.setSavedFilterNames(this.filterForm);

	}

	/**
	 * Gets the page sizes defined by the administrator
	 * 
	 * @return the comma-separated list of page sizes
	 */
	public String getPageSizes() {
		return this.preferences.getAllowedPageSizesCommaSeparated();
	}

	/**
	 * Gets the current page size configured for the logged user
	 * 
	 * @return the current page size
	 */
	public int getCurrentPageSize() {
		return this.preferences.getPageSizeElement();
	}

	/**
	 * Gets the data table component (only used in the JSF pages)
	 * 
	 * @return the data table JSF component
	 */
	public DataTable getAuditLogDataTable() {
		return auditLogDataTable;
	}

	/**
	 * Sets the data table component (only used in the JSF pages)
	 * 
	 * @param auditLogDataTable
	 *            the data table JSF component
	 */
	public void setAuditLogDataTable(DataTable auditLogDataTable) {
		this.auditLogDataTable = auditLogDataTable;
	}

	/**
	 * Gets the current sort order for the table, as defined by the current
	 * logged user
	 * 
	 * @return the current sort order
	 */
	public String getSortOrder() {
		SortOrder pso = SortOrder
				.parse(this.preferences.getSortOrderElement());
		return pso.getLongCode();
	}

	/**
	 * Gets the current page's sort column
	 * 
	 * @return the current sort column
	 */
	public String getSortColumn() {
		return this.preferences.getSortColumnElement();
	}

	/**
	 * Gets the data model containing the objects of the current page
	 * 
	 * @return the data model
	 */
	public JobFileAuditLogDataModel getAuditLogDataModel() {
		if (!initialized) {
			// a post of a view whose form is gone (the browser's Back) comes before any render: the form
			// builds its filters and its model, on the page the table shows, and the table loads that page,
			// so a row's action finds its entry
			initialized = true;
			setDefaults();
			loadFilters();
			int first = auditLogDataTable.getFirst();
			getAuditLogDataModel();
			auditLogDataTable.setFirst(first);
			auditLogDataTable.loadLazyData();
		}
		// Built lazily and kept until search() or the setter resets it to null. The table state is
		// cleared whenever a new model is made, so paging starts again on the new result set.
		if (this.auditLogDataModel == null) {
			// A restricted filter replaces the user's selection. Only it and the required filters,
			// such as the locked run user, are applied.
			if (this.filterForm.isUsingRestrictedFilter()) {
				List<BaseFilter> allFilters = new ArrayList<BaseFilter>();
				allFilters.add(this.filterForm.getRestrictedFilter());
				allFilters.addAll(this.filterForm.getRequiredFilters());
				this.auditLogDataModel = new JobFileAuditLogDataModel(
						allFilters);
			} else {
				this.auditLogDataModel = new JobFileAuditLogDataModel(
						this.filterForm.getSelectedFilters());
			}
			UIUtilities.clearTableState(this.auditLogDataTable);
		}
		return this.auditLogDataModel;
	}

	/**
	 * Sets the data model (normally setting to null to refresh the data)
	 * 
	 * @param auditLogDataModel
	 *            the data model to set
	 */
	public void setAuditLogDataModel(
			JobFileAuditLogDataModel auditLogDataModel) {
		this.auditLogDataModel = auditLogDataModel;
	}

	/**
	 * Gets the page size (a new one might be set when selecting one from the
	 * combo box)
	 * 
	 * @return the page size
	 */
	public int getPageSize() {
		return this.preferences.getPageSizeElement();
	}

	/**
	 * Sets the page size directly
	 * 
	 * @param pageSize
	 *            the page size to set
	 */
	public void setPageSize(int pageSize) {
		this.preferences.setPageSizeElement(pageSize);
	}

	/**
	 * Gets the columns defined by the current logged user
	 * 
	 * @return the current columns
	 */
	public List<String> getColumns() {
		return this.columns;
	}

	/**
	 * Sets the columns
	 * 
	 * @param columns
	 *            the columns to set
	 */
	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	/**
	 * Sets the default columns for the current logged user
	 */
	public void defaultColumns() {
		this.preferences.setColumnsAsDefault();
		this.columnsModel = null;
		this.columns = this.preferences.getColumnsList();
	}

	/**
	 * Reset the columns model from user's preferences
	 */
	public void resetColumns() {
		this.columnsModel = null;
	}

	/**
	 * Set the selected columns by the user as the current and defined columns
	 * for the table
	 */
	public void adjustColumns() {
		// An empty target list is rejected with an error, and the current columns are left
		// unchanged.
		if (this.columnsModel.getTarget().size() < 1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns",
					AdminClientUIUtilities.getCurrentLanguage()),
					true);

			return;
		}

		List<String> selectedColumns = new ArrayList<String>(this.columnsModel
				.getTarget().size());
		// This null check comes after the size() call above, which would already have failed on a
		// null target.
		if (this.columnsModel.getTarget() != null) {
			for (SelectItem si : this.columnsModel.getTarget()) {
				selectedColumns.add(si.getValue().toString());
			}
			this.columns = selectedColumns;
			this.preferences.setColumnsList(selectedColumns);
			this.columnsModel = null;
		}
	}

	/**
	 * Gets the columns model component used by the JSF pages
	 * 
	 * @return the columns model components
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		if (this.columnsModel == null) {
			List<SelectItem> available = new ArrayList<SelectItem>();
			List<SelectItem> selected = new ArrayList<SelectItem>();

			List<SelectItem> allColumns = getColumnsList();
			List<String> prefColumns = this.preferences.getColumnsList();
			for (SelectItem si : allColumns) {
				// Columns are split by the saved preferences, not by the columns field, so unsaved
				// edits are dropped when the model is rebuilt.
				if (prefColumns.contains(si.getValue())) {
					selected.add(si);
				} else {
					available.add(si);
				}
			}

			this.columnsModel = new DualListModel<SelectItem>(available,
					selected);
		}

		return columnsModel;
	}

	/**
	 * Sets the columns model itself from the JSF pages
	 * 
	 * @param columnsModel
	 *            the columns model to set
	 */
	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}

	/**
	 * Used by the JSF pages to get the CSS class for the row
	 * 
	 * @param jobEvent
	 *            the current object
	 * @return the CSS class
	 */
	public String calculateRow(JobFileEventUI jobEvent) {
		// Rows are only coloured when tamper detection is on. A missing checksum is yellow and is
		// checked before validity. A failed check is red. Everything else is white.
		if (this.logTamperDetection) {
			if (StringUtilities.isEmpty(jobEvent.getChecksum())) {
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			}
			if (!jobEvent.isValid()) {
				return AuditLogIndicatorClassEnum.RED.getClassName();
			}
		}
		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}

	/**
	 * Gets the list of the available columns to set the model
	 * 
	 * @return the list with all the columns (select items) available
	 */
	private List<SelectItem> getColumnsList() {
		// The insertion order is the order shown in the column picker. domain_id is offered only
		// in a multi-domain environment.
		List<SelectItem> sis = new ArrayList<SelectItem>();

		sis.add(new SelectItem("event_type",
				getBundleString("label.eventType")));
		if (DomainAPI.isMultiDomainEnvironment()) {
			sis.add(new SelectItem("domain_id", getBundleString("label.domain")));
		}
		sis.add(new SelectItem("start_time", getBundleString("label.startTime")));
		sis.add(new SelectItem("source_file_name", getBundleString("label.sourceFileName")));
		sis.add(new SelectItem("status", getBundleString("label.status")));
		sis.add(new SelectItem("task_name", getBundleString("label.taskName")));
		sis.add(new SelectItem("job_id", getBundleString("label.jobId")));
		sis.add(new SelectItem("admin_user", getBundleString("label.runUser")));
		sis.add(new SelectItem("event_id", getBundleString("label.eventId")));
		sis.add(new SelectItem("time_taken", getBundleString("label.timeTaken")));
		sis.add(new SelectItem("source_file_path", getBundleString("label.sourceFilePath")));
		sis.add(new SelectItem("source_file_size", getBundleString("label.sourceFileSize")));
		sis.add(new SelectItem("source_resource_name", getBundleString("label.sourceResourceName")));
		sis.add(new SelectItem("source_protocol", getBundleString("label.sourceProtocol")));
		sis.add(new SelectItem("source_server_host", getBundleString("label.sourceServerHost")));
		sis.add(new SelectItem("source_server_user", getBundleString("label.sourceServerUser")));
		sis.add(new SelectItem("destination_file_name", getBundleString("label.destinationFileName")));
		sis.add(new SelectItem("destination_file_path", getBundleString("label.destinationFilePath")));
		sis.add(new SelectItem("destination_file_size", getBundleString("label.destinationFileSize")));
		sis.add(new SelectItem("destination_resource_name", getBundleString("label.destinationResourceName")));
		sis.add(new SelectItem("destination_protocol", getBundleString("label.destinationProtocol")));
		sis.add(new SelectItem("destination_server_host", getBundleString("label.destinationServerHost")));
		sis.add(new SelectItem("destination_server_user", getBundleString("label.destinationServerUser")));
		sis.add(new SelectItem("agent_name", getBundleString("label.agentName")));
		sis.add(new SelectItem("agent_group_name", getBundleString("label.agentGroupName")));

		return sis;
	}

	/**
	 * Used to set the selected row
	 * 
	 * @param event
	 *            the event produced by the row click (or double click)
	 */
	public void rowClicked(ActionEvent event) {
		this.setSelectedItem((JobFileEventUI) TableUtilities
				.getSelectedRowObject(event));
	}

	/**
	 * Shows the details of the selected audit log entry
	 * 
	 * @return the unique navigation rule for the page
	 */
	public String viewAuditLog() {
		// The view form is passed through a request attribute, so it only lasts for the navigation
		// that follows.
		ViewJobFileAuditLogForm viewJobFileAuditLogForm = new ViewJobFileAuditLogForm(selectedItem);
		UIUtilities.getRequest().setAttribute("viewJobFileAuditLogForm",
				viewJobFileAuditLogForm);

		return "viewJobFileAuditLog";
	}

	/**
	 * Gets the selected item (usually used internally, with the row click
	 * method)
	 * 
	 * @return the selected item
	 */

	public JobFileEventUI getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Sets the selected item
	 * 
	 * @param selectedItem
	 *            the selected item
	 */
	public void setSelectedItem(JobFileEventUI selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * Shows the log details for the job of the selected entry
	 * 
	 * @return the navigation rule for the job log page, or null when no item
	 *         is selected
	 */
	public String showJobLog() {
		// Returns null with nothing selected, so the page stays where it is.
		if (selectedItem == null) {
			return null;
		}

		JobVO vo = new JobVO();
		vo.setId(selectedItem.getJobId());
		try {
			vo = JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
			JobLogForm jlf = new JobLogForm(vo);
			jlf.setCallerViewId("jobFileAuditLog");
			jlf.setOnLogs(true);

			UIUtilities.getRequest().setAttribute("jobLogForm", jlf);
		} catch (NoDataFoundException e) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.job.jobnotfound"),
					Long.valueOf(selectedItem.getJobId())), true);
		} catch (Exception e) {
			LOGGER.error(getBundleString("error.job.retrievingObject"), e);
			AdminClientActions.handleUnexpectedError();
		}

		return "jobLog";
	}

	/**
	 * Returns the name to use when exporting the log
	 * 
	 * @return the filename
	 */
	public String getExportFileName() {
		// Example: a call on 5 March 2024 returns "JobFileAuditLogs20240305". The date comes from
		// the server's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return "JobFileAuditLogs"
				+ sdf.format(Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Gets the unique navigation rule for the page
	 * 
	 * @return the unique navigation rule for the page
	 */
	@Override
	public String getNavigationRule() {
		return "jobFileAuditLog";
	}

	public boolean isMultiplePages() {
		// Needs the table component to be bound before this is called.
		return this.auditLogDataTable.getPageCount() > 1;
	}

	/**
	 * Method called to search after the user makes some change in the filters
	 */
	public void search() {
		this.auditLogDataModel = null;
		UIUtilities.clearTableState(this.auditLogDataTable);
	}

	/**
	 * Gets the current filter form components
	 * 
	 * @return the current filter form components
	 */
	public FilterForm getFilterForm() {
		return filterForm;
	}

	/**
	 * Gets the localized label for the given event type
	 * 
	 * @param eventType
	 *            the event type
	 * @return the label, or an empty string if none matches
	 */
	public static final String getEventTypeFromMessage(JobEventType eventType) {
		String message = "";
		switch (eventType) {
		case DELETE:
			message = getBundleString("option.eventType.delete");
			break;
		case READ:
			message = getBundleString("option.eventType.read");
			break;
		case READWRITE:
			message = getBundleString("option.eventType.readwrite");
			break;
		case RENAME:
			message = getBundleString("option.eventType.rename");
			break;
		case TRANSFER:
			message = getBundleString("option.eventType.transfer");
			break;
		case WRITE:
			message = getBundleString("option.eventType.write");
			break;
		default:
			break;
		}
		return message;
	}

	/**
	 * Gets the localized label for the given protocol
	 * 
	 * @param protocol
	 *            the protocol
	 * @return the label, or an empty string if none matches
	 */
	public static final String getProtocolFromMessage(ProtocolAuditInfo protocol) {
		String message = "";
		switch (protocol) {
		case NO_PROTOCOL:
			message = getBundleString("option.protocol.noprotocol");
			break;
		case S3:
			message = getBundleString("option.protocol.s3");
			break;
		case AS2:
			message = getBundleString("option.protocol.as2");
			break;
		case AS4:
			message = getBundleString("option.protocol.as4");
			break;
		case FTP:
			message = getBundleString("option.protocol.ftp");
			break;
		case FTPS:
			message = getBundleString("option.protocol.ftps");
			break;
		case GHTTPS:
			message = getBundleString("option.protocol.ghttps");
			break;
		case GOFAST:
			message = getBundleString("option.protocol.gofast");
			break;
		case HTTP:
			message = getBundleString("option.protocol.http");
			break;
		case HTTPS:
			message = getBundleString("option.protocol.https");
			break;
		case ICAP:
			message = getBundleString("option.protocol.icap");
			break;
		case IMAP:
			message = getBundleString("option.protocol.imap");
			break;
		case MQ:
			message = getBundleString("option.protocol.mq");
			break;
		case NS:
			message = getBundleString("option.protocol.ns");
			break;
		case OTHER:
			message = getBundleString("option.protocol.other");
			break;
		case PGP:
			message = getBundleString("option.protocol.pgp");
			break;
		case POP3:
			message = getBundleString("option.protocol.pop3");
			break;
		case REST:
			message = getBundleString("option.protocol.rest");
			break;
		case SCP:
			message = getBundleString("option.protocol.scp");
			break;
		case SFTP:
			message = getBundleString("option.protocol.sftp");
			break;
		case SMB:
			message = getBundleString("option.protocol.smb");
			break;
		case SMTP:
			message = getBundleString("option.protocol.smtp");
			break;
		case SOAP:
			message = getBundleString("option.protocol.soap");
			break;
		case WEBDAV:
			message = getBundleString("option.protocol.webdav");
			break;
		case AZURE:
			message = getBundleString("option.protocol.azure");
			break;
		case AGENT:
			message = getBundleString("option.protocol.agent");
			break;
		}
		return message;
	}

	/**
	 * Saves the current filter into one with the established user's filter name
	 */
	public void save() {
		// Saving in place needs both a selected saved filter and a filter loaded or created by
		// load or saveAs. Otherwise it does nothing.
		if (this.filterForm.getSelectedSavedFilter() == null
				|| this.filterVO == null)
			return;
		UserFilterUtilities.save(this.filterForm, this.filterVO);
	}

	/**
	 * Saves the current information as a new filter
	 */
	public void saveAs() {
		this.filterVO = UserFilterUtilities.saveAs(this.filterForm);
	}

	/**
	 * Loads a filter with the filter name specified
	 * 
	 * @param filterName
	 *            the filter name to load
	 */
	public void load(String filterName) {
		// The modified flag is cleared before loading, so the newly loaded filter starts out
		// unmodified.
		this.filterForm.setFilterModified(false);
		UIUtilities.clearTableState(this.auditLogDataTable);
		this.filterVO = UserFilterUtilities.load(this.filterForm, filterName);
	}

	/**
	 * Prepares the context to show the Manage Filters page
	 * 
	 * @return the navigation rule to go to the Manage Filters page
	 */
	public String manageFilters() {
		ManageFiltersForm mff = new ManageFiltersForm(this);
		UIUtilities.getRequest().setAttribute("manageFiltersForm", mff);

		return "manageFilters";
	}

	public boolean isExportAllAllowed() {
		// Needs the data model to be built first; getAuditLogDataModel creates it.
		return (this.auditLogDataModel.getRowCount() != 0)
				&& AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_EXPORT);
	}

	public boolean isExportPageAllowed() {
		// Exporting a single page is only offered when there is more than one page.
		return isExportAllAllowed() && isMultiplePages();
	}

	public boolean isDisableUser() {
		return disableUser;
	}

	public void setDisableUser(boolean disableUser) {
		this.disableUser = disableUser;
	}

	private static String getBundleString(String stringId) {
		// The bundle is looked up on every call using the current user's language. A missing key
		// raises MissingResourceException.
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.auditlogs.JobFileAuditLog",
				AdminClientUIUtilities.getCurrentLanguage()).getString(
				stringId);
	}
}

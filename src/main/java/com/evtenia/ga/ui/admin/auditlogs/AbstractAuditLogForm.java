package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AbstractLogPreferences;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the audit log pages of the file services (FTP, FTPS, SFTP, HTTPS, AS2, AS4, GoFast,
 * PeSIT). It holds the filters every audit log has (date, event id, system, command, status, user,
 * remote IP, tracking id), the column chooser, the selected row, export rights and the details
 * view; a subclass adds its own filters, columns, commands and data source.
 * <p>
 * The subclasses load their preferences after this constructor has run, so the filters are built
 * on the page's first render (preRender), not here. Request parameters "from" and "to" (epoch
 * milliseconds), "d" (a one-minute window from that time), "eid" (event id) and "status" (CSV of
 * I, W, E) preset the filters.
 */
public abstract class AbstractAuditLogForm implements Serializable, FilterSearchForm, BaseNavigationForm {
	/**
	 * Identifies this class's serialized form; the form implements Serializable and can be stored
	 * between requests.
	 */
	private static final long serialVersionUID = -2250478925361720498L;
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAuditLogForm.class);

	private static final String BUNDLE = "com.evtenia.ga.ui.admin.auditlogs.AuditLog";
	public static final String STATUS_INFO = "I";
	public static final String STATUS_WARNING = "W";
	public static final String STATUS_ERROR = "E";

	protected FilterForm filterForm = null;
	protected UserFilterVO filterVO = null;
	protected List<String> columns = null;
	protected AbstractAuditLogDataModel auditLogDataModel = null;
	protected AuditLogVO selectedLog = null;
	protected DataTable auditLogDataTable = null;

	private DualListModel<SelectItem> columnsModel = null;
	private boolean initialized = false;
	private Date fromDate = null;
	private Date toDate = null;
	private String eventId = null;
	private String[] status = null;
	private int dateRange = 0;

	public AbstractAuditLogForm() {
		// The default range is read here, before the request preset below, so it is used only when
		// the request gives no complete from/to window.
		dateRange = LogManagerSettings.getInstance().getDefaultDateRange();
		// User preferences can be absent, for example while no user is signed in, so the current
		// page is recorded only when they exist.
		if (AdminClientUIUtilities.getUserPreferences() != null) {
			AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences().setCurrentPageElement(getCurrentPage());
		}
		// The request is read here because it is the page's first request; the filters built later
		// on the first render only see what these fields saved.
		initFromParams();
	}

	/**
	 * The id of the HTML form that holds the log table and the filter bar.
	 */
	protected abstract String getTableFormName();

	/**
	 * The path of this page, remembered as the audit log page the user last opened.
	 */
	protected abstract String getCurrentPage();

	protected abstract AuditLogVO getAuditLogDetails(long eventId) throws DAOException;

	public abstract String getFileName();

	public abstract AbstractAuditLogDataModel getAuditLogDataModel();

	protected abstract AbstractLogPreferences getPreferences();

	/**
	 * Every column the page can show: value is the column name, label its heading.
	 */
	protected abstract List<SelectItem> getColumnsList();

	/**
	 * Adds the filters only this log has, and sets the page id of saved filters.
	 */
	protected abstract void addCustomFilters(FilterForm filterForm);

	/**
	 * The commands this log records, as options of the command filter.
	 */
	protected abstract List<FilterOption> getCommandOptions();

	/**
	 * The action a user needs to export this log.
	 */
	protected abstract IAMAction getLogExportAction();

	/**
	 * Filters are built only on the first render, and the table state is cleared with them.
	 */
	public void preRender() {
		// The flag is shared with loadBeforeRender, so whichever runs first builds the filters and
		// later renders keep the user's choices.
		if (!initialized) {
			initialized = true;
			UIUtilities.clearTableState(auditLogDataTable);
			loadFilters();
		}
	}

	/**
	 * A post of a view whose form is gone (the browser's Back) comes before any render: the form
	 * builds its filters and the table loads the page it shows (through getAuditLogDataModel, which
	 * calls this first), so a row's action finds its entry.
	 */
	protected void loadBeforeRender() {
		if (!initialized) {
			initialized = true;
			loadFilters();
			// The filters must exist before the lazy load, or the page would be loaded without the
			// selected conditions.
			auditLogDataTable.loadLazyData();
		}
	}

	private void initFromParams() {
		if (UIUtilities.getRequest() == null) {
			return;
		}
		String from = UIUtilities.getRequest().getParameter("from");
		String to = UIUtilities.getRequest().getParameter("to");
		String d = UIUtilities.getRequest().getParameter("d");
		String eid = UIUtilities.getRequest().getParameter("eid");
		String statusParam = UIUtilities.getRequest().getParameter("status");
		// A bad number is logged and ignored. If "from" parses but "to" does not, toDate stays
		// null and the default range applies.
		try {
			if (StringUtilities.isNotEmpty(from)) {
				fromDate = new Date(Long.parseLong(from));
			}
			if (StringUtilities.isNotEmpty(to)) {
				toDate = new Date(Long.parseLong(to));
			}
			// "d" wins over "from" and "to". For example, d=1000000 sets fromDate to 1000000 and
			// toDate to 1060000, which is one minute later.
			if (StringUtilities.isNotEmpty(d)) {
				long time = Long.parseLong(d);
				fromDate = new Date(time);
				toDate = new Date(time + (1000 * 60));
			}
		}
		catch (NumberFormatException e) {
			LOGGER.error(e.getMessage(), e);
		}
		if (StringUtilities.isNotEmpty(eid)) {
			eventId = eid;
		}
		if (StringUtilities.isNotEmpty(statusParam)) {
			status = StringUtilities.csvToStringArray(statusParam, true);
		}
	}

	private void loadFilters() {
		// The leading colon makes the form id absolute from the view root, so it resolves from any
		// naming container.
		filterForm = new FilterForm(this, ":" + getTableFormName(), AdminClientUIUtilities.getCurrentLanguage());

		DateFilter date = DateFilter.create(filterForm, getBundleString("label.date"), "start_time", true, true, "startTime");
		// A preset needs both bounds; with only one, the default range option is used instead.
		if (fromDate != null && toDate != null) {
			date.setStartDate(fromDate);
			date.setEndDate(toDate);
		}
		else {
			date.setSelectedDateRangeOption(dateRange);
		}

		TextFilter eventIdFilter = TextFilter.create(filterForm, getBundleString("label.eventId"), "event_id", false, "eventId");
		eventIdFilter.setCustomQuery(new EventIdQuery());
		// A preset event id is marked as selected so the first search already applies it.
		if (StringUtilities.isNotEmpty(eventId)) {
			eventIdFilter.setValue(eventId);
			filterForm.addSelectedFilter(eventIdFilter);
		}

		TextFilter.create(filterForm, getBundleString("label.systemName"), "system_name", false, "systemName");

		CheckboxFilter commandFilter = CheckboxFilter.create(filterForm, getBundleString("label.command"), "command", false, "command");
		commandFilter.setStringType(false);
		commandFilter.setOptions(getCommandOptions());

		// The filter's column is "severity", and the stored codes are I, W and E.
		CheckboxFilter statusFilter = CheckboxFilter.create(filterForm, getBundleString("label.status"), "severity", false, "status");
		FilterOption ok = statusFilter.addOption(getBundleString("option.status.successful"), STATUS_INFO);
		FilterOption warning = statusFilter.addOption(getBundleString("option.status.warning"), STATUS_WARNING);
		FilterOption error = statusFilter.addOption(getBundleString("option.status.failed"), STATUS_ERROR);
		// Codes match case-insensitively and unknown codes are skipped. The filter is still marked
		// selected even when no code matched.
		if (status != null && status.length > 0) {
			List<FilterOption> selected = new ArrayList<FilterOption>(status.length);
			for (String s : status) {
				if (STATUS_INFO.equalsIgnoreCase(s))
					selected.add(ok);
				else if (STATUS_WARNING.equalsIgnoreCase(s))
					selected.add(warning);
				else if (STATUS_ERROR.equalsIgnoreCase(s))
					selected.add(error);
			}
			statusFilter.setSelectedOptions(selected);
			filterForm.addSelectedFilter(statusFilter);
		}

		TextFilter.create(filterForm, getBundleString("label.user"), "user_name", false, "user");
		TextFilter.create(filterForm, getBundleString("label.remoteIp"), "remote_ip", false, "remoteIp");
		TextFilter.create(filterForm, getBundleString("label.trackingId"), "session_id", false, "trackingId");

		// Subclass filters come after the shared ones. Saved filter names are loaded last, after
		// addCustomFilters has set the page id they are stored under.
		addCustomFilters(filterForm);
		UserFilterUtilities.setSavedFilterNames(filterForm);
	}

	public FilterForm getFilterForm() {
		return filterForm;
	}

	/**
	 * Drops the data model, so the next render searches again with the selected filters.
	 */
	public void search() {
		auditLogDataModel = null;
		UIUtilities.clearTableState(auditLogDataTable);
	}

	public void logClicked(ActionEvent event) {
		selectedLog = (AuditLogVO) TableUtilities.getSelectedRowObject(event);
	}

	public AuditLogVO getSelectedLog() {
		return selectedLog;
	}

	public void setSelectedLog(AuditLogVO selectedLog) {
		this.selectedLog = selectedLog;
	}

	/**
	 * The outcome of the details page.
	 */
	public String getViewAuditLogView() {
		return "viewAuditLog";
	}

	/**
	 * Opens the details of the selected log with its trigger and antivirus entries; the details
	 * page returns to callerViewId. On an error the user stays on this page.
	 */
	protected String viewAuditLog(String callerViewId) {
		if (selectedLog == null) {
			return null;
		}
		// The same event id keys the details, the trigger log entries (as a string) and the
		// antivirus entries.
		long id = selectedLog.getEventId();
		AuditLogVO details = null;
		List<TriggerLogVO> triggerLogs = null;
		List<AntivirusAuditLogUIWrapper> antivirusLogs = null;
		try {
			details = getAuditLogDetails(id);
			// A missing entry gets the "not found" message instead of a DAO error.
			if (details == null) {
				throw new NoDataFoundException();
			}
			triggerLogs = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getTriggerLogDAO().getDetails(String.valueOf(id));
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(b -> new AntivirusAuditLogUIWrapper(b))
					.collect(Collectors.toList());
		}
		catch (NoDataFoundException e) {
			UIUtilities.addError(getBundleString("error.viewAuditLog"));
			return null;
		}
		catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);
		form.setCallerViewId(callerViewId);
		// The details page gets its form from this request attribute, not from this form.
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return getViewAuditLogView();
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public boolean isEventIdRendered() {
		return columns.contains("event_id");
	}

	public boolean isDomainRendered() {
		return columns.contains("domain_id");
	}

	public boolean isSystemNameRendered() {
		return columns.contains("system_name");
	}

	public boolean isStartTimeRendered() {
		return columns.contains("start_time");
	}

	public boolean isEndTimeRendered() {
		return columns.contains("end_time");
	}

	public boolean isTimeTakenRendered() {
		return columns.contains("time_taken");
	}

	public boolean isCommandRendered() {
		return columns.contains("command");
	}

	public boolean isEventTypeRendered() {
		return columns.contains("event_type");
	}

	public boolean isStatusRendered() {
		return columns.contains("severity");
	}

	public boolean isLocalIpRendered() {
		return columns.contains("local_ip");
	}

	public boolean isLocalPortRendered() {
		return columns.contains("local_port");
	}

	public boolean isRemoteIpRendered() {
		return columns.contains("remote_ip");
	}

	public boolean isRemotePortRendered() {
		return columns.contains("remote_port");
	}

	public boolean isTrackingIdRendered() {
		return columns.contains("session_id");
	}

	public boolean isUserRendered() {
		return columns.contains("user_name");
	}

	public boolean isFilePathRendered() {
		return columns.contains("file_path");
	}

	public boolean isVirtualPathRendered() {
		return columns.contains("virtual_path");
	}

	public boolean isFileSizeRendered() {
		return columns.contains("file_size");
	}

	public boolean isRemarksRendered() {
		return columns.contains("remarks");
	}

	public void resetColumns() {
		columnsModel = null;
	}

	/**
	 * At least one column must stay selected; otherwise the current columns are kept and an error
	 * is shown.
	 */
	public void adjustColumns() {
		// The target side holds the columns the user chose, in the order they were arranged.
		List<SelectItem> selected = columnsModel.getTarget();
		if (selected.size() < 1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}
		List<String> adjusted = new ArrayList<String>(selected.size());
		for (SelectItem item : selected) {
			adjusted.add(item.getValue().toString());
		}
		columns = adjusted;
		// The chosen order is kept in columns and saved. The rebuilt model shows the order of
		// getColumnsList.
		getPreferences().setColumnsList(adjusted);
		// Dropping the model makes getColumnsModel rebuild it from the saved preferences.
		columnsModel = null;
	}

	public void defaultColumns() {
		getPreferences().setColumnsAsDefault();
		columnsModel = null;
		// The columns are re-read after the reset so the table matches the defaults at once.
		columns = getPreferences().getColumnsList();
	}

	/**
	 * Columns in the preferences go to the target side, the rest to the available side, both in
	 * the order of getColumnsList.
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		if (columnsModel == null) {
			List<SelectItem> available = new ArrayList<SelectItem>();
			List<SelectItem> target = new ArrayList<SelectItem>();
			List<String> selected = getPreferences().getColumnsList();
			for (SelectItem item : getColumnsList()) {
				// The match uses the item's value, so column names in the preferences must equal
				// the values from getColumnsList.
				if (selected.contains(item.getValue()))
					target.add(item);
				else
					available.add(item);
			}
			columnsModel = new DualListModel<SelectItem>(available, target);
		}
		return columnsModel;
	}

	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}

	public String getSortColumn() {
		return getPreferences().getSortColumnElement();
	}

	public String getSortOrder() {
		return SortOrder.parse(getPreferences().getSortOrderElement()).getLongCode();
	}

	public void setPageSize(int size) {
		getPreferences().setPageSizeElement(size);
	}

	public DataTable getAuditLogDataTable() {
		return auditLogDataTable;
	}

	public void setAuditLogDataTable(DataTable auditLogDataTable) {
		this.auditLogDataTable = auditLogDataTable;
	}

	public boolean isMultiplePages() {
		// Without a bound table there are no pages, so this is false.
		return auditLogDataTable != null && auditLogDataTable.getPageCount() > 1;
	}

	/**
	 * Export is offered only when the table has rows and the user holds the export action.
	 */
	public boolean isExportAllAllowed() {
		if (auditLogDataTable == null || auditLogDataTable.getRowCount() == 0)
			return false;
		return AdminClientUIUtilities.doesUserHaveAction(getLogExportAction());
	}

	public boolean isExportPageAllowed() {
		// Exporting one page is offered only when there is more than one page; otherwise "all"
		// already covers it.
		return isExportAllAllowed() && isMultiplePages();
	}

	/**
	 * Strings shared by the audit log pages, in the current user's language. A subclass falls back
	 * to its own bundle for a key that is not here.
	 */
	protected String getBundleString(String key) {
		// A missing key throws MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}

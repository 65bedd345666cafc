package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.AbstractLogPreferences;
import com.evtenia.dpa.prefs.GoFastAuditLogPreferences;
import com.evtenia.ga.core.auditlog.gofast.GoFastAuditLogAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

/**
 * Handle the go-fast audit log operations.
 */
public class GoFastAuditLogForm extends AbstractAuditLogForm
{
	private GoFastAuditLogPreferences preferences = null;
	private boolean logTamperDetection = false;
	/**
	 * Default contructor.
	 */
	public GoFastAuditLogForm()
	{
		super();
		preferences = AdminClientUIUtilities.getUserPreferences().
			getGoFastAuditLogPreferences();
		// The tamper detection setting is read once when the form is built, so a change to it
		// shows only on forms created afterwards.
		logTamperDetection = LogManagerSettings.getInstance().
			getLogsTamperDetection();
		// This must come after the preferences are loaded, because the defaults read the column
		// list from them.
		setDefaults();
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getTableFormName()
	 */
	protected String getTableFormName()
	{
		return "GoFastAuditLogListForm";
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getCurrentPage()
	 */
	protected String getCurrentPage()
	{
		return "/logs/auditlogs/GoFastAuditLog.xhtml";
	}

	/**
	 * Initialize the default values.
	 */
	private void setDefaults()
	{
		columns = preferences.getColumnsList();
	}

	/**
	 * Returns the available page sizes.
	 *
	 * @return <code>String</code> the page sizes.
	 */
	public String getPageSizes()
	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	/**
	 * Returns the current page size.
	 *
	 * @return <code>int</code> the current page size.
	 */
	public int getCurrentPageSize()
	{
		return preferences.getPageSizeElement();
	}

	/**
	 * Executes when the user selects a row in the table.
	 * Presents the go-fast audit log details page.
	 *
	 * @return <code>String</code> with the jsf navigation rule.
	 */
	public String viewAuditLog()
	{
		return viewAuditLog("gofastAuditLog");
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getAuditLogDetails(long)
	 */
	public AuditLogVO getAuditLogDetails(long eventId) throws DAOException
	{
		// The eventId argument is not used; the details are looked up by the event id of the
		// currently selected log, passed as a string.
		return GoFastAuditLogAPI.getDetails(String.valueOf(
			selectedLog.getEventId()));
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getFileName()
	 */
	public String getFileName()
	{
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// name carries the local date only, so for example a call on the 5th of March 2024 yields
		// "GoFastAuditLog20240305".
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		return "GoFastAuditLog" + df.format(System.currentTimeMillis());
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getAuditLogDataModel()
	 */
	public AbstractAuditLogDataModel getAuditLogDataModel()
	{
		loadBeforeRender();
		// The model is built once and cached, so it keeps the filters and domains selected at that
		// moment until auditLogDataModel is reset elsewhere.
		if(auditLogDataModel == null)
		{
			auditLogDataModel = new GoFastAuditLogDataModel(
				filterForm.getSelectedFilters(),
				AdminClientUIUtilities.getSelectedDomains());
		}
		return auditLogDataModel;
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getPreferences()
	 */
	protected AbstractLogPreferences getPreferences()
	{
		return preferences;
	}

	/**
	 * Calculate the row CSS class.
	 *
	 * @param vo the value object.
	 * @return <code>String</code> with the CSS class.
	 */
	public String calculateRow(GoFastAuditLogVO vo)
	{
		// With tamper detection off, every row is white. With it on, a missing checksum gives
		// yellow before validity is checked, so a row with no checksum is never shown red.
		if(logTamperDetection)
		{
			if(StringUtilities.isEmpty(vo.getChecksum()))
			{
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			}

			if(!vo.isValid())
			{
				return AuditLogIndicatorClassEnum.RED.getClassName();
			}
		}

		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}

	/**
	 * Returns the columns available to present.
	 *
	 * @return <code>List</code> of <code>SelectItem</code>.
	 */
	protected List<SelectItem> getColumnsList()
	{
		List<SelectItem> items = new ArrayList<SelectItem>();
		items.add(new SelectItem("event_id",
			getBundleString("label.eventId")));

		// The domain column is offered only in a multi-domain environment. The column keys here
		// must match the names stored in the column preferences.
		if(DomainAPI.isMultiDomainEnvironment())
		{
			items.add(new SelectItem("domain_id",
				getBundleString("label.domain")));
		}

		items.add(new SelectItem("system_name",
			getBundleString("label.systemName")));

		items.add(new SelectItem("start_time",
			getBundleString("label.startTime")));

		items.add(new SelectItem("end_time",
			getBundleString("label.endTime")));

		items.add(new SelectItem("time_taken",
			getBundleString("label.duration")));

		items.add(new SelectItem("command",
			getBundleString("label.command")));

		items.add(new SelectItem("event_type",
			getBundleString("label.eventType")));

		items.add(new SelectItem("severity",
			getBundleString("label.status")));

		items.add(new SelectItem("local_ip",
			getBundleString("label.localIp")));

		items.add(new SelectItem("local_port",
			getBundleString("label.localPort")));

		items.add(new SelectItem("remote_ip",
			getBundleString("label.remoteIp")));

		items.add(new SelectItem("remote_port",
			getBundleString("label.remotePort")));

		items.add(new SelectItem("session_id",
			getBundleString("label.trackingId")));

		items.add(new SelectItem("user_name",
			getBundleString("label.user")));

		items.add(new SelectItem("file_path",
			getBundleString("label.filePath")));

		items.add(new SelectItem("virtual_path",
			getBundleString("label.virtualPath")));

		items.add(new SelectItem("file_size",
			getBundleString("label.fileSize")));

		items.add(new SelectItem("remarks",
			getBundleString("label.remarks")));
		return items;
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#addCustomFilters(com.evtenia.commons.filters.FilterForm)
	 */
	protected void addCustomFilters(FilterForm form)
	{
		// The page id must be set before the filters are added and the saved names are loaded, so
		// that saved filters are tied to this page type.
		form.setPageId(FilterPageType.GOFAST_AUDIT_LOG.getCode());

		TextFilter.create(form, getBundleString("label.filePath"),
			"file_path", false, "physicalPath");

		TextFilter.create(form, getBundleString("label.virtualPath"),
			"virtual_path", false, "virtualPath");

		UserFilterUtilities.setSavedFilterNames(form);
	}

	/**
	 * Returns the command options for inclusion or removal.
	 *
	 * @return <code>List</code> of <code>FilterOption</code>.
	 */
	protected List<FilterOption> getCommandOptions()
	{
		// The numeric codes are the command values stored in the log. The labels come only from
		// the bundle. The list is sized for the nine options added.
		List<FilterOption> items = new ArrayList<FilterOption>(9);
		items.add(new FilterOption(new Integer(10),
			getBundleString("command.login")));

		items.add(new FilterOption(new Integer(99),
			getBundleString("command.logout")));

		items.add(new FilterOption(new Integer(11),
			getBundleString("command.download")));

		items.add(new FilterOption(new Integer(12),
			getBundleString("command.upload")));

		items.add(new FilterOption(new Integer(13),
			getBundleString("command.mkdir")));

		items.add(new FilterOption(new Integer(14),
			getBundleString("command.delete")));

		items.add(new FilterOption(new Integer(15),
			getBundleString("command.rename")));

		items.add(new FilterOption(new Integer(80),
			getBundleString("command.connect")));

		items.add(new FilterOption(new Integer(81),
			getBundleString("command.disconnect")));

		return items;
	}

	/**
	 * Saves a filter.
	 */
	public void save()
	{
		// Nothing is saved unless a saved filter is selected and a filter was loaded or created by
		// saveAs or load.
		if(filterForm.getSelectedSavedFilter() != null && filterVO != null)
		{
			UserFilterUtilities.save(filterForm, filterVO);
		}
	}

	/**
	 * Saves a filter.
	 */
	public void saveAs()
	{
		filterVO = UserFilterUtilities.saveAs(filterForm);
	}

	/**
	 * Loads a saved or active filter.
	 *
	 * @param filterName the filter to load, it can be saved or active.
	 */
	public void load(String filterName)
	{
		// The table state is cleared before loading, so paging and sorting from the previous
		// filter do not carry over.
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(auditLogDataTable);
		filterVO = UserFilterUtilities.load(filterForm, filterName);
	}

	/**
	 * Manages the filters that can be shown by the current user.
	 *
	 * @return <code>String</code> with the jsf navigation rule.
	 */
	public String manageFilters()
	{
		UIUtilities.getRequest().setAttribute("manageFiltersForm",
			new ManageFiltersForm(this));
		return "manageFilters";
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getNavigationRule()
	 */
	public String getNavigationRule()
	{
		return "gofastAuditLog";
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getLogExportAction()
	 */
	protected IAMAction getLogExportAction()
	{
		return IAMAction.GOFASTLOGS_EXPORT;
	}

	/**
	 * Returns a string from the resource bundle associated with this class.
	 *
	 * @param resourceId the resource id to load the string for.
	 *
	 * @return <code>String</code> containing the desired string.
	 *
	 * @throws MissingResourceException if the resource could not be found.
	 */
	protected String getBundleString(String resourceId)
	{
		// The parent bundle is tried first. Keys missing there fall back to the GoFastAuditLog
		// bundle in the current language. A key missing from both still throws
		// MissingResourceException.
		try
		{
			return super.getBundleString(resourceId);
		}catch(MissingResourceException me)
		{
			ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.auditlogs.GoFastAuditLog",
				AdminClientUIUtilities.getCurrentLanguage());
			return bundle.getString(resourceId);
		}
	}
}

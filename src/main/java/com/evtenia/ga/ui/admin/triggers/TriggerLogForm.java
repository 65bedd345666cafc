/*
 * Backs the JSF page that lists trigger execution log entries, either for all triggers or, when
 * triggerId is above 0, as the history of one trigger. The constructors seed dates, event id,
 * trigger name, event type and status from their arguments or from request parameters, plus user
 * preferences. loadFilters then turns those seeds into selected filters of a FilterForm, on the
 * first render or the first data-model access, whichever comes first. The lazy TriggerLogDataModel
 * and the CSV export both query with those selected filters and triggerId. A row click stores the
 * chosen entry, which the detail and audit-log actions read before handing a new form to the next
 * view through a request attribute.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.TriggerDetailLogDAO;
import com.evtenia.dpa.dao.TriggerDetailLogVO;
import com.evtenia.dpa.dao.TriggerLogDAO;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.TriggerLogPreferences;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.triggers.TriggerLogCSVExporter;
import com.evtenia.ga.core.auditlog.AuditLogAPI;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.logs.TriggerAuditAPI;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.auditlogs.AntivirusAuditLogUIWrapper;
import com.evtenia.ga.ui.admin.auditlogs.ViewAuditLogForm;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerLogForm implements Serializable, FilterSearchForm, BaseNavigationForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TriggerLogForm.class);
	private static final long serialVersionUID = -2188225117778239950L;
	
	/**
	 * Single-letter status codes used as the values of the status checkbox options; initFromParams
	 * and loadFilters match incoming codes against them without regard to case.
	 */
	public static final String STATUS_SUCCESSFUL="S";
	public static final String STATUS_FAILED="F";
	public static final String STATUS_ACTIVE="A";
	
	/**
	 * The help topic ids carry single quotes inside the string; getHelpTopicId returns the history
	 * topic when triggerId is above 0, otherwise the log topic.
	 */
	public static final String HELP_TOPIC_VIEW_TRIGGER_LOG = "'log_Trigger'";
	public static final String HELP_TOPIC_TRIGGER_HISTORY = "'trigger_ExecutionHistory'";
	
	private Date fromDate = null;
	private Date toDate = null;
	/**
	 * 0 means the general log; a value above 0 switches heading, help topic and tab title, and
	 * limits the data model and export to that trigger.
	 */
	private int triggerId = 0;
	private String triggerName = null;
	private String eventId = null;
	/**
	 * Cache for getEventTypes, filled on first call in the current language and kept for the life
	 * of the form.
	 */
	private List<SelectItem> eventTypes=null;
	/**
	 * 0 preselects no event type; otherwise loadFilters selects the enabled option whose Integer
	 * value equals it.
	 */
	private int selectedEventTypeId = 0;
	/**
	 * Status codes from setStatus or the comma-separated status parameter; read only by
	 * loadFilters, so changes after the filters are built have no effect on them.
	 */
	private String[] status=null;
	/**
	 * Column keys of the visible columns, in display order; the is...Rendered checks and the CSV
	 * export both read this list.
	 */
	private List<String> columns = null;
	/**
	 * Built lazily by getColumnsModel from the saved preferences; setting it to null forces a
	 * rebuild on next access.
	 */
	private DualListModel<SelectItem> columnsModel = null;
	/**
	 * Set by rowClicked; showTriggerDetailLog and viewAuditLog dereference it, so a row click has
	 * to come before either action.
	 */
	private TriggerLogVO selectedTrigger = null;
	private TriggerLogPreferences preferences = null;
	private TriggerLogDataModel triggerLogDataModel = null;
	private DataTable triggerLogDataTable = null;
	/**
	 * Shared by preRender and getTriggerLogDataModel so that loadFilters runs once per form, in
	 * whichever of the two the framework calls first.
	 */
	private boolean initialized = false;
	protected FilterForm filterForm = null;
	/**
	 * Date range option applied to the date filter when an explicit from/to pair is not available.
	 */
	private int dateRange = 0;
	private boolean logTamperDetection = false;
	/**
	 * Set by saveAs and load; save writes only when this is non-null.
	 */
	private UserFilterVO filterVO = null;
	
	/**
	 * Runs the one-time setup on the first render only; later renders keep whatever filters the
	 * user has changed since.
	 */
	public void preRender() 
	{
		if (!initialized) 
		{
			initialized = true;
			UIUtilities.clearTableState(this.triggerLogDataTable);
			loadFilters();
		}
	}
	
	public TriggerLogForm()
	{
		// Defaults come first so that a dateRange request parameter read in initFromParams
		// overrides the configured default range.
		setDefaults();
		initFromParams();
	}
	
	public TriggerLogForm(Date fromDate, Date toDate, String eventId)
	{
		// Used when a caller opens the log for a time window and event id; request parameters are
		// not read in this path.
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.eventId = eventId;
		
		setDefaults();
	}
	
	public TriggerLogForm(int triggerId, String triggerName, int eventTypeId)
	{
		// Used for a single trigger's history; the event type id preselects that type in
		// loadFilters.
		this.triggerId = triggerId;
		this.triggerName = triggerName;
		this.selectedEventTypeId = eventTypeId;
		
		setDefaults();
	}
	
	/**
	 * Every constructor calls this, so preferences and columns are set before any getter runs.
	 */
	private void setDefaults()
	{
		// Visible columns come from the user's trigger log preferences; the current page is
		// recorded in the audit log preferences.
		preferences = AdminClientUIUtilities.getUserPreferences().getTriggerLogPreferences();
		columns = preferences.getColumnsList();
		AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences()
				.setCurrentPageElement("/logs/triggers/TriggerLog.xhtml");	
		
		// The default date range and the tamper detection flag come from LogManagerSettings.
		dateRange = LogManagerSettings.getInstance().getDefaultDateRange();
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
	}
	
	private void loadFilters()
	{
		// Each call builds a new FilterForm, which drops any filters selected before.
		filterForm = new FilterForm(this, ":triggerLogForm", AdminClientUIUtilities.getCurrentLanguage());
			
		filterForm.setPageId(FilterPageType.TRIGGER_AUDIT_LOG.getCode());
		
		DateFilter dateFilter = DateFilter.create(this.filterForm, getBundleString("label.date"),"start_time",true,true,"startTime");
		
		// The explicit dates win only when both are set; with just a from date, for example, the
		// default range option is used instead.
		if (this.fromDate != null && this.toDate != null)
		{
			dateFilter.setStartDate(this.fromDate);
			dateFilter.setEndDate(this.toDate);
		}
		else
		{
			dateFilter.setSelectedDateRangeOption(this.dateRange);
		}
		
		//Now move on and load the other filters
		TextFilter filter = TextFilter.create(this.filterForm, getBundleString("label.triggerName"),"trg_name",false, "triggerName");
		// Text, status and event-type filters are marked selected only when a seed value exists,
		// so an empty seed leaves the filter available but unused.
		if (StringUtilities.isNotEmpty(this.triggerName))
		{
			filter.setValue(this.triggerName);
			this.filterForm.addSelectedFilter(filter);
		}
		
		filter = TextFilter.create(this.filterForm, getBundleString("label.eventId"),"trg_event_id",false, "eventId");
		// The event id filter hands building its query to EventIdQuery instead of the text
		// filter's own query.
		filter.setCustomQuery(new EventIdQuery());
		if (StringUtilities.isNotEmpty(this.eventId))
		{
			filter.setValue(this.eventId);
			this.filterForm.addSelectedFilter(filter);
		}
		
		CheckboxFilter cbfilter = CheckboxFilter.create(this.filterForm, getBundleString("label.status"),"status",false, "status");
		FilterOption activeOption = cbfilter.addOption(getBundleString("status.active"), STATUS_ACTIVE);
		FilterOption successfulOption = cbfilter.addOption(getBundleString("status.successful"), STATUS_SUCCESSFUL);
		FilterOption failedOption = cbfilter.addOption(getBundleString("status.failed"), STATUS_FAILED);
		
		// Unknown codes are skipped, but the filter is still marked selected; a status of {"X"}
		// gives a selected filter with no options.
		if (this.status != null && this.status.length > 0)
		{
			List<FilterOption> selectedOptions = new ArrayList<FilterOption>(this.status.length);
			for (String s : this.status)
			{
				// Status values passed in via URL are matched case-insensitively
				if (STATUS_SUCCESSFUL.equalsIgnoreCase(s))
				{
					selectedOptions.add(successfulOption);
				}
				else if (STATUS_FAILED.equalsIgnoreCase(s))
				{
					selectedOptions.add(failedOption);
				}
				else if (STATUS_ACTIVE.equalsIgnoreCase(s))
				{
					selectedOptions.add(activeOption);
				}				
			}
			
			cbfilter.setSelectedOptions(selectedOptions);
			this.filterForm.addSelectedFilter(cbfilter);
		}

		// Service options carry Integer values (string type off); no seed preselects any of them.
		// viewAuditLog compares against the labels of the same codes.
		cbfilter = CheckboxFilter.create(this.filterForm, getBundleString("label.service"),"service",false, "service");
		cbfilter.setStringType(false);
		cbfilter.addOption(getBundleString("service.GHTTPS"), Integer.valueOf(1));
		cbfilter.addOption(getBundleString("service.GFTP"), Integer.valueOf(2));
		cbfilter.addOption(getBundleString("service.GFTPS"), Integer.valueOf(4));
		cbfilter.addOption(getBundleString("service.GSFTP"), Integer.valueOf(8));
		cbfilter.addOption(getBundleString("service.AS2"), Integer.valueOf(16));
		cbfilter.addOption(getBundleString("service.GoFast"), Integer.valueOf(32));
		cbfilter.addOption(getBundleString("service.AS4"), Integer.valueOf(256));
		cbfilter.addOption(getBundleString("service.PeSIT"), Integer.valueOf(512));
		
		//Event Types
		cbfilter = CheckboxFilter.create(this.filterForm, getBundleString("label.eventType"), "event_type_id", false, "eventType");
		// Event-type option values are Integers, as the cast below requires; disabled event types
		// are not offered at all.
		cbfilter.setStringType(false);
		
		//Add an option for each enabled event type
		for (SelectItem item : this.getEventTypes())
		{
			if (!item.isDisabled())
			{
				FilterOption option = cbfilter.addOption(item.getLabel(),item.getValue(),item.getDescription());
				
				// When the selected id matches an enabled type, that single option is selected and
				// the filter is marked selected.
				if (this.selectedEventTypeId > 0 && ((Integer)item.getValue()).intValue() == this.selectedEventTypeId)
				{
					List<FilterOption> selectedOptions = new ArrayList<FilterOption>();
					selectedOptions.add(option);
					cbfilter.setSelectedOptions(selectedOptions);
					this.filterForm.addSelectedFilter(cbfilter);
				}
			}
		}
		
		// Saved filter names are attached last, once every filter exists.
		UserFilterUtilities.setSavedFilterNames(this.filterForm);
	}
	
	private void initFromParams()
	{
		//'from' and 'to' are millisecond timestamps
		String from = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("from");
		// from and to are parsed as epoch milliseconds; a value that fails to parse is logged and
		// the date stays as it was.
		String to = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("to");
		String range = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("dateRange");
		String statusParam = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("status");
		
		String tEventId = UIUtilities.getRequest().getParameter("eid");
		String dateParam = UIUtilities.getRequest().getParameter("d");
		
		if(StringUtilities.isNotEmpty(from)) 
		{
			try
			{
				this.fromDate = new Date(Long.parseLong(from));
			}
			catch(Exception e)
			{
				LOGGER.error(getBundleString("error.invalidFromDate"),e);
			}
		}
		
		if(StringUtilities.isNotEmpty(to)) 
		{
			try
			{
				this.toDate = new Date(Long.parseLong(to));
			}
			catch(Exception e)
			{
				LOGGER.error(getBundleString("error.invalidToDate"),e);
			}
		}
		
		if(StringUtilities.isNotEmpty(range)) 
		{
			this.dateRange = Integer.parseInt(range);
		}
		
		if(StringUtilities.isNotEmpty(statusParam)) 
		{
			// The status parameter is split on commas, so "s,F" yields two codes that loadFilters
			// matches to the successful and failed options.
			this.status = StringUtilities.csvToStringArray(statusParam, true);			
		}
		
		// The d parameter runs after from and to, so it replaces them with a one-minute window:
		// d=1000 gives fromDate 1000 and toDate 61000.
		if (StringUtilities.isNotEmpty(dateParam))
		{
			long d = Long.valueOf(dateParam);
			this.fromDate = new Date(d);
			this.toDate = new Date(d + 60000L);
		}
		
		// A non-empty eid parameter sets the event id seed for the event id filter.
		if (StringUtilities.isNotEmpty(tEventId))
		{
			this.eventId = tEventId;
		}
	}
	
	public String getDisplayEventId(TriggerLogVO vo)
	{
		// Formats the entry's numeric event id for display through AdminClientUIUtilities.
		return AdminClientUIUtilities.formatEventId(vo.getEventId());
	}
	
	public void setFromDate(Date fromDate) 
	{
		this.fromDate = fromDate;
	}
	
	public Date getFromDate() 
	{
		return this.fromDate;
	}
	
	public void setToDate(Date toDate) 
	{
		this.toDate = toDate;
	}
	
	public Date getToDate() 
	{
		return this.toDate;
	}
	
	public void setTriggerId(int triggerId) 
	{
		this.triggerId = triggerId;
	}
	
	public int getTriggerId() 
	{
		return this.triggerId;
	}
	
	public void setTriggerName(String triggerName) 
	{
		this.triggerName = triggerName;
	}
	
	public String getTriggerName() 
	{
		return this.triggerName;
	}
	
	public List<SelectItem> getEventTypes() 
	{
		if (this.eventTypes == null)
		{
			// The true flag and the current language are passed to ServiceUtilities; the returned
			// items may include disabled ones, which loadFilters skips.
			this.eventTypes = ServiceUtilities.getEventTypes(true, AdminClientUIUtilities.getCurrentLanguage());
		}
		
		return this.eventTypes;
	}

	public void setSelectedEventTypeId(int selectedEventTypeId) 
	{
		this.selectedEventTypeId = selectedEventTypeId;
	}

	public int getSelectedEventTypeId() 
	{
		return this.selectedEventTypeId;
	}
	
	public void setStatus(String[] status) 
	{
		this.status = status;
	}
	
	public String[] getStatus() 
	{
		return this.status;
	}

	public void setEventId(String eventId) 
	{
		this.eventId = eventId;
	}

	public String getEventId() 
	{
		return this.eventId;
	}
	
	public void setColumns(List<String> columns) 
	{
		this.columns = columns;
	}

	public List<String> getColumns() 
	{
		return this.columns;
	}
	
	/**
	 * The rendered checks test the column keys held in columns; each is true only when its key is
	 * present.
	 */
	public boolean isTriggerNameRendered() 
	{
		return columns.contains("trg_name");
	} 
	
	public boolean isDomainRendered() 
	{
		// A saved domain_id column stays hidden outside a multi-domain environment.
		return DomainAPI.isMultiDomainEnvironment() && columns.contains("domain_id");
	} 
	
	public boolean isServiceRendered() 
	{
		return columns.contains("service");
	} 
	
	public boolean isEventIdRendered() 
	{
		return columns.contains("trg_event_id");
	} 
	
	public boolean isEventTypeRendered() 
	{
		return columns.contains("event_type_id");
	} 
	
	public boolean isStatusRendered() 
	{
		return columns.contains("status");
	} 
	
	public boolean isTimeTakenRendered() 
	{
		return columns.contains("time_taken");
	}
	
	public boolean isStartTimeRendered() 
	{
		return columns.contains("start_time");
	} 
	
	public boolean isEndTimeRendered() 
	{
		return columns.contains("end_time");
	} 
	
	public void resetColumns()
	{
		// Throws away unsaved picker changes; the next getColumnsModel rebuilds from the
		// preferences.
		this.columnsModel = null;
	}
	
	public void adjustColumns()
	{
		// An empty target list is rejected with an error and both columns and preferences are left
		// unchanged.
		if (columnsModel.getTarget().size() < 1)
		{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns",AdminClientUIUtilities.getCurrentLanguage()),true);
			return;
		}
		
		// Target order becomes the column order, and it is saved to preferences so later forms
		// start with it.
		List<String> selectedColumns = new ArrayList<String>(columnsModel.getTarget().size());
		
		if (columnsModel.getTarget() != null)
		{
			for (SelectItem item : columnsModel.getTarget())
			{
				selectedColumns.add(item.getValue().toString());
			}
			
			this.columns = selectedColumns;
			this.preferences.setColumnsList(this.columns);
			this.columnsModel = null;
		}
	}
	
	public void defaultColumns()
	{
		// Resets the preferences first, then reads the default list back, so columns and
		// preferences agree.
		this.preferences.setColumnsAsDefault();
		this.columnsModel = null;
		this.columns = this.preferences.getColumnsList();
	}
	
	public DualListModel<SelectItem> getColumnsModel()
	{
		// Splits the offered columns into shown (in the saved list) and hidden; both sides keep
		// the order of getColumnsList, not the saved order.
		if (this.columnsModel == null)
		{
			List<SelectItem> source = new ArrayList<SelectItem>();
			List<SelectItem> target = new ArrayList<SelectItem>();
			
			boolean table = false;
			
			List<SelectItem> items = getColumnsList();
			List<String> targetColumn = this.preferences.getColumnsList();
			
			for (SelectItem item : items)
			{
				table = targetColumn.contains(item.getValue());
				
				if (table)
				{
					target.add(item);
				}
				else
				{
					source.add(item);
				}
			}
			
			this.columnsModel = new DualListModel<SelectItem>(source,target);
		}
		
		return this.columnsModel;
	}
		
	public void setColumnsModel(DualListModel<SelectItem> columnsModel)
	{
		this.columnsModel=columnsModel;
	}
	
	/**
	 * Gives the row's CSS class: with tamper detection on, an empty checksum gives yellow and a
	 * checksum that fails isValid gives red; every other case gives white.
	 */
	public String calculateRow(TriggerLogVO vo)
	{
		if(logTamperDetection)
		{
			if(StringUtilities.isEmpty(vo.getChecksum()))
			{
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			}
			else if(!vo.isValid())
			{
				return AuditLogIndicatorClassEnum.RED.getClassName();
			}
		}
		
		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}
	
	private List<SelectItem> getColumnsList()  
	{	
		List<SelectItem> items = new ArrayList<SelectItem>();			
		
		items.add(new SelectItem("trg_name", getBundleString("label.triggerName")));
		// domain_id is offered only in a multi-domain environment, matching isDomainRendered.
		if (DomainAPI.isMultiDomainEnvironment())
		{
			items.add(new SelectItem("domain_id", getBundleString("label.domain")));
		}
		items.add(new SelectItem("service", getBundleString("label.service")));
		items.add(new SelectItem("trg_event_id", getBundleString("label.eventId")));
		items.add(new SelectItem("event_type_id", getBundleString("label.eventType")));
		items.add(new SelectItem("status", getBundleString("label.status")));
		items.add(new SelectItem("start_time", getBundleString("label.startTime")));
		items.add(new SelectItem("end_time", getBundleString("label.endTime")));
		items.add(new SelectItem("time_taken", getBundleString("label.duration")));
		
		return items;			
	}
	
	public String getPageHeading()
	{
		// Heading, help topic, tab title and history flag below all switch on the same triggerId
		// above 0 test.
		if (this.triggerId > 0)
		{
			return getBundleString("page.heading.trigger.history");
		}
		
		return getBundleString("page.heading.trigger.log");
	}
	
	public String getHelpTopicId()
	{
		if (this.triggerId > 0)
		{
			return HELP_TOPIC_TRIGGER_HISTORY;
		}
		
		return HELP_TOPIC_VIEW_TRIGGER_LOG;
	}
	
	public String getSearchTabTitle()
	{
		if (this.triggerId > 0)
		{
			return getBundleString("label.tab.search");
		}
		
		return getBundleString("label.tab.advanced");
	}
	
	public boolean isTriggerHistoryView()
	{
		if (this.triggerId > 0)
		{
			return true;
		}
		
		return false;
	}

	public void rowClicked(ActionEvent event) 
	{
		// Stores the entry behind the clicked row for the detail and audit-log actions.
		this.selectedTrigger = (TriggerLogVO) TableUtilities.getSelectedRowObject(event);
	}
	
	public String showTriggerDetailLog() 
	{
		List<TriggerDetailLogVO> details = this.getClickedJobDetails();
		
		// A null outcome keeps the current view; getClickedJobDetails has already queued the error
		// message.
		if (details==null)
		{
			return null;
		}
		
		// Tamper results only add a warning or error message; navigation to the detail view goes
		// ahead in both cases.
		if(logTamperDetection)
		{
			if(StringUtilities.isEmpty(this.selectedTrigger.getChecksum()))
			{
				UIUtilities.addWarn(this.getBundleString("warn.logTamperSuspected"));
			}
			else if (!this.selectedTrigger.isValid())
			{
				UIUtilities.addError(this.getBundleString("error.logTamperDetected"));
			}
		}
		
		TriggerDetailLogForm triggerDetailLogForm = new TriggerDetailLogForm(details);
		triggerDetailLogForm.setCallerViewId("triggerLog");
		
		// The detail form reaches the next view as the request attribute triggerDetailLogForm; the
		// returned outcome selects that view.
		UIUtilities.getRequest().setAttribute("triggerDetailLogForm", triggerDetailLogForm);
		
		return "triggerDetailLog";	
	}
		
	private List<TriggerDetailLogVO> getClickedJobDetails()
	{
		// Details are looked up by the selected entry's event id and trigger id together.
		long eventId = this.selectedTrigger.getEventId();
		int triggerId = this.selectedTrigger.getTriggerId();
		
		TriggerDetailLogDAO dao =  DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getTriggerDetailLogDAO();
		
		try
		{
			List<TriggerDetailLogVO> details = dao.getDetails(eventId, triggerId);
			return details;
		}
		catch(DAOException e)
		{
			// A DAOException is logged and shown as a message, and null is returned instead of a
			// list.
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(getBundleString("error.viewDetails"));
			return null;
		}
	}	
	
	public String getFileName()
	{
		// File name is TriggerLog followed by the current date as yyyyMMdd; export appends .csv.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return "TriggerLog" + sdf.format(Long.valueOf(System.currentTimeMillis()));
	}
	
	public String viewAuditLog() 
	{
		// The row's service label picks which service audit log to read, by comparing it with the
		// label of each service code.
		String serviceDesc = selectedTrigger.getServiceLabel();
		String callerViewId = "triggerLog";
		//The event id comes from a long, so its string form is a plain number
		String gTriggerId = String.valueOf(this.selectedTrigger.getEventId());
		
		DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		TriggerLogDAO tDAO = factory.getTriggerLogDAO();
		
		AuditLogVO auditLog = null;
		List<TriggerLogVO> triggerLogs = null;
		List<AntivirusAuditLogUIWrapper> logs = null;
		try
		{
			if (serviceDesc != null)
			{
				try
				{
					if (ServiceUtilities.getServiceLabel(16).equals(serviceDesc))
					{
						// The AS2 lookup takes the event id as a long, while the GFTP, GFTPS,
						// GHTTPS and GSFTP lookups take its string form.
						auditLog = factory.getAS2AuditLogDAO().getDetails(this.selectedTrigger.getEventId()); 
					}	
					else if (ServiceUtilities.getServiceLabel(2).equals(serviceDesc))
					{
						auditLog = factory.getGFTPAuditLogDAO().getDetails(gTriggerId); 
					}
					else if (ServiceUtilities.getServiceLabel(4).equals(serviceDesc))
					{
						auditLog = factory.getGFTPSAuditLogDAO().getDetails(gTriggerId); 
					}
					else if (ServiceUtilities.getServiceLabel(1).equals(serviceDesc))
					{
						auditLog = factory.getGHTTPSAuditLogDAO().getDetails(gTriggerId); 
					}
					else if (ServiceUtilities.getServiceLabel(8).equals(serviceDesc))
					{
						auditLog = factory.getGSFTPAuditLogDAO().getDetails(gTriggerId); 
					}
					else if (ServiceUtilities.getServiceLabel(256).equals(serviceDesc))
					{
						// AS4 and PeSIT lookups parse the string back into a Long.
						auditLog = AS4AuditLogAPI.getDetails(Long.valueOf(gTriggerId));
					}
					else if (ServiceUtilities.getServiceLabel(512).equals(serviceDesc))
					{
						auditLog = AuditLogAPI.getPesitAuditLogDetails(Long.valueOf(gTriggerId));
					}
					
				}
				catch (NoDataFoundException e) 
				{
					//No service audit log found; continue with the trigger log details
				}
			}
			
			// Trigger log entries and antivirus entries are read whether or not a service audit
			// log was found.
			triggerLogs = tDAO.getDetails(String.valueOf(gTriggerId));
			
			// Each antivirus entry is wrapped for display in the audit log view.
			logs = AntivirusAuditLogAPI.getLogs(Long.valueOf(gTriggerId))
					.stream()
					.map(b -> new AntivirusAuditLogUIWrapper(b))
					.collect(Collectors.toList());
			
		}
		catch(DAOException e)
		{
			// A DAOException at any of these steps aborts with a message and a null outcome, so
			// the view does not change.
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(getBundleString("error.viewAuditLog"));
			return null;
		}
		
		// auditLog stays null when the service label matches no code or the service log has no
		// entry; the view form gets that null.
		ViewAuditLogForm viewAuditLogForm = new ViewAuditLogForm(auditLog, triggerLogs, logs);
		viewAuditLogForm.setCallerViewId(callerViewId);
		
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", viewAuditLogForm);
		
		return "viewAuditLog";	
		
	}
	
	public TriggerLogDataModel getTriggerLogDataModel() 
	{
		// On a post before any render, this branch builds the filters and the model itself, so the
		// null check below is skipped on that call.
		if (!initialized)
		{
			// a post of a view whose form is gone (the browser's Back) comes before any render: the form
			// builds its filters and the table loads the page it shows, so a row's action finds its entry
			initialized = true;
			loadFilters();
			triggerLogDataModel = new TriggerLogDataModel(filterForm.getSelectedFilters(), triggerId);
			triggerLogDataTable.loadLazyData();
		}

		// Null on first use and after search(); the rebuild also clears the table state so paging
		// starts again at the first page.
		if (this.triggerLogDataModel == null)
		{
			// A triggerId greater than 0 restricts the query to that trigger's history.
			this.triggerLogDataModel = new TriggerLogDataModel(this.filterForm.getSelectedFilters(), this.triggerId);
			UIUtilities.clearTableState(this.triggerLogDataTable);
		}
		
		return this.triggerLogDataModel;
	}
	
	public void setPageSize(int pageSize)
	{
		// Page size, sort column and sort order are all kept in the user's preferences, not in
		// this form.
		this.preferences.setPageSizeElement(pageSize);
	}
	
	public int getPageSize() 
	{
		return this.preferences.getPageSizeElement();
	}

	public String getSortColumn() 
	{
		return this.preferences.getSortColumnElement();
	}

	public String getSortOrder() 
	{
		// The stored sort order code is parsed and returned in its long form.
		SortOrder order = SortOrder.parse(this.preferences.getSortOrderElement());
		return order.getLongCode();
	}
	
	public DataTable getTriggerLogDataTable() 
	{
		return this.triggerLogDataTable;
	}
	
	public void setTriggerLogDataTable(DataTable table) 
	{
		this.triggerLogDataTable=table;
	}

	public boolean isMultiplePages()
	{
		// True when the table has more than one page, which isExportPageAllowed requires.
		return (this.triggerLogDataTable.getPageCount() > 1);
	}
	
	public boolean isExportAllAllowed()
	{
		// Export needs at least one row and the TRIGGERLOGS_EXPORT action; page export also needs
		// more than one page.
		return (this.triggerLogDataTable.getRowCount() != 0 && AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_EXPORT));
	}
		
	public boolean isExportPageAllowed()
	{
		return (isExportAllAllowed() && isMultiplePages());
	}
	
	/**
	 * Sends every entry the filters find as a CSV file, in the columns shown.
	 */
	public void exportAll()
	{
		// Offset 0 with the table's total row count asks for every matching entry in one request.
		export(0, this.triggerLogDataTable.getRowCount());
	}

	/**
	 * Sends the entries of the page shown as a CSV file, in the columns shown.
	 */
	public void exportPage()
	{
		// The table's first row index and page size give the window of the page shown.
		export(this.triggerLogDataTable.getFirst(), this.triggerLogDataTable.getRows());
	}

	/**
	 * Runs a fresh search with the same filters, selected domains, saved sort and triggerId as the
	 * table, then writes the given window as CSV in the visible columns.
	 */
	private void export(int first, int rows)
	{
		try
		{
			// first becomes the request offset and rows the number of items to return.
			TriggerLogSearchResults results = TriggerAuditAPI.search(new TriggerLogSearchRequest(this.filterForm.getSelectedFilters(),
				AdminClientUIUtilities.getSelectedDomains(), rows, first, this.preferences.getSortColumnElement(),
				com.evtenia.commons.SortOrder.parse(this.preferences.getSortOrderElement()), this.triggerId));
			TriggerLogCSVExporter exporter = new TriggerLogCSVExporter();
			exporter.setIncludeColumnHeadings(true);
			exporter.exportTriggerLogVOToCSV(TableUtilities.wrap(results.getLogs()), this.columns, getFileName() + ".csv");
		}
		catch (NoDataFoundException e)
		{
			// nothing to export
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}

	public void search()
	{
		//This will cause the datamodel to reinit and do the query
		this.triggerLogDataModel=null;
		// Clearing the table state as well makes the rebuilt model start from the first page.
		UIUtilities.clearTableState(this.triggerLogDataTable);
	}
	
	public FilterForm getFilterForm() 
	{
		return this.filterForm;
	}

	public void save()
	{
		// Writes only when a saved filter is selected and one was loaded or saved-as on this form.
		if(this.filterForm.getSelectedSavedFilter() != null && this.filterVO != null)
		{
			UserFilterUtilities.save(this.filterForm, this.filterVO);
		}
	}
	
	@Override
	public String getNavigationRule()
	{
		return "triggerLog";
	}
	
	public void saveAs()
	{
		// Keeps the stored filter so a later save overwrites it.
		this.filterVO = UserFilterUtilities.saveAs(this.filterForm);
	}
	
	public void load(String filterName)
	{
		// The form is marked unmodified and the table reset before the named filter is loaded into
		// it.
		this.filterForm.setFilterModified(false);
		UIUtilities.clearTableState(this.triggerLogDataTable);
		
		this.filterVO = UserFilterUtilities.load(this.filterForm, filterName);
	}
	
	public String manageFilters()
	{
		// The manage-filters view receives this form through the request attribute
		// manageFiltersForm.
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}
	
	//Helper method to get the property from the Resource Bundle
	private String getBundleString(String name)
	{
		// The bundle is looked up on every call in the current language; ResourceBundle.getString
		// throws MissingResourceException for an unknown key.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.triggers.TriggerLog",AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(name);
	}
}

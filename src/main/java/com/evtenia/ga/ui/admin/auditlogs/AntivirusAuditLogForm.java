/*
 * Backs an admin page that lists antivirus content-scan audit entries and manages its filters, a
 * lazily built table model, and column choices stored in the user's preferences. The constructors
 * take defaults from preferences and LogManagerSettings, and the no-argument constructor then lets
 * request parameters override them. Filters are built once, by whichever of preRender or
 * getDataModel runs first, under the initialized flag. search() drops the data model so that
 * getDataModel rebuilds it from the currently selected filters and domains. A row click stores
 * selectedLog, which viewAuditLog and viewServiceAuditLog read to choose the detail view to open.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.TriggerLogDAO;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AntivirusAuditLogPreferences;
import com.evtenia.dpa.services.contentscan.ContentScanEventType;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auditlog.AuditLogAPI;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.core.auditlog.godrive.AdvancedSearchConfig;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogAPI;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogSearchResult;
import com.evtenia.ga.core.auditlog.gofast.GoFastAuditLogAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.auditlog.AuditLogUI;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * The filter and manage-filter screens are given this form itself, and the overridden
 * getNavigationRule supplies the caller view id that detail views receive.
 */
public class AntivirusAuditLogForm implements Serializable,FilterSearchForm,BaseNavigationForm {
	private static final Logger LOGGER=LoggerFactory.getLogger(AntivirusAuditLogForm.class);
	private static final long serialVersionUID=7032209817366416869L;
	public static final String STATUS_INFO="I";
	public static final String STATUS_ERROR="E";
	public static final String STATUS_WARNING="W";
	
	/**
	 * Stays null until loadFilters runs, which is why preRender checks it before refreshing saved
	 * filter names.
	 */
	protected FilterForm filterForm; 
	/**
	 * When both fromDate and toDate are set, loadFilters uses them as explicit date-filter bounds
	 * instead of the default date range.
	 */
	private Date fromDate=null;
	private Date toDate=null;
	/**
	 * A non-empty value preselects the event id filter with this text.
	 */
	private String eventId=null;
	/**
	 * Built on first use by getEventTypes and reused afterwards.
	 */
	private List<SelectItem> eventTypes=null;
	
	/**
	 * Zero means no preselection; a positive value preselects the event type option whose Integer
	 * value equals it.
	 */
	private int selectedEventTypeId=0;
	/**
	 * Status codes, read from the request or the setter, that loadFilters turns into preselected
	 * status options.
	 */
	private String[] status=null;
	/**
	 * Keys of the visible table columns; every is*Rendered method checks membership in this list,
	 * so the keys must match those in getColumnsList.
	 */
	private List<String> columns=null;
	/**
	 * Null means getColumnsModel rebuilds the picker from preferences on its next call.
	 */
	private DualListModel<SelectItem> columnsModel=null;
	private AntivirusAuditLogUIWrapper selectedLog=null;
	private AntivirusAuditLogPreferences preferences=null;
	/**
	 * Null means getDataModel creates a fresh model from the current filters.
	 */
	private AntivirusAuditLogDataModel dataModel=null;
	/**
	 * Bound by the view through setDataTable; used to reset paging and sorting state and to read
	 * row and page counts.
	 */
	private DataTable dataTable=null;
	
	
	//Filters are loaded once, on the first render
	private boolean initialized=false;
	
	/*
	 * Code specific for filters
	 */
	private int dateRange=0;
	
	/**
	 * When true, calculateRow colours rows by checksum validity.
	 */
	private boolean logTamperDetection=false;
	/**
	 * The saved filter last loaded or created with saveAs; save() writes only when this is
	 * non-null.
	 */
	private UserFilterVO filterVO=null;
	/**
	 * The first call resets table state and builds the filters; every call refreshes the saved
	 * filter names.
	 */
	public void preRender() {
		if(!initialized) {
			initialized=true;
			UIUtilities.clearTableState(dataTable);
			loadFilters();
		}
		
		if(filterForm != null)
			UserFilterUtilities.setSavedFilterNames(filterForm);
	}
	
	/**
	 * setDefaults runs before initFromParams so that request values such as dateRange replace the
	 * settings default rather than being overwritten by it.
	 */
	public AntivirusAuditLogForm() {
		setDefaults();
		initFromParams();
	}
	
	/**
	 * The dates and event id are assigned before setDefaults, which does not touch them; request
	 * parameters are not read here.
	 */
	public AntivirusAuditLogForm(Date startDate,Date endDate,String eventId) {
		this.fromDate=startDate;
		this.toDate=endDate;
		this.eventId=eventId;
		setDefaults();
	}
	
	/**
	 * Only eventTypeId is kept; it preselects the matching event type option when the filters are
	 * built.
	 */
	public AntivirusAuditLogForm(int serviceId,String anId,int eventTypeId) {
		this.selectedEventTypeId=eventTypeId;
		setDefaults();
	}
		
	private void setDefaults() {
		// Column choices, page size, and sort settings for this page all come from this
		// preferences object.
		preferences=AdminClientUIUtilities.getUserPreferences().getContentScanAuditLogPreferences();
		columns=preferences.getColumnsList();
		AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences().setCurrentPageElement("/logs/auditlogs/AntivirusAuditLog.xhtml");
	
		// Default date-range option, used by loadFilters only when no explicit from/to dates are
		// present.
		dateRange=LogManagerSettings.getInstance().getDefaultDateRange();
		logTamperDetection=LogManagerSettings.getInstance().getLogsTamperDetection();
	}
	
	private void loadFilters() {	
		filterForm=new FilterForm (this,":antivirusAuditLogForm",AdminClientUIUtilities.getCurrentLanguage());
		filterForm.setPageId(FilterPageType.ANTIVIRUS_AUDIT_LOG.getCode());
		// The date filter works on start_time; explicit dates win over a range, so a link carrying
		// d shows only that one-minute window.
		DateFilter date=DateFilter.create(filterForm,getBundleString("label.date"),"start_time",true,true,"startTime");
		if(fromDate!=null && toDate!=null) {
			date.setStartDate(fromDate);
			date.setEndDate(toDate);
		}
		else
			date.setSelectedDateRangeOption(dateRange);
		
		TextFilter eventIdFilter=TextFilter.create(filterForm,getBundleString("label.eventId"),"event_id",false,"eventId");
		// The event id filter gets its own query object and is marked selected only when eventId
		// is non-empty.
		eventIdFilter.setCustomQuery(new EventIdQuery());
		if(StringUtilities.isNotEmpty(eventId)) {
			eventIdFilter.setValue(eventId);
			filterForm.addSelectedFilter(eventIdFilter);
		}
		
		CheckboxFilter statusFilter=CheckboxFilter.create(filterForm,getBundleString("label.status"),"status",false,"status");
		FilterOption warning=statusFilter.addOption(getBundleString("option.status.warning"), STATUS_WARNING);
		FilterOption ok=statusFilter.addOption(getBundleString("option.status.successful"), STATUS_INFO);
		FilterOption error=statusFilter.addOption(getBundleString("option.status.failed"), STATUS_ERROR);
		// Codes map to options as follows: for status {"i","E","x"}, "i" gives ok (ignoring case),
		// "E" gives error, and "x" matches nothing and is dropped. The filter is still marked
		// selected even if no code matched.
		if(status!=null && status.length>0) {
			List<FilterOption> list=new ArrayList<FilterOption>(status.length);
			for(String b : status) {
				if(STATUS_INFO.equalsIgnoreCase(b))
					list.add(ok);
				else if(STATUS_ERROR.equals(b))
					list.add(error);
				else if(STATUS_WARNING.equalsIgnoreCase(b))
					list.add(warning);
			}
			statusFilter.setSelectedOptions(list);
			filterForm.addSelectedFilter(statusFilter);
		}
		
		CheckboxFilter serviceFilter=CheckboxFilter.create(filterForm,getBundleString("label.service"),"service",false,"service");
		// Non-string type because the option values below are Integer service codes.
		serviceFilter.setStringType(false);
		serviceFilter.addOption(getBundleString("option.service.as2"),Integer.valueOf(GlobalContentScanService.AS2.getCode()));
		serviceFilter.addOption(getBundleString("option.service.as4"),Integer.valueOf(GlobalContentScanService.AS4.getCode()));
		serviceFilter.addOption(getBundleString("option.service.ftp"),Integer.valueOf(GlobalContentScanService.FTP.getCode()));
		serviceFilter.addOption(getBundleString("option.service.ftps"),Integer.valueOf(GlobalContentScanService.FTPS.getCode()));
		serviceFilter.addOption(getBundleString("option.service.godrive"),Integer.valueOf(GlobalContentScanService.GODRIVE.getCode()));
		serviceFilter.addOption(getBundleString("option.service.gofast"),Integer.valueOf(GlobalContentScanService.GOFAST.getCode()));
		serviceFilter.addOption(getBundleString("option.service.pesit"),Integer.valueOf(GlobalContentScanService.PESIT.getCode()));
		serviceFilter.addOption(getBundleString("option.service.secureFolders"),Integer.valueOf(GlobalContentScanService.SECURE_FOLDERS.getCode()));
		serviceFilter.addOption(getBundleString("option.service.secureForms"),Integer.valueOf(GlobalContentScanService.SECURE_FORMS.getCode()));
		serviceFilter.addOption(getBundleString("option.service.secureMail"),Integer.valueOf(GlobalContentScanService.SECURE_MAIL.getCode()));
		serviceFilter.addOption(getBundleString("option.service.sftp"),Integer.valueOf(GlobalContentScanService.SFTP.getCode()));
		
		// Unlike the service and event type filters, this filter keeps string values "1" and "0".
		CheckboxFilter unreachableFilter=CheckboxFilter.create(filterForm,getBundleString("label.icapUnreachable"),"unreachable",false,"unreachable");
		unreachableFilter.addOption(getBundleString("option.icapUnreachable.true"), "1");
		unreachableFilter.addOption(getBundleString("option.icapUnreachable.false"), "0");
		
		// The file path and file name filters are offered but never preselected.
		TextFilter.create(filterForm,getBundleString("label.filePath"),"file_path",false,"filePath");
		TextFilter.create(filterForm,getBundleString("label.fileName"),"file_name",false,"fileName");
		
		FilterOption eventTypeOption;
		CheckboxFilter eventCheckbox=CheckboxFilter.create(filterForm,getBundleString("label.eventType"),"event_type",false,"eventType");
		eventCheckbox.setStringType(false);		
		
		// The event type options come from getEventTypes, so the Integer cast below depends on
		// those items holding Integer values.
		List<SelectItem> etypes=getEventTypes();
		List<FilterOption> selectedEventType=null;
		
		// Disabled items are skipped before any option is created. An enabled item whose value
		// equals selectedEventTypeId becomes the single selected option, and the event type filter
		// is marked selected.
		for(SelectItem item : etypes) {
		    if(!item.isDisabled())
	            eventTypeOption=eventCheckbox.addOption(item.getLabel(),item.getValue(),item.getDescription());
	        else
	            continue;
			if(selectedEventTypeId > 0) {
				if(((Integer)item.getValue()).intValue()==selectedEventTypeId) {
					selectedEventType=new ArrayList<FilterOption>();
					selectedEventType.add(eventTypeOption);
					eventCheckbox.setSelectedOptions(selectedEventType);
				    filterForm.addSelectedFilter(eventCheckbox);
				}
			}
		}
		
		UserFilterUtilities.setSavedFilterNames(filterForm);
		
	}
	
	/**
	 * Request parameters: from and to are epoch milliseconds, dateRange is an option number,
	 * status is CSV, eid is an event id, and d is an epoch-millisecond instant.
	 */
	private void initFromParams() {
	    String from=FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("from");
	    String to=FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("to");
	    String dr=FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("dateRange");
	    String status=FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("status");
	    String eid=UIUtilities.getRequest().getParameter("eid");
	    String d=UIUtilities.getRequest().getParameter("d");
	    
	    // An unparsable from or to value is logged and ignored, leaving the date unset.
	    if(StringUtilities.isNotEmpty(from)) {
	        try {
	            fromDate=new Date(Long.parseLong(from));
	        }
	        catch(Exception ee) {
	            LOGGER.error(getBundleString("error.invalidFromDate"),ee);
	        }
	    }
	    
	    if(StringUtilities.isNotEmpty(to)) {
	        try {
	            toDate=new Date(Long.parseLong(to));
	        }
	        catch(Exception ee) {
 	           LOGGER.error(getBundleString("error.invalidToDate"),ee);
	        }
	    }
	    
	    // No try block here, so a non-numeric dateRange or d throws NumberFormatException out of
	    // the constructor.
	    if(StringUtilities.isNotEmpty(dr))
	        dateRange=Integer.parseInt(dr);
	    
	    if(StringUtilities.isNotEmpty(status))
	        this.status=StringUtilities.csvToStringArray(status,true);
	    
	    // d overrides any from/to because it is applied after them. For example, d=1000 gives
	    // fromDate 1000 and toDate 61000, a one-minute window.
	    if(StringUtilities.isNotEmpty(d)) {
	    	long time=Long.valueOf(d);
	        this.fromDate=new Date(time);
	        this.toDate=new Date(time+(1000*60));
	    }
	    if(StringUtilities.isNotEmpty(eid))
	        eventId=eid;
	}
	
	/**
	 * The link to the service's own log is shown only if the user holds that service's view
	 * permission.
	 */
	public boolean isEventLinkRendered(AntivirusAuditLogUIWrapper e) {
		return AdminClientUIUtilities.doesUserHaveAction(getAuditLogPermission(GlobalContentScanService.parse(e.getService())));
	}
	
	/**
	 * Returning null keeps the user on this page with an unauthorized error. Otherwise the method
	 * loads trigger details and every antivirus entry for the same event id, then fetches the
	 * service-specific record. GoDrive uses its own view; every other service uses viewAuditLog.
	 */
	public String viewServiceAuditLog()  {
		GlobalContentScanService service=GlobalContentScanService.parse(selectedLog.getService());
		if(!AdminClientUIUtilities.doesUserHaveAction(getAuditLogPermission(service))) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
	
		DAOFactory daoFactory=DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		TriggerLogDAO triggerDAO=daoFactory.getTriggerLogDAO();
		AuditLogVO result=null;
		// Local string form of the selected entry's event id; it hides the eventId field inside
		// this method.
		String eventId=String.valueOf(selectedLog.getEventId());
		
		List triggerDetails=null;
		List<AntivirusAuditLogUIWrapper> av=null;
		try {
			triggerDetails=triggerDAO.getDetails(String.valueOf(eventId));
			// Antivirus entries for this event, wrapped for display and handed to whichever detail
			// form is opened.
			av=AntivirusAuditLogAPI.getLogs(Long.valueOf(eventId)).stream().map(b -> new AntivirusAuditLogUIWrapper(b)).collect(Collectors.toList());
			
			switch(service) {
			case AS2:
				result=daoFactory.getAS2AuditLogDAO().getDetails(selectedLog.getEventId());
				break;
			case AS4:
				result=AS4AuditLogAPI.getDetails(Long.valueOf(eventId));
				break;
			case FTP:
				result=daoFactory.getGFTPAuditLogDAO().getDetails(eventId);
				break;
			case FTPS:
				result=daoFactory.getGFTPSAuditLogDAO().getDetails(eventId);
				break;
			case GODRIVE:
				// Searches GoDrive records whose event id equals the selected one and opens the
				// first result. An empty result shows an error and returns an empty outcome.
				GoDriveAuditLogSearchResult r=GoDriveAuditLogAPI.advancedSearch(new AdvancedSearchConfig(null, null, "start_time", true, selectedLog.getEventId(), null, null, RDBMSUtilities.SQLOperator.EQUALS.getLabel(), null, null, null, null, null, null, null, 0, 1, Collections.emptyList()));
				if(r.getResults().size() > 0) {
					AuditLogUI ui=new AuditLogUI(r.getResults().get(0),-1,SystemInfo.getAdminInterfaceLocale());
					ViewGoDriveAuditLogForm form=new ViewGoDriveAuditLogForm(ui,av);
					form.setCallerViewId("antivirusAuditLog");
					UIUtilities.getRequest().setAttribute("viewGoDriveAuditLogForm", form);
					return "viewGoDriveAuditLog";
				}
				else {
					UIUtilities.addError(getBundleString("error.viewAuditLog"));
					return "";
				}
			case GOFAST:
				result = GoFastAuditLogAPI.getDetails(eventId);
				break;
			case PESIT:
				result = AuditLogAPI.getPesitAuditLogDetails(Long.valueOf(eventId));
				break;
			case SECURE_FOLDERS:
			case SECURE_FORMS:
			case SECURE_MAIL:
				// Secure Folders, Secure Forms, and Secure Mail share the same HTTPS audit log
				// source.
				result=daoFactory.getGHTTPSAuditLogDAO().getDetails(eventId);
				break;
			case SFTP:
				result=daoFactory.getGSFTPAuditLogDAO().getDetails(eventId);
				break;
			// For a service not listed here, result stays null and ViewAuditLogForm receives null.
			default:
				break;
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(getBundleString("error.viewAuditLog"));
			return "";
		}
		
		ViewAuditLogForm form=new ViewAuditLogForm (result,triggerDetails,av);
		form.setCallerViewId("antivirusAuditLog");
		
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAuditLog";
	}
	
	/**
	 * Maps each service to the permission that lets a user view that service's own audit log,
	 * returning null for any unlisted service; the three secure services share HTTPSLOGS_VIEW.
	 */
	private IAMAction getAuditLogPermission(GlobalContentScanService service) {
		IAMAction action=null;
		
		switch(service) {
		case AS2:
			action=IAMAction.AS2LOGS_VIEW;
			break;
		case AS4:
			action=IAMAction.AS4LOGS_VIEW;
			break;
		case FTP:
			action=IAMAction.FTPLOGS_VIEW;
			break;
		case FTPS:
			action=IAMAction.FTPSLOGS_VIEW;
			break;
		case GODRIVE:
			action=IAMAction.GODRIVELOGS_VIEW;
			break;
		case GOFAST:
			action=IAMAction.GOFASTLOGS_VIEW;
			break;
		case PESIT:
			action=IAMAction.PESITLOGS_VIEW;
			break;
		case SECURE_FOLDERS:
		case SECURE_FORMS:
		case SECURE_MAIL:
			action=IAMAction.HTTPSLOGS_VIEW;
			break;
		case SFTP:
			action=IAMAction.SFTPLOGS_VIEW;
			break;
		default:
			break;
		
		}
		return action;
	}

	public boolean isRemarksRendered() {
		return columns.contains("remarks");
	}
	
	public boolean isFileNameRendered() {
		return columns.contains("file_name");
	}
	
	public boolean isFilePathRendered() {
		return columns.contains("file_path");
	}
	
	public boolean isFileSizeRendered() {
		return columns.contains("file_size");
	}
	
	public boolean isUnreachableRendered() {
		return columns.contains("unreachable");
	}
	
	public boolean isHttpStatusCodeRendered() {
		return columns.contains("https_status_code");
	}
	
	public boolean isScannerStatusCodeRendered() {
		return columns.contains("scanner_status_code");
	}
	
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}
	
	public Date getFromDate() {
		return fromDate;
	}
	
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
	
	public Date getToDate() {
		return toDate;
	}
	
	/**
	 * Built once with the four scan outcomes, sorted by SelectItemComparator, and then cached.
	 * None of these items is disabled, so loadFilters turns all four into options.
	 */
	public List<SelectItem> getEventTypes() {
		if(eventTypes == null) {
			eventTypes=new ArrayList<SelectItem>(4);
			eventTypes.add(new SelectItem(Integer.valueOf(ContentScanEventType.ANTIVIRUS_SCAN_FAILED.getCode()),getBundleString("event.type.antivirus_scan_failed")));
			eventTypes.add(new SelectItem(Integer.valueOf(ContentScanEventType.ANTIVIRUS_SCAN_SKIPPED.getCode()),getBundleString("event.type.antivirus_scan_skipped")));
			eventTypes.add(new SelectItem(Integer.valueOf(ContentScanEventType.ANTIVIRUS_SCAN_SUCCESSFUL.getCode()),getBundleString("event.type.antivirus_scan_successful")));
			eventTypes.add(new SelectItem(Integer.valueOf(ContentScanEventType.ANTIVIRUS_SCAN_UNREACHABLE.getCode()),getBundleString("event.type.antivirus_scan_unreachable")));
			
			SelectItemComparator comparator=new SelectItemComparator();
			Collections.sort(eventTypes, comparator);
		}
		
		return eventTypes;
	}

	public void setSelectedEventTypeId(int selectedEventTypeId) {
		this.selectedEventTypeId = selectedEventTypeId;
	}

	public int getSelectedEventTypeId() {
		return selectedEventTypeId;
	}
	
	public void setStatus(String[] status) {
		this.status = status;
	}
	
	public String[] getStatus() {
		return status;
	}
	
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	public String getEventId() {
		return eventId;
	}
	
	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
	
	public List<String> getColumns() {
		return columns;
	}
	
	public boolean isServiceRendered() {
		return columns.contains("service");
	}
	
	public boolean isEventIdRendered() {
		return columns.contains("event_id");
	}
	
	public boolean isEventTypeRendered() {
		return columns.contains("event_type");
	}
	
	public boolean isStatusRendered() {
		return columns.contains("status");
	}
	
	public boolean isTimeTakenRendered() {
		return columns.contains("time_taken");
	}
	
	public boolean isStartTimeRendered() {
		return columns.contains("start_time");
	}
	
	public boolean isEndTimeRendered() {
		return columns.contains("end_time");
	}
	
	public boolean isDomainRendered() {
		return columns.contains("domain_id");
	}
	
	/**
	 * Discards the picker so the next getColumnsModel call rebuilds it from the stored
	 * preferences, dropping unsaved moves.
	 */
	public void resetColumns() {
		columnsModel=null;
	}
	
	/**
	 * At least one column must be chosen; otherwise an error is shown and nothing changes. The
	 * chosen values are stored as strings in both the columns list and the preferences, and the
	 * picker is rebuilt on next access.
	 */
	public void adjustColumns() {
		if(columnsModel.getTarget().size() < 1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns",AdminClientUIUtilities.getCurrentLanguage()),true);
			return;
		}
			
		List<SelectItem> selected=columnsModel.getTarget();
		List<String> adjusted=new ArrayList<String>(selected.size());
		if(selected!=null) {
			for(SelectItem object : selected)
				adjusted.add(object.getValue().toString());
			this.columns=adjusted;
			preferences.setColumnsList(adjusted);
			columnsModel=null;
		}	
	}
	
	/**
	 * Restores the preference defaults and then rereads columns, so the table and the picker both
	 * follow the reset.
	 */
	public void defaultColumns() {
		preferences.setColumnsAsDefault();
		columnsModel=null;
		columns=preferences.getColumnsList();
	}
	
	/**
	 * Splits the full column list into chosen and available columns by the preferences. The chosen
	 * side keeps getColumnsList order, not the stored order.
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		if(columnsModel==null) {
			List<SelectItem> available=new ArrayList<SelectItem>();
			List<SelectItem> target=new ArrayList<SelectItem>();
			List<SelectItem> columns=getColumnsList();
			List<String> selected=preferences.getColumnsList();
			
			for(SelectItem item : columns) {
				if(selected.contains(item.getValue()))
					target.add(item);
				else
					available.add(item);
			}
		
			columnsModel=new DualListModel<SelectItem>(available, target);
		}
		return columnsModel;
	}
	
	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}
	
	/**
	 * With tamper detection off, every row is white. With it on, an empty checksum gives yellow, a
	 * checksum that passes validation gives white, and a failing one gives red.
	 */
	public String calculateRow(AntivirusAuditLogUIWrapper b) {
		if(logTamperDetection) {
			if(StringUtilities.isEmpty(b.getChecksum()))
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();

			return AntivirusAuditLogAPI.isValid(b.getBE()) ? AuditLogIndicatorClassEnum.WHITE.getClassName() : AuditLogIndicatorClassEnum.RED.getClassName();
		}

		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}

	/**
	 * Column keys here must match the strings tested by the is*Rendered methods and stored in the
	 * preferences.
	 */
	private List<SelectItem> getColumnsList() {
		List<SelectItem> columns=new ArrayList<SelectItem>();
		columns.add(new SelectItem("event_id",getBundleString("label.eventId")));
		columns.add(new SelectItem("domain_id",getBundleString("label.domain")));
		columns.add(new SelectItem("end_time",getBundleString("label.endTime")));
		columns.add(new SelectItem("start_time",getBundleString("label.startTime")));
		columns.add(new SelectItem("time_taken",getBundleString("label.time")));
		columns.add(new SelectItem("file_name",getBundleString("label.fileName")));
		columns.add(new SelectItem("file_path",getBundleString("label.filePath")));
		columns.add(new SelectItem("file_size",getBundleString("label.fileSize")));
		columns.add(new SelectItem("event_type",getBundleString("label.eventType")));
		columns.add(new SelectItem("unreachable",getBundleString("label.icapUnreachable")));
		columns.add(new SelectItem("scanner_status_code",getBundleString("label.icapStatusCode")));
		columns.add(new SelectItem("https_status_code",getBundleString("label.httpStatusCode")));
		columns.add(new SelectItem("remarks",getBundleString("label.remarks")));
		columns.add(new SelectItem("service",getBundleString("label.service")));
		columns.add(new SelectItem("status",getBundleString("label.status")));
		return columns;
	}

	/**
	 * Stores the clicked row for the view actions that follow.
	 */
	public void rowClicked(ActionEvent e) {
		setSelectedLog((AntivirusAuditLogUIWrapper)TableUtilities.getSelectedRowObject(e));
	}
	
	/**
	 * Export file name made of a fixed prefix and today's yyyyMMdd date in the JVM's default time
	 * zone.
	 */
	public String getFileName() {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		return "AntivirusLog"+sdf.format(System.currentTimeMillis());
	}
	
	/**
	 * Hands the selected entry to the antivirus detail view through a request attribute, with this
	 * page as the return target.
	 */
	public String viewAuditLog() {
		ViewAntivirusAuditLogForm form=new ViewAntivirusAuditLogForm(selectedLog);
		form.setCallerViewId(getNavigationRule());
		UIUtilities.getRequest().setAttribute("viewAntivirusAuditLogForm", form);
		return "viewAntivirusAuditLog";
	}
	
	/**
	 * The model captures the filters and domains selected at creation time. search() discards it
	 * so the next call rebuilds it.
	 */
	public AntivirusAuditLogDataModel getDataModel() {
		if (!initialized) {
			// a post of a view whose form is gone (the browser's Back) comes before any render: the form
			// builds its filters and the table loads the page it shows, so a row's action finds its entry
			initialized = true;
			loadFilters();
			dataModel = new AntivirusAuditLogDataModel(filterForm.getSelectedFilters(), AdminClientUIUtilities.getSelectedDomains());
			// Loading the current page here lets a row action in the same request find the entry
			// it refers to.
			dataTable.loadLazyData();
		}
		// Reached after search() or a new form; the model captures the filters and domains
		// selected now, and table paging and sorting are reset to match.
		if(dataModel==null) {
			dataModel=new AntivirusAuditLogDataModel(filterForm.getSelectedFilters(),AdminClientUIUtilities.getSelectedDomains());
			UIUtilities.clearTableState(dataTable);
		}

		return dataModel;
	}
	
	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	public void setPageSize(int size) {
		preferences.setPageSizeElement(size);
	}
	
	public int getPageSize() {
		return preferences.getPageSizeElement();
	}
	
	public String getSortColumn() {
		return preferences.getSortColumnElement();
	}
	
	public String getSortOrder() {
		// Converts the stored sort code into the long form the table expects.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}
	
	public DataTable getDataTable() {
		return dataTable;
	}
	
	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}
	
	public boolean isMultiplePages() {
		return dataTable.getPageCount() > 1;
	}
	
	/**
	 * Exporting needs at least one row and the antivirus-log export permission.
	 */
	public boolean isExportAllAllowed() {
		return (dataTable.getRowCount()==0) ? false : AdminClientUIUtilities.doesUserHaveAction(IAMAction.ANTIVIRUSLOGS_EXPORT);
	}
	
	/**
	 * Page export is offered only when full export is allowed and the table spans more than one
	 * page.
	 */
	public boolean isExportPageAllowed() {
		return isExportAllAllowed() && isMultiplePages();
	}
	
	/**
	 * Clearing the model makes the next getDataModel call rebuild it with the current filter
	 * selections.
	 */
	public void search() {
		dataModel=null;
		UIUtilities.clearTableState(dataTable);
	}
	
	public FilterForm getFilterForm() {
		return filterForm;
	}
	
	/**
	 * Overwrites only when a saved filter is selected and a filterVO from load or saveAs is
	 * present; otherwise nothing happens.
	 */
	public void save() {
		if(filterForm.getSelectedSavedFilter() != null) {
			if(filterVO != null)
				UserFilterUtilities.save(filterForm,filterVO);
		}
	}
	
	@Override
	public String getNavigationRule() {
		return "antivirusAuditLog";
	}
	
	/**
	 * Keeps the newly created filter so that later save() calls update it.
	 */
	public void saveAs() {
		filterVO=UserFilterUtilities.saveAs(filterForm);
	}
	
	/**
	 * The modified flag and table state are reset before the saved filter's values are applied to
	 * the form.
	 */
	public void load(String obj) {
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(dataTable);
		filterVO=UserFilterUtilities.load(filterForm, obj);
	}
	
	/**
	 * The manage-filters page receives this form through a request attribute.
	 */
	public String manageFilters() {
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}
	
	public AntivirusAuditLogUIWrapper getSelectedLog() {
		return selectedLog;
	}
	
	public void setSelectedLog(AntivirusAuditLogUIWrapper selectedLog) {
		this.selectedLog = selectedLog;
	}
	
	/**
	 * Looks up the page bundle in the user's current language on every call; a missing key throws
	 * MissingResourceException.
	 */
	private String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.AntivirusAuditLog",AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}

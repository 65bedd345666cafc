/*
 * Backs the page that lists service level agreement log entries, with filters, a chooser for which
 * columns show, saved filters and links to related pages. The constructor loads the user's
 * preferences and the default date range, then lets the request parameters status, source, range
 * and name preselect filters. The filter form is built once, by whichever of preRender or
 * getSlaLogDataModel runs first. The lazy data model is built from the filters selected at that
 * moment. A row action stores the chosen entry in selectedLog, and editServiceLevelAgreement and
 * viewEventLog then read it to hand off to another form.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ServiceLevelAgreementLogPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.auditlogs.EventIdQuery;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.admin.sla.ServiceLevelAgreementForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementLogForm implements Serializable, BaseNavigationForm, FilterSearchForm
{
    private static final long serialVersionUID = -8035743580239285409L;
    private static Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementLogForm.class);

    /**
     * Column ids to show, taken from the preferences; each is*Rendered method tests membership
     * here.
     */
    private List<String> columns = null;
    /**
     * Null means getColumnsModel rebuilds the picker from the preferences on its next call;
     * resetColumns, adjustColumns and defaultColumns set it back to null.
     */
    private DualListModel<SelectItem> columnsModel = null;
    private ServiceLevelAgreementLogDataModel slaLogDataModel = null;
    private DataTable slaLogDataTable = null;
    /**
     * Guards initializeFilters so it runs only once per form instance, whether preRender or
     * getSlaLogDataModel gets there first.
     */
    private boolean initialized = false;
    protected FilterForm filterForm = null;
    /**
     * The starting value is replaced in setDefaults by the configured default, and a request range
     * parameter can replace that in turn.
     */
    private int selectedDateRangeOption = -7;

    /**
     * These three stay null unless the matching request parameter is given; null means the filter
     * is not preselected.
     */
    private ServiceLevelAgreementStatus status = null;
    private ServiceLevelAgreementCategory source = null;
    private String slaName = null;

    private ServiceLevelAgreementLogPreferences preferences = null;
    private ServiceLevelAgreementLogVO selectedLog = null;
    private UserFilterVO filterVO = null;
    /**
     * Read once when the form is built; calculateRow depends on it.
     */
    private boolean logTamperDetection = false;

    public ServiceLevelAgreementLogForm()
    {
        // setDefaults must run first so that a range request parameter overrides the configured
        // default date range.
        setDefaults();
        initFromParameters();
    }

    public void preRender()
    {
        // The first render builds the filters; later renders keep them and only drop the cached
        // table rows.
        if (!initialized)
        {
            initialized = true;
            initializeFilters();
        }
        else
        {
            UIUtilities.clearCachedTableStateRows();
        }
    }

    private void setDefaults()
    {
        // The preferences object is kept and written to by adjustColumns and defaultColumns.
        preferences = AdminClientUIUtilities.getUserPreferences().getServiceLevelAgreementLogPreferences();
        AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences().setCurrentPageElement("/logs/ServiceLevelAgreementsLog.xhtml");
        
        UIUtilities.clearTableState(slaLogDataTable);

        selectedDateRangeOption = LogManagerSettings.getInstance().getDefaultDateRange();
        // Values above 1 are negated, so a configured 30 becomes -30, while 1, 0 and negative
        // values are kept as they are.
        if (selectedDateRangeOption > 1)
        {
            selectedDateRangeOption *= -1;
        }

        this.columns = this.preferences.getColumnsElementAsList();
        logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
    }

    /**
     * Each parameter is read separately, and an empty or absent one leaves its field at the value
     * set before.
     */
    private void initFromParameters()
    {
        String statusParam = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("status");
        String sourceParam = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("source");
        String rangeParam = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("range");
        String nameParam = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("name");

        if(StringUtilities.isNotEmpty(rangeParam))
        {
            try {
                // Unlike the configured default, a range parameter is used as given, so a positive
                // value here is not negated.
                selectedDateRangeOption = Integer.parseInt(rangeParam);
            } catch (Exception e) {
                // A value that does not parse is logged, and the configured default stays in
                // force.
                LOGGER.error(getBundleString("error.invalidDateRange"), e);
            }
        }

        if(StringUtilities.isNotEmpty(statusParam))
        {
        	this.status = ServiceLevelAgreementStatus.parse(statusParam);
        }

        // The ALL code, compared without regard to case, leaves source null, so no source option
        // is preselected.
        if(StringUtilities.isNotEmpty(sourceParam) && !ServiceLevelAgreementCategory.ALL.getCode().equalsIgnoreCase(sourceParam))
        {
        	this.source = ServiceLevelAgreementCategory.parse(sourceParam);
        }

        if(StringUtilities.isNotEmpty(nameParam))
        {
        	this.slaName = nameParam;
        }
    }

    private void initializeFilters()
    {
        // The form id given here ties the filter form to the list form on the page.
        filterForm = new FilterForm(this, ":ServiceLevelAgreementLogListForm", AdminClientUIUtilities.getCurrentLanguage());
        filterForm.setPageId(FilterPageType.SERVICE_LEVEL_AGREEMENT_LOGS.getCode());

        DateFilter dateFilter = DateFilter.create(filterForm, getBundleString("label.dateRange"), "event_time", true, true, "dateRange");
        // The range option must be set before calculateDateRange so the computed dates follow it.
        dateFilter.setSelectedDateRangeOption(selectedDateRangeOption);
        dateFilter.calculateDateRange();

        TextFilter nameFilter = TextFilter.create(filterForm, getBundleString("label.name"), "sla_name", false, "slaName");
        // The name filter always exists, but it is added to the selected filters only when a name
        // came in the request.
        if(StringUtilities.isNotEmpty(slaName))
        {
        	nameFilter.setValue(slaName);
            filterForm.addSelectedFilter(nameFilter);
        }
        
        CheckboxFilter sourceFilter = CheckboxFilter.create(filterForm, getBundleString("label.source"), "cat_type", false, "source");
        FilterOption monitorOption = sourceFilter.addOption(getBundleString("option.monitor"), ServiceLevelAgreementCategory.MONITOR.getCode());
        FilterOption triggerOption = sourceFilter.addOption(getBundleString("option.trigger"), ServiceLevelAgreementCategory.TRIGGER.getCode());
        FilterOption projectOption = sourceFilter.addOption(getBundleString("option.project"), ServiceLevelAgreementCategory.PROJECT.getCode());

        // When source matches none of the three categories, the filter is still added with an
        // empty selection list.
        if (source != null)
        {
        	List selectedOptions = new ArrayList();
            if (ServiceLevelAgreementCategory.MONITOR.equals(source))
            {
                selectedOptions.add(monitorOption);
            }
            else if (ServiceLevelAgreementCategory.TRIGGER.equals(source))
            {
                selectedOptions.add(triggerOption);
            }
            else if (ServiceLevelAgreementCategory.PROJECT.equals(source))
            {
            	selectedOptions.add(projectOption);
            }

            sourceFilter.setSelectedOptions(selectedOptions);
            filterForm.addSelectedFilter(sourceFilter);
        }

        // Status works like source: MET or NOTMET preselects one option, and the filter is added
        // whenever status is non-null.
        CheckboxFilter statusFilter = CheckboxFilter.create(filterForm, getBundleString("label.status"), "status", false, "status");
        FilterOption metOption = statusFilter.addOption(getBundleString("label.status.met"), ServiceLevelAgreementStatus.MET.getCode());
        FilterOption notMetOption = statusFilter.addOption(getBundleString("label.status.notMet"), ServiceLevelAgreementStatus.NOTMET.getCode());
        
        if (status != null)
        {
        	List selectedOptions = new ArrayList();
            if (ServiceLevelAgreementStatus.MET.equals(status))
            {
            	selectedOptions.add(metOption);
            }
            else if (ServiceLevelAgreementStatus.NOTMET.equals(status))
            {
            	selectedOptions.add(notMetOption);
            }
			
			statusFilter.setSelectedOptions(selectedOptions);
            filterForm.addSelectedFilter(statusFilter);
        }

        TextFilter eventIdFilter = TextFilter.create(filterForm, getBundleString("label.eventId"), "event_id", false, "eventId");
        // Event id matching goes through EventIdQuery in place of the default text match.
        eventIdFilter.setCustomQuery(new EventIdQuery());

        // These two filters are available to the user but never preselected, so their return
        // values are not kept.
        TextFilter.create(filterForm, getBundleString("label.sourceName"), "cat_obj_name", false, "slaSourceName");
        TextFilter.create(filterForm, getBundleString("label.systemName"), "system_name", false, "systemName");

        // Loads the names of the user's saved filters so the page can offer them.
        UserFilterUtilities.setSavedFilterNames(filterForm);
    }

    public boolean isNameRendered()
    {
        return columns.contains("sla_name");
    }

    public boolean isCategoryRendered()
    {
        return columns.contains("cat_type");
    }

    public boolean isStatusRendered()
    {
        return columns.contains("status");
    }

    public boolean isDomainRendered()
    {
        // Needs the multi-domain environment as well, which matches getColumnsList, where the
        // domain column is offered only there.
        return columns.contains("domain_id") && DomainAPI.isMultiDomainEnvironment();
    }

    public boolean isEventIdRendered()
    {
        return columns.contains("event_id");
    }

    public boolean isEventTimeRendered()
    {
        return columns.contains("event_time");
    }

    public boolean isCategoryNameRendered()
    {
        return columns.contains("cat_obj_name");
    }

    public boolean isSystemNameRendered()
    {
        return columns.contains("system_name");
    }

    public DataTable getSlaLogDataTable()
    {
        return slaLogDataTable;
    }

    public void setSlaLogDataTable(DataTable slaLogDataTable)
    {
        this.slaLogDataTable = slaLogDataTable;
    }

    /**
     * The model is created lazily from the filters selected at that moment. search() sets it back
     * to null so that the next call picks up changed filters.
     */
    public ServiceLevelAgreementLogDataModel getSlaLogDataModel()
    {
        if (!initialized)
        {
            // a post of a view whose form is gone (the browser's Back) comes before any render: the form
            // builds its filters and the table loads the page it shows (through this getter), so a row's
            // action finds its entry
            initialized = true;
            initializeFilters();
            // This needs the table component to be bound already; loading it here calls back into
            // this getter, which then finds initialized set and builds the model.
            slaLogDataTable.loadLazyData();
        }

    	if (slaLogDataModel == null)
        {
            // The model captures the selected filters and domains when it is created, so later
            // filter edits take effect only after search() clears it.
            slaLogDataModel = new ServiceLevelAgreementLogDataModel(filterForm.getSelectedFilters(), AdminClientUIUtilities.getSelectedDomains());
        }
        return slaLogDataModel;
    }

    public void setSlaLogDataModel(ServiceLevelAgreementLogDataModel slaLogDataModel)
    {
    	this.slaLogDataModel = slaLogDataModel;
    }

    public FilterForm getFilterForm()
    {
        return this.filterForm;
    }

    public void setFilterForm(FilterForm filterForm)
    {
        this.filterForm = filterForm;
    }

    public String getFileName()
    {
        // Gives a name such as ServiceLevelAgreementLog followed by eight digits for year, month
        // and day, with a new formatter made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return "ServiceLevelAgreementLog" + sdf.format(Long.valueOf(System.currentTimeMillis()));
    }

    public String getSortColumn()
    {
        return this.preferences.getSortColumnElement();
    }

    public String getSortOrder()
    {
        // Maps the stored sort order element through SortOrder to its long code for the table.
        return SortOrder.parse(this.preferences.getSortOrderElement()).getLongCode();
    }

    public String getPageSizes()
    {
        return this.preferences.getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize()
    {
        return this.preferences.getPageSizeElement();
    }

    public List<String> getColumns()
    {
        return columns;
    }

    public void setColumns(List<String> ownerColumns)
    {
        this.columns = ownerColumns;
    }

    /**
     * Throws away any unapplied picker edits; the next getColumnsModel rebuilds from the
     * preferences.
     */
    public void resetColumns()
    {
        columnsModel = null;
    }

    public void adjustColumns()
    {
        // An empty target list is refused with an error message, and the current columns stay
        // unchanged.
        if (columnsModel.getTarget().size() < 1)
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
            return;
        }
        // The chosen column ids are copied in target order into both the live list and the
        // preferences, then the picker is reset.
        List<String> columnsList = new ArrayList<String>(columnsModel.getTarget().size());
        if (this.columnsModel.getTarget() != null)
        {
            for (SelectItem item : columnsModel.getTarget())
            {
                columnsList.add(item.getValue().toString());
            }

            this.columns = columnsList;
            this.preferences.setColumnsElementFromList(columnsList);
            this.columnsModel = null;
        }
    }

    /**
     * Splits every offered column into chosen (target) and not chosen (source) by the saved
     * preference list, keeping the order of getColumnsList rather than the saved order.
     */
    public DualListModel<SelectItem> getColumnsModel()
    {
        if (this.columnsModel == null)
        {
            List<SelectItem> source = new ArrayList<SelectItem>();
            List<SelectItem> target = new ArrayList<SelectItem>();
            List<SelectItem> allColumns = getColumnsList();

            List<String> columnsList = preferences.getColumnsElementAsList();
            for (SelectItem item : allColumns)
            {
                if (columnsList.contains(item.getValue()))
                {
                    target.add(item);
                }
                else
                {
                    source.add(item);
                }
            }

            columnsModel = new DualListModel<SelectItem>(source, target);
        }

        return columnsModel;
    }

    public void defaultColumns()
    {
        // Restores default columns in the preferences, then reloads both the live list and the
        // picker from them.
        this.preferences.setColumnsAsDefault();
        columnsModel = null;
        this.columns = preferences.getColumnsElementAsList();
    }

    /**
     * The domain entry exists only in a multi-domain environment, so a saved domain_id column
     * otherwise never appears in the picker.
     */
    private List<SelectItem> getColumnsList()
    {
        List<SelectItem> list = new ArrayList<SelectItem>();
        list.add(new SelectItem("event_id", getBundleString("label.eventId")));

        if (DomainAPI.isMultiDomainEnvironment())
        {
            list.add(new SelectItem("domain_id", CommonAdminMessages.getUIString("label.domain", AdminClientUIUtilities.getCurrentLanguage())));
        }

        list.add(new SelectItem("system_name", getBundleString("label.systemName")));
        list.add(new SelectItem("event_time", getBundleString("label.eventTime")));
        list.add(new SelectItem("sla_name", getBundleString("label.name")));
        list.add(new SelectItem("status", getBundleString("label.status")));
        list.add(new SelectItem("cat_type", getBundleString("label.source")));
        list.add(new SelectItem("cat_obj_name", getBundleString("label.sourceName")));

        return list;
    }

    public void setColumnsModel(DualListModel<SelectItem> columnsModel)
    {
        this.columnsModel = columnsModel;
    }

    /**
     * Gives the row style: WHITE when tamper detection is off; with it on, YELLOW for an empty
     * checksum, RED when the checksum does not validate, and WHITE otherwise.
     */
    public String calculateRow(ServiceLevelAgreementLogVO currentRow)
    {
        if (logTamperDetection)
        {
            if (StringUtilities.isEmpty(currentRow.getChecksum()))
            {
                return AuditLogIndicatorClassEnum.YELLOW.getClassName();
            }
            else if (!currentRow.isValid())
            {
                return AuditLogIndicatorClassEnum.RED.getClassName();
            }
        }

        return AuditLogIndicatorClassEnum.WHITE.getClassName();
    }

    public boolean isMultiplePages()
    {
        return slaLogDataTable.getPageCount() > 1;
    }

    /**
     * Both row actions store the clicked entry; the edit and view actions below read selectedLog
     * and need it set first.
     */
    public void rowClicked(ActionEvent ae)
    {
        this.selectedLog = (ServiceLevelAgreementLogVO)TableUtilities.getSelectedRowObject(ae);
    }

    public String getNavigationRule()
    {
        return "serviceLevelAgreementLog";
    }

    public void search()
    {
        // Clearing the model makes getSlaLogDataModel rebuild it from the current filters; the
        // selection and table state are reset along with it.
        slaLogDataModel = null;
        this.selectedLog = null;
        UIUtilities.clearTableState(slaLogDataTable);
    }

    public void save()
    {
        // Saves in place only when a saved filter is selected and filterVO came from an earlier
        // saveAs or load; otherwise nothing happens.
        if (filterForm.getSelectedSavedFilter() != null && filterVO != null)
        {
            UserFilterUtilities.save(filterForm, filterVO);
            filterForm.setFilterModified(false);
        }
    }

    public void saveAs()
    {
        // The returned record is kept so that a later save() writes to the same saved filter.
        this.filterVO = UserFilterUtilities.saveAs(filterForm);
    }

    public void load(String id)
    {
        // Marks the filter as unmodified and resets paging before applying the saved filter, and
        // keeps its record for save().
        filterForm.setFilterModified(false);
        UIUtilities.clearTableState(slaLogDataTable);
        filterVO = UserFilterUtilities.load(filterForm, id);
    }

    public String manageFilters()
    {
        // The filter manager gets this form through a request attribute, then the manageFilters
        // outcome navigates there.
        UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
        return "manageFilters";
    }
    
    public String editServiceLevelAgreement()
    {
    	// Needs selectedLog to be set by a row action; the SLA is looked up by its id using the
    	// admin session.
    	ServiceLevelAgreementForm form = new ServiceLevelAgreementForm();
        try
        {
        	form.setSelectedServiceLevelAgreement(ServiceLevelAgreementAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedLog.getSlaId()));
            // Setting the navigation target makes the edit form return to this log page when it is
            // done.
            form.setNavigateTo(getNavigationRule());
        	return form.editServiceLevelAgreement();
        }
        catch (NoDataFoundException nfe) 
        {
            // A missing SLA is shown as an error naming it, and returning null keeps the user on
            // this page.
            UIUtilities.addError(MessageFormat.format(getBundleString("error.serviceLevelAgreementNotFound"), selectedLog.getSlaName()));
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
            AdminClientActions.handleUnexpectedError();
        }
        return null;
    }

    public void logClicked(ActionEvent ae)
    {
        this.selectedLog = (ServiceLevelAgreementLogVO)TableUtilities.getSelectedRowObject(ae);
    }

    public String viewEventLog()
    {
    	ServiceLevelAgreementLogVO log = null;
        
        try
        {
        	// If the lookup fails, log stays null, yet the code still goes on to the detail page,
        	// whose getEventTime copes with a null log.
        	log = ServiceLevelAgreementAPI.getLogDetails(this.selectedLog.getEventId());
        }
        catch (NoDataFoundException nfe) 
        {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.serviceLevelAgreementLogNotFound"), this.selectedLog.getEventId()));
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
            AdminClientActions.handleUnexpectedError();
        }
        
        ViewServiceLevelAgreementLogForm viewServiceLevelAgreementLogForm = new ViewServiceLevelAgreementLogForm(log);
        // Lets the detail page's done() come back to this list.
        viewServiceLevelAgreementLogForm.setCallerViewId(getNavigationRule());
        UIUtilities.getRequest().setAttribute("viewServiceLevelAgreementLogForm", viewServiceLevelAgreementLogForm);
        return "viewServiceLevelAgreementLog";
    }

    public boolean isExportAllAllowed()
    {
        // Reads the field directly, so getSlaLogDataModel must have built the model first; it also
        // needs the export permission.
        return (slaLogDataModel.getRowCount() != 0 && AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_EXPORT));
    }

    public boolean isExportPageAllowed()
    {
        // Exporting only the current page is offered only when export is allowed and the table has
        // more than one page.
        return isExportAllAllowed() && isMultiplePages();
    }

    public boolean isSLAEditLinkAllowed(ServiceLevelAgreementVO row)
    {
    	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_EDIT, row);
    }
    
    public boolean isSLAEditLinkAllowed(ServiceLevelAgreementLogVO row)
    {
    	// Builds a minimal SLA record from the log row (id, name, domain) so the same permission
    	// check as the other overload can run.
    	ServiceLevelAgreementVO sla = new ServiceLevelAgreementVO();
    	sla.setId(row.getSlaId());
    	sla.setName(row.getSlaName());
    	sla.setDomain(row.getDomain());
    	
    	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_EDIT, sla);
    }

    private String getBundleString(String id)
    {
        // The bundle is looked up for the current language on each call; a missing key makes
        // getString throw MissingResourceException.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.ServiceLevelAgreementLog", AdminClientUIUtilities.getCurrentLanguage()).getString(id);
    }
}

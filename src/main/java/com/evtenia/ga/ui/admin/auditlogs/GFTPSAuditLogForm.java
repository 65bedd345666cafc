/*
 * Backs the FTPS audit-log page. At construction it reads the user's FTPS audit-log preferences
 * and the tamper-detection setting, which then supply the columns, the page sizes and the row
 * colours. getAuditLogDataModel builds a GFTPSAuditLogDataModel from the selected filters and
 * domains, then keeps returning it. Custom file-path and virtual-path text filters and twelve
 * command options extend the filter form. save, saveAs and load manage the user's stored filters
 * through filterVO, and label lookups fall back to a page-specific bundle.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GFTPSAuditLogVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.AbstractLogPreferences;
import com.evtenia.dpa.prefs.FtpsAuditLogPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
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

public class GFTPSAuditLogForm extends AbstractAuditLogForm {
    
    /**
     * Assigned once in the constructor and used by setDefaults, getPageSizes, getCurrentPageSize
     * and getPreferences, so every one of them reads the same preferences object.
     */
    private FtpsAuditLogPreferences preferences = null;
    /**
     * Captured from the log-manager settings at construction. When it is false, calculateRow
     * returns white without looking at checksums.
     */
    private boolean logTamperDetection = false;
    
    public GFTPSAuditLogForm() {
        preferences = AdminClientUIUtilities.getUserPreferences()
        .getFtpsAuditLogPreferences();
        logTamperDetection = LogManagerSettings.getInstance()
        							.getLogsTamperDetection();
        // Has to follow the preferences assignment, because setDefaults reads from preferences.
        setDefaults();
    }
    
    @Override
    protected String getTableFormName() {
        return "FTPSAuditLogListForm";
    }
    
    @Override
    protected String getCurrentPage() {
        return "/logs/auditlogs/GFTPSAuditLog.xhtml";
    }

    private void setDefaults() {
        // Copies the stored column list into the inherited columns field.
        this.columns = preferences.getColumnsList();
    }

    public String getPageSizes() {
        // Returns the allowed page sizes as one comma-separated string.
        return preferences.getAllowedPageSizesCommaSeparated();
    }
    
    public int getCurrentPageSize() {
        // Returns the page size currently stored in the FTPS preferences.
        return preferences.getPageSizeElement();
    }
        
    public String viewAuditLog() {
        // Delegates to the inherited overload with this page's outcome name, which is also what
        // getNavigationRule returns.
        return viewAuditLog("gftpsAuditLog");
    }
    
    @Override
    public AuditLogVO getAuditLogDetails(long eventId) throws DAOException {
        // Reads the details of the row held in selectedLog from the RDBMS factory's GFTPS
        // audit-log DAO, keyed by that row's event id as a String.
        return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
            .getGFTPSAuditLogDAO()
            .getDetails(String.valueOf(selectedLog.getEventId()));
    }
    
    @Override
    public String getFileName() {
        // Produces the prefix plus an eight-digit year-month-day stamp of the current time in the
        // default time zone, with no extension.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return "FTPSAuditLog" + formatter
                    .format(System.currentTimeMillis());
    }
    
    @Override
    public AbstractAuditLogDataModel getAuditLogDataModel() {        
        // Runs on every call, before the cache check.
        loadBeforeRender();
        // The model is created only while the field is null. After that the same instance is
        // returned, and the selected filters and domains are not fetched again.
        if (this.auditLogDataModel == null) {
            this.auditLogDataModel = new GFTPSAuditLogDataModel(
                    this.filterForm.getSelectedFilters(), 
                    AdminClientUIUtilities.getSelectedDomains());
        }
        
        return this.auditLogDataModel;
    }
    
    @Override
    protected AbstractLogPreferences getPreferences() {        
        // Hands the base class the FTPS preferences read at construction.
        return this.preferences;
    }
    
    public String calculateRow(GFTPSAuditLogVO auditLogVO) {
        // Defaults to white. With tamper detection on, an empty checksum turns the row yellow, and
        // otherwise isValid() returning false turns it red. A record with no checksum shows yellow
        // whatever isValid() returns.
        String row = AuditLogIndicatorClassEnum.WHITE.getClassName();
        if (logTamperDetection) {
            if (StringUtilities.isEmpty(auditLogVO.getChecksum())) {
                row = AuditLogIndicatorClassEnum.YELLOW.getClassName();
            } else if (!auditLogVO.isValid()) {
                row = AuditLogIndicatorClassEnum.RED.getClassName();
            } 
        }
        return row;
    }
    
    @Override
    protected List<SelectItem> getColumnsList() {
        // Lists column choices in display order, pairing each database column name with a
        // localized label. The list is rebuilt on each call.
        List<SelectItem> columnsList  = new ArrayList<SelectItem>();
        columnsList.add(new SelectItem("event_id", 
                getBundleString("label.eventId")));
        // The domain column appears only in a multi-domain environment.
        if (DomainAPI.isMultiDomainEnvironment()) {
			columnsList.add(new SelectItem("domain_id", 
			        getBundleString("label.domain")));
		}
        columnsList.add(new SelectItem("system_name", 
                getBundleString("label.systemName"))); 
        columnsList.add(new SelectItem("start_time", 
                getBundleString("label.startTime")));
        columnsList.add(new SelectItem("end_time", 
                getBundleString("label.endTime")));
        columnsList.add(new SelectItem("time_taken", 
                getBundleString("label.duration"))); 
        columnsList.add(new SelectItem("command", 
                getBundleString("label.command"))); 
        columnsList.add(new SelectItem("event_type",
                getBundleString("label.eventType")));
        columnsList.add(new SelectItem("severity",
                getBundleString("label.status")));
        columnsList.add(new SelectItem("local_ip",
                getBundleString("label.localIp")));
        columnsList.add(new SelectItem("local_port",
                getBundleString("label.localPort")));
        columnsList.add(new SelectItem("remote_ip",
                getBundleString("label.remoteIp"))); 
        columnsList.add(new SelectItem("remote_port",
                getBundleString("label.remotePort")));
        columnsList.add(new SelectItem("session_id",
                getBundleString("label.trackingId"))); 
        columnsList.add(new SelectItem("user_name",
                getBundleString("label.user")));
        columnsList.add(new SelectItem("file_path",
                getBundleString("label.filePath")));
        columnsList.add(new SelectItem("virtual_path",
                getBundleString("label.virtualPath")));
        columnsList.add(new SelectItem("file_size", 
                getBundleString("label.fileSize")));
        columnsList.add(new SelectItem("remarks", 
                getBundleString("label.remarks")));        
        return columnsList;
    }
    
    @Override
    protected void addCustomFilters(FilterForm filterForm) {    
        // Marks the form with the FTPS audit-log filter page code. Saved filter names are filled
        // in only after both text filters exist.
        filterForm.setPageId(FilterPageType.GFTPS_AUDIT_LOG.getCode());
        // Adds text filters on file_path and virtual_path, keyed by the field names physicalPath
        // and virtualPath.
        TextFilter.create(filterForm, getBundleString("label.filePath"),
                "file_path", false, "physicalPath");
        TextFilter.create(filterForm, getBundleString("label.virtualPath"), 
                "virtual_path", false, "virtualPath");       
        UserFilterUtilities.setSavedFilterNames(filterForm);
    }
    
    @Override
    protected List<FilterOption> getCommandOptions() {
        // Twelve options, matching the initial capacity. Each option pairs a command code with a
        // bundle label, and the insertion order, not the code order, fixes the option order.
        List<FilterOption> commandOptions = new ArrayList<FilterOption>(12);
        commandOptions.add(new FilterOption(new Integer(10), 
            getBundleString("commandLogin")));
        commandOptions.add(new FilterOption(new Integer(99),
            getBundleString("commandLogout")));
        commandOptions.add(new FilterOption(new Integer(11),
            getBundleString("commandDownload")));
        commandOptions.add(new FilterOption(new Integer(12),
            getBundleString("commandUpload")));
        commandOptions.add(new FilterOption(new Integer(13),
            getBundleString("commandMkdir")));
        commandOptions.add(new FilterOption(new Integer(98),
            getBundleString("commandChangePassword")));
        commandOptions.add(new FilterOption(new Integer(14),
            getBundleString("commandDelete")));
        commandOptions.add(new FilterOption(new Integer(15),
            getBundleString("commandRename")));
        commandOptions.add(new FilterOption(new Integer(16),
            getBundleString("commandChmod")));
        commandOptions.add(new FilterOption(new Integer(17),
            getBundleString("commandChecksum")));
        commandOptions.add(new FilterOption(new Integer(80),
            getBundleString("commandConnect")));
        commandOptions.add(new FilterOption(new Integer(81),
            getBundleString("commandDisconnect")));
        return commandOptions;
    }
    
    public void save() {
        // Updates a stored filter only when one is selected and filterVO is set. Otherwise nothing
        // happens, and saving requires saveAs.
        if (this.filterForm.getSelectedSavedFilter() != null 
                && filterVO != null) {
            UserFilterUtilities.save(filterForm, filterVO);
        }
    }
    
    public void saveAs() {
        // The returned filter becomes filterVO, so a later save writes to it.
        filterVO = UserFilterUtilities.saveAs(filterForm);
    }
    
    public void load(String urlParam) {
        // The modified flag and the table state are cleared before the load, so the loaded filter
        // starts unmodified and the table does not carry over its earlier state.
        this.filterForm.setFilterModified(false);
        UIUtilities.clearTableState(auditLogDataTable);
        this.filterVO = UserFilterUtilities.load(filterForm, urlParam);
    }
    
    public String manageFilters() {
        // Puts a ManageFiltersForm wrapping this form into the request as "manageFiltersForm" and
        // navigates with the "manageFilters" outcome.
        UIUtilities.getRequest().setAttribute("manageFiltersForm", 
            new ManageFiltersForm(this));
        return "manageFilters";
    }
    
    @Override
    public String getNavigationRule() {    
        return "gftpsAuditLog";
    }
    
    @Override
    protected IAMAction getLogExportAction() {                
        // Supplies FTPSLOGS_EXPORT as this page's export action.
        return IAMAction.FTPSLOGS_EXPORT;
    }
    
    @Override
    protected String getBundleString(String key) {
        try {
            // Uses the inherited bundle first and switches to the GFTPSAuditLog bundle in the
            // current language only on MissingResourceException. A key absent from both bundles
            // still throws from getString.
            return super.getBundleString(key);
        }catch(MissingResourceException e){
            return ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.auditlogs.GFTPSAuditLog", 
                    AdminClientUIUtilities.getCurrentLanguage())
                        .getString(key);
        }
    }   
}

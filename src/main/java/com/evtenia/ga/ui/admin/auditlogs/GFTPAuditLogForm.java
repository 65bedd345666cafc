/*
 * Backs the FTP audit-log page. The constructor loads the user's FTP audit-log preferences and the
 * tamper-detection setting, and these later drive the visible columns, the page sizes and the row
 * colouring. getAuditLogDataModel builds a GFTPAuditLogDataModel from the filter form's selected
 * filters and the selected domains, then reuses it. The filter form gains file-path and
 * virtual-path text filters and a list of command codes. save, saveAs and load keep filterVO in
 * step with the user's stored filters, and labels come from the inherited bundle or fall back to a
 * page-specific one.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GFTPAuditLogVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.AbstractLogPreferences;
import com.evtenia.dpa.prefs.FtpAuditLogPreferences;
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

public class GFTPAuditLogForm extends AbstractAuditLogForm { 

    /**
     * Taken once in the constructor and shared by setDefaults, getPageSizes, getCurrentPageSize
     * and getPreferences, so all of them work on the same preferences object.
     */
    private FtpAuditLogPreferences preferences = null;
    /**
     * Snapshot of the log-manager tamper-detection setting taken at construction. While it is
     * false, calculateRow skips the checksum checks and returns white for every row.
     */
    private boolean logTamperDetection = false;
    
    public GFTPAuditLogForm() {
        preferences = AdminClientUIUtilities.getUserPreferences()
        .getFtpAuditLogPreferences();
        logTamperDetection = LogManagerSettings.getInstance()
                .getLogsTamperDetection();
        // Must run after preferences is assigned, because setDefaults dereferences it.
        setDefaults();
    }
    
    @Override
    protected String getTableFormName() {
        return "FTPAuditLogListForm";
    }
    
    @Override
    protected String getCurrentPage() {
        return "/logs/auditlogs/GFTPAuditLog.xhtml";
    }
    
    private void setDefaults() {
        // Seeds the inherited columns field with the column list stored in the preferences.
        this.columns = preferences.getColumnsList();
    }
    
    public String getPageSizes() {
        // Passes the allowed sizes through as a single comma-separated string, not as a list.
        return preferences.getAllowedPageSizesCommaSeparated();
    }
    
    /**
     * Returns current page size selected by user.
     */
    public int getCurrentPageSize() {
        return preferences.getPageSizeElement();
    }
    
    public String viewAuditLog() {
        // Hands this page's outcome name, the same one getNavigationRule returns, to the inherited
        // viewAuditLog overload.
        return viewAuditLog("gftpAuditLog");
    }
    
    @Override
    public AuditLogVO getAuditLogDetails(long eventId)
            throws DAOException {
        // Looks up the row held in selectedLog through the RDBMS factory's GFTP audit-log DAO,
        // passing that row's event id converted to a String.
        return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
        .getGFTPAuditLogDAO()
        .getDetails(String.valueOf(selectedLog.getEventId()));
    }
    
    @Override
    public String getFileName() {
        // The name is the prefix followed by an eight-digit year-month-day stamp of the current
        // time in the JVM's default time zone, with no extension.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return "FTPAuditLog" + formatter
                .format(System.currentTimeMillis());
    }
    
    @Override
    public AbstractAuditLogDataModel getAuditLogDataModel() {
        // Called on every request for the model, whether or not a cached model already exists.
        loadBeforeRender();
        // The model is built only while the field is null. Later calls return the same instance
        // without reading the selected filters or domains again.
        if (auditLogDataModel == null) {
            auditLogDataModel = new GFTPAuditLogDataModel(
                    this.filterForm.getSelectedFilters(), 
                    AdminClientUIUtilities.getSelectedDomains());
        }
        return auditLogDataModel;
    }
    
    @Override
    protected AbstractLogPreferences getPreferences() {
        // Gives the base class the FTP-specific preferences held since construction.
        return this.preferences;
    }
    
    public String calculateRow(GFTPAuditLogVO auditLogVO) {
        // Starts white and changes only when tamper detection is on. An empty checksum gives
        // yellow; otherwise a record whose isValid() is false gives red. A record with an empty
        // checksum therefore shows yellow even if isValid() would be false.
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
        // Builds the column choices in display order, pairing each database column name with a
        // label from getBundleString. The list is rebuilt on every call.
        List<SelectItem> columnsList  = new ArrayList<SelectItem>();
        columnsList.add(new SelectItem("event_id", 
                getBundleString("label.eventId"))); 
        // The domain column is offered only in a multi-domain environment, so single-domain setups
        // get one fewer choice.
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
        // Tags the form with this page's filter type code. The saved filter names are filled in
        // last, after both text filters have been added.
        filterForm.setPageId(FilterPageType.GFTP_AUDIT_LOG.getCode());
        // Adds free-text filters on the file_path and virtual_path columns, keyed by the field
        // names physicalPath and virtualPath.
        TextFilter.create(filterForm, getBundleString("label.filePath"),
                "file_path", false, "physicalPath");
        TextFilter.create(filterForm, getBundleString("label.virtualPath"), 
                "virtual_path", false, "virtualPath");       
        UserFilterUtilities.setSavedFilterNames(filterForm);
    }
    
    @Override
    protected List<FilterOption> getCommandOptions() {
        // Holds twelve entries, matching the initial capacity. Each entry pairs a numeric command
        // code with a localized label, and the order of the list, not the numeric order of the
        // codes, sets the order of the options.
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
        // Overwrites a stored filter only when a saved filter is selected and filterVO is set.
        // Otherwise save does nothing, and a new filter has to go through saveAs.
        if (this.filterForm.getSelectedSavedFilter() != null 
                && filterVO != null) {
            UserFilterUtilities.save(filterForm, filterVO);
        }
    }
    
    public void saveAs() {
        // Replaces filterVO with what saveAs returns, so a later save updates that newly created
        // filter.
        filterVO = UserFilterUtilities.saveAs(filterForm);
    }
    
    public void load(String urlParam) {
        // Clears the modified flag and the table state before loading, so the loaded filter starts
        // unmodified and the table drops its previous state.
        this.filterForm.setFilterModified(false);
        UIUtilities.clearTableState(auditLogDataTable);
        this.filterVO = UserFilterUtilities.load(filterForm, urlParam);
    }
    
    public String manageFilters() {
        // Stores a ManageFiltersForm that wraps this form in the request under
        // "manageFiltersForm", then returns the "manageFilters" outcome.
        UIUtilities.getRequest().setAttribute("manageFiltersForm", 
            new ManageFiltersForm(this));
        return "manageFilters";
    }

    @Override
    public String getNavigationRule() {    
        return "gftpAuditLog";
    }
    
    @Override
    protected IAMAction getLogExportAction() {     
        // Supplies FTPLOGS_EXPORT as the action this page uses for log export.
        return IAMAction.FTPLOGS_EXPORT;
    }
    
    @Override
    protected String getBundleString(String key) {
        try {
            // Tries the inherited bundle first. Only a MissingResourceException falls through to
            // the GFTPAuditLog bundle for the current language, and a key missing there as well
            // makes getString throw MissingResourceException.
            return super.getBundleString(key);
        }catch(MissingResourceException e){
            return ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.auditlogs.GFTPAuditLog", 
                    AdminClientUIUtilities.getCurrentLanguage())
                        .getString(key);
        }
    }     
}

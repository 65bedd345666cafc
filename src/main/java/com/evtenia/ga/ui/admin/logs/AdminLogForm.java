/*
 * Backs the admin log search page. It builds a search request from the user's admin log
 * preferences and the configured defaults, runs it through AdminLogAPI, and keeps one page of
 * results along with the offset, page number, page count and total record count. The no-argument
 * constructor searches at once. The admin user constructor only prefills the user filter, so its
 * results stay empty until search is called. search resets paging before loading, while previous
 * and next shift the offset by one page and reload. calculateRow and calculateDetail turn checksum
 * checks into indicator class names when tamper detection is on.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.AdminLogPreferences;
import com.evtenia.ga.core.adminlog.AdminLogAPI;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.users.AdminUserUI;
import com.evtenia.ga.ui.admin.users.ViewAdminUserModalForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.Actions;
import com.evtenia.ga.ui.core.util.Components;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminLogForm implements Serializable, BaseNavigationForm {

    private static final long serialVersionUID = 5981275777441204482L;
    private static Logger LOGGER = LoggerFactory.getLogger(AdminLogForm.class);

    /**
     * Guards preRender so the current page element is set once per form instance rather than on
     * every render.
     */
    private boolean initialized = false;

    private AdminLogSearchRequest searchRequest = null;
    private AdminLogPreferences preferences = null;

    private AdminLogUI selectedLog = null;

    /**
     * Zero-based record offset of the current page. It is kept in step with the request's offset
     * and with currentPage, which counts from 1.
     */
    private int offset = 0;
    private int currentPage = 1;
    private List<AdminLogUI> results = new ArrayList<>();
    private int totalPages = 0;
    private int recordCount = 0;

    private List<SelectItem> availableComponents = null;
    private List<SelectItem> availableActions = null;

    /**
     * Read once from LogManagerSettings when the form is built, so this instance does not see a
     * later settings change.
     */
    private boolean logTamperDetection = false;

    public void preRender() {
        if (!initialized) {
            initialized = true;
            AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences().setCurrentPageElement("/logs/AdminLog.xhtml");
        }
    }

    public AdminLogForm() {
        this.preferences = AdminClientUIUtilities.getUserPreferences().getAdminLogPreferences();
        initializeSearchRequest();
        loadDefaults();
        search();
    }

    /**
     * Prefills the user filter with the given admin's name, matched with the CONTAINS operator set
     * in initializeSearchRequest, but does not search.
     */
    public AdminLogForm(AdminUserUI ui) {
        this.preferences = AdminClientUIUtilities.getUserPreferences().getAdminLogPreferences();
        initializeSearchRequest();
        loadDefaults();
        searchRequest.setAdminUser(ui.getName());
    }

    /**
     * Every search starts with the preferred page size and sorts by entry id, descending. This
     * sort does not come from the preferences returned by getSortColumn and getSortOrder.
     */
    private void initializeSearchRequest() {
        searchRequest = new AdminLogSearchRequest();
        searchRequest.setItemsPerPage(preferences.getPageSizeElement());
        searchRequest.setSortOrder(SortOrder.DESCENDING);
        searchRequest.setSortColumn("log.entry_id");

        // Adds DomainAPI's agnostic domain to the user's selected domains so that the search
        // covers it too.
        List<DomainVO> selectedDomains = AdminClientUIUtilities.getSelectedDomains();
        selectedDomains.add(DomainAPI.getAgnosticDomain());
        searchRequest.setDomains(selectedDomains);

        searchRequest.setUserOperator(RDBMSUtilities.SQLOperator.CONTAINS.getLabel());
    }

    /**
     * Must run after initializeSearchRequest, because these loaders write components, actions and
     * dates into searchRequest.
     */
    private void loadDefaults() {
        loadAvailableComponents();
        loadAvailableActions();
        loadDefaultDateRange();

        logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
    }

    /**
     * The current user's default actions fill the drop-down, labelled in the current language, and
     * all of them are preselected in the request.
     */
    private void loadAvailableActions() {
        List<String> defaultActions = Actions.getDefaultActions(AdminClientUIUtilities.getCurrentUserId());
        availableActions = Actions.getSelectItemListActions(defaultActions, AdminClientUIUtilities.getCurrentLanguage());
        searchRequest.setActions(defaultActions);
    }

    private void loadDefaultDateRange() {
        DateRange period = new DateRange(LogManagerSettings.getInstance().getDefaultDateRange());
        searchRequest.setFromDate(period.getStartDate());
        searchRequest.setToDate(period.getEndDate());
    }

    /**
     * Returns WHITE unless tamper detection is on. When it is on, an empty checksum gives YELLOW
     * and a checksum that fails isValid gives RED. The empty check comes first, so isValid is only
     * asked to compare a checksum that is present.
     */
    public String calculateRow(AdminLogUI ui) {
        String cls = AuditLogIndicatorClassEnum.WHITE.getClassName();

        if (logTamperDetection) {
            if (StringUtilities.isEmpty(ui.getChecksum())) {
                cls = AuditLogIndicatorClassEnum.YELLOW.getClassName();
            }
            else if (!ui.isValid()) {
                cls = AuditLogIndicatorClassEnum.RED.getClassName();
            }
        }

        return cls;
    }

    /**
     * Applies the same colouring rules as calculateRow to a single detail line.
     */
    public String calculateDetail(AdminLogDetailUI ui) {
        String cls = AuditLogIndicatorClassEnum.WHITE.getClassName();

        if (logTamperDetection) {
            if (StringUtilities.isEmpty(ui.getChecksum())) {
                cls = AuditLogIndicatorClassEnum.YELLOW.getClassName();
            }
            else if (!ui.isValid()) {
                cls = AuditLogIndicatorClassEnum.RED.getClassName();
            }
        }

        return cls;
    }

    public AdminLogSearchRequest getSearchRequest() {
        return searchRequest;
    }

    public void setSearchRequest(AdminLogSearchRequest searchRequest) {
        this.searchRequest = searchRequest;
    }

    public AdminLogUI getSelectedLog() {
        return selectedLog;
    }

    public void setSelectedLog(AdminLogUI selectedLog) {
        this.selectedLog = selectedLog;
    }

    /**
     * Returns to the first page before loading, so a changed filter never keeps an offset from the
     * previous result set.
     */
    public void search() {
        //Resets information
        selectedLog = null;
        offset = 0;
        searchRequest.setOffset(0);
        currentPage = 1;

        //Loads results
        loadResults();
    }

    /**
     * The default components fill the drop-down, and all of them are preselected in the request.
     */
    public void loadAvailableComponents() {
        List<String> components = new ArrayList<>();
        components = Components.getDefaultComponents(AdminClientUIUtilities.getCurrentUserId());
        availableComponents = Components.getSelectItemListComponents(components.toArray(new String[] {}), AdminClientUIUtilities.getCurrentLanguage());

        searchRequest.setComponents(components);
    }

    public List<SelectItem> getAvailableComponents() {
        return availableComponents;
    }

    public List<SelectItem> getAvailableActions() {
        return availableActions;
    }

    @Override
    public String getNavigationRule() {
        return "adminLog";
    }

    public String getSortColumn() {
        return preferences.getSortColumnElement();
    }

    /**
     * Converts the stored preference through the UI SortOrder into its long code, not through the
     * commons SortOrder that the request uses.
     */
    public String getSortOrder() {
        return (com.evtenia.ga.ui.core.util.SortOrder.parse(preferences.getSortOrderElement()).getLongCode());
    }

    /**
     * Returns the comma separated list of available page sizes.
     * @return String
     */
    public String getPageSizes() {
        return preferences.getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize() {
        return preferences.getPageSizeElement();
    }

    /**
     * Finds the row with the given id on the current page, looks up its admin user, and puts a
     * ViewAdminUserModalForm on the request. If the lookup throws DAOException, the modal instead
     * gets a localized message that names the user.
     */
    public void viewAdminUserClicked(int auditLogId) {

        HttpServletRequest request = UIUtilities.getRequest();

        ViewAdminUserModalForm viewAdminUserModalForm = null;
        UserVO userVO;

        // The loop does not stop at a match, so if ids repeat, the last matching row wins.
        for (AdminLogUI adminLog : results) {
            if (adminLog.getId() == auditLogId) {
                selectedLog = adminLog;
            }
        }

        try {
            userVO = UserAPI.findUser(AdminClientUIUtilities.getAdminUserSession(), selectedLog.getAdminUser(), false);
            viewAdminUserModalForm = new ViewAdminUserModalForm(userVO);
        }
        catch (DAOException e) {
            String errorMessage = getBundleString("error.userNotExist");
            errorMessage = MessageFormat.format(errorMessage, selectedLog.getAdminUser());
            viewAdminUserModalForm = new ViewAdminUserModalForm(errorMessage);
        }

        request.setAttribute("viewAdminUserModalForm", viewAdminUserModalForm);
    }

    /**
     * Replaces results with the API's page and recordCount with its total. On DAOException the
     * error is logged, results is left as an empty list, and recordCount and totalPages keep their
     * earlier values.
     */
    private void loadResults() {
        try {
            results = new ArrayList<>();

            AdminLogSearchResult result = AdminLogAPI.search(AdminClientUIUtilities.getAdminUserSession(), searchRequest);
            results = result.getAdminLogs();
            recordCount = result.getTotalRecords();

            totalPages = 0;
            if (results != null && results.size() > 0) {
                // Ceiling division: 45 records at 20 per page gives (45 + 19) / 20 = 3 pages. If
                // this page has no rows, totalPages stays 0.
                totalPages = (recordCount + searchRequest.getItemsPerPage() - 1) / searchRequest.getItemsPerPage();
            }
        }
        catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public boolean isEnablePreviousButton() {
        boolean enable = false;

        if (results != null) {
            enable = offset > 0 ? true : false;
        }

        return enable;
    }

    /**
     * Enabled while records exist past the current page. With offset 20, 20 per page and 45
     * records, 40 < 45, so the button is on; at offset 40, 60 is not below 45, so it is off.
     */
    public boolean isEnableNextButton() {
        boolean enable = false;

        if (results != null) {
            enable = (offset + searchRequest.getItemsPerPage()) < recordCount ? true : false;
        }

        return enable;
    }

    /**
     * Moves back exactly one page size and decrements currentPage, keeping the page number and the
     * offset in step.
     */
    public void previous() {
        offset -= searchRequest.getItemsPerPage();
        currentPage--;
        searchRequest.setOffset(offset);
        loadResults();
    }

    public void next() {
        offset += searchRequest.getItemsPerPage();
        searchRequest.setOffset(offset);
        currentPage++;
        loadResults();
    }

    /**
     * Hands the chosen row to a new ViewAdminLogForm through a request attribute and returns the
     * outcome name used for navigation.
     */
    public String viewAuditLog(AdminLogUI adminLogUI) {
        ViewAdminLogForm viewAdminLogForm = new ViewAdminLogForm(adminLogUI);
        UIUtilities.getRequest().setAttribute("viewAdminLogForm", viewAdminLogForm);
        return "viewAdminLog";
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public List<AdminLogUI> getResults() {
        return results;
    }

    public void setResults(List<AdminLogUI> results) {
        this.results = results;
    }

    public boolean isResultsFound() {
        return (results != null && results.size() > 0) ? true : false;
    }

    /**
     * Looks up the key in the AdminLog bundle for the current language. ResourceBundle.getString
     * throws MissingResourceException when the key is absent.
     */
    private static String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLog", AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }
}

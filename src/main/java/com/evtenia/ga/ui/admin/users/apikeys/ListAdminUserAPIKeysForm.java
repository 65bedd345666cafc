/*
 * Backs a paged, filterable list of admin user API keys and the actions taken on its rows. The
 * filters are built once, and their selections are passed to a lazily loaded data model. Row
 * actions (view, edit, change history) put a new form on the request and return its outcome;
 * deletes call the key API and then refresh the list. Whichever of preRender or getDataModel runs
 * first builds the filters, guarded by the initialized flag. Setting the model to null, as search
 * does, makes the next getDataModel rebuild it from the current filter selections.
 */
package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AdminUserAPIKeyPreferences;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.ComparisonType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;
import com.evtenia.ga.ws.rest.AuthorizationException;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListAdminUserAPIKeysForm implements FilterSearchForm, BaseNavigationForm{
    private static final Logger LOGGER = LoggerFactory.getLogger(ListAdminUserAPIKeysForm.class);
    public static final String FORM_ID = "listAdminUserAPIKeysForm";
    public static final String NAVIGATION_ID = "listAdminUserAPIKeys";

    /**
     * A null model means the list is stale, and getDataModel rebuilds it from the filter form's
     * current selections.
     */
    private APIKeyDataModel dataModel = null;

    private AdminUserAPIKeyUI selectedApiKey = null;

    private AdminUserAPIKeyUI[] selectedApiKeys = null;

    private DataTable dataTable = null;

    private FilterForm filterForm = null;

    /**
     * Holds the saved filter that was last loaded or created with saveAs; save writes to the store
     * only when this and a selected saved filter both exist.
     */
    private UserFilterVO filterVO = null;

    /**
     * Set by whichever of preRender or getDataModel runs first, so the filters are built once per
     * form instance.
     */
    private boolean initialized = false;

    private AdminUserAPIKeyPreferences preferences = null;

    public ListAdminUserAPIKeysForm() {
        // Read once when the form is created; the page size, sort column and sort order getters
        // all read from this object.
        preferences = AdminClientUIUtilities.getUserPreferences().getAdminUserAPIKeyPreferences();
    }

    /**
     * On the first render the table state is cleared and the filters are built. Later renders only
     * drop the cached rows and refresh the saved filter names, so a filter saved during the visit
     * appears in the list.
     */
    public void preRender(){
        if(!initialized){
            initialized = true;
            UIUtilities.clearTableState(dataTable);
            loadFilters();
        } else{
            UIUtilities.clearCachedTableStateRows();
            UserFilterUtilities.setSavedFilterNames(filterForm);
        }
    }

    /**
     * A null expiry means the key never expires, so it counts as not expired. Otherwise the key is
     * expired only when its expiry is strictly before now, so an expiry equal to the current
     * millisecond is still active.
     */
    public boolean isExpired(AdminUserAPIKeyUI ui){
        if(ui.getAPIKeyVO().getExpiresOn() == null){
            return false;
        }
        return ui.getAPIKeyVO().getExpiresOn().before(new Timestamp(System.currentTimeMillis()));
    }

    private void loadFilters(){
        filterForm = new FilterForm(this,":listAdminUserAPIKeysForm",AdminClientUIUtilities.getCurrentLanguage());
        filterForm.setPageId(FilterPageType.LIST_ADMIN_API_KEYS.getCode());
        // Restricted users are those without access to the API keys object. For them, the admin
        // user filter is created restricted, fixed to an exact match on the session's own user
        // name and renamed, so they only list their own keys.
        boolean userRestricted = !AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ADMIN_USER_API_KEYS);
        TextFilter filter = TextFilter.create(userRestricted,
                                              filterForm,
                                              getBundleString("label.adminUser"),
                                              "user_name",
                                              "adminUser");
        if(userRestricted){
            filter.setComparisonType(ComparisonType.TextComparisonType.EXACT_MATCH);
            filter.setValue(AdminClientUIUtilities.getAdminUserSession().getUserName());
            filter.setFilterName("userRequired");
        }
        TextFilter.create(filterForm,getBundleString("label.name"),"api_key_name_lc",true,"name");



        // The status options map to ApiKeyStatus codes, and the query evaluates them against the
        // expires_on column.
        CheckboxFilter statusFilter = CheckboxFilter.create(filterForm,getBundleString("label.status"),new ApiKeyStatusQuery("expires_on"),"expirationStatus");
        statusFilter.addOption(getBundleString("option.status.active"),ApiKeyStatus.ACTIVE.getCode());
        statusFilter.addOption(getBundleString("option.status.expired"),ApiKeyStatus.EXPIRED.getCode());
        statusFilter.addOption(getBundleString("option.status.neverExpire"),ApiKeyStatus.NEVER_EXPIRES.getCode());

        // Runs after every filter exists, because it fills in the saved filter names on the
        // finished form.
        UserFilterUtilities.setSavedFilterNames(filterForm);
    }

    public String getNavigationRule(){
        return NAVIGATION_ID;
    }

    /**
     * Dropping the model makes the next getDataModel rebuild it with the current filters.
     * Selections are cleared because their rows may no longer be listed, and the table goes back
     * to the first row.
     */
    public void search(){
        dataModel = null;
        resetSelections();
        if(dataTable!= null){
            dataTable.setFirst(0);
        }
    }

    public void save(){
        if(filterForm.getSelectedSavedFilter() != null && filterVO != null){
            UserFilterUtilities.save(filterForm,filterVO);
        }
    }

    public void saveAs(){
        filterVO = UserFilterUtilities.saveAs(filterForm);

    }

    public void load(String filterName){
        // The modified flag and the table state are reset before the saved filter is applied, so
        // the loaded filter starts unmodified and on fresh paging.
        filterForm.setFilterModified(false);
        UIUtilities.clearTableState(dataTable);
        filterVO = UserFilterUtilities.load(filterForm,filterName);
    }

    public String manageFilters(){
        UIUtilities.getRequest().setAttribute("manageFiltersForm",new ManageFiltersForm(this));
        return "manageFilters";
    }

    public DataTable getDataTable(){
        return dataTable;
    }

    public void setDataTable(DataTable dataTable){
        this.dataTable = dataTable;
    }

    public FilterForm getFilterForm(){
        return filterForm;
    }

    public void setFilterForm(FilterForm filterForm){
        this.filterForm = filterForm;
    }

    public APIKeyDataModel getDataModel(){
        if (!initialized) {
            // a post of a view whose form is gone (the browser's Back) comes before any render: the form
            // builds its filters and the table loads the page it shows, so a row's action finds its key
            initialized = true;
            loadFilters();
            dataModel = new APIKeyDataModel(filterForm.getSelectedFilters());
            dataTable.loadLazyData();
        }
        // Reached after search, or after a delete has called search. The table state is cleared so
        // paging and sorting restart with the rebuilt model. The first-use branch above already
        // sets a model, so this branch is skipped in that case.
        if(dataModel == null){
            UIUtilities.clearTableState(dataTable);
            dataModel = new APIKeyDataModel(filterForm.getSelectedFilters());
        }
        return dataModel;
    }

    public String addApiKey(){
        AddAdminUserAPIKeyForm form = new AddAdminUserAPIKeyForm();
        UIUtilities.getRequest().setAttribute("addAdminUserAPIKeyForm",form);
        return "addAdminUserAPIKey";
    }

    public String viewApiKey(){
        try{
            // The selected row's id is converted with Integer.valueOf and fetched through the key
            // API with the session. A DAO failure shows a generic error and is logged; an
            // authorization failure shows the unauthorized message. Both return null, which keeps
            // the user on this page.
            AdminUserAPIKeyVO apiKeyForView =  KeyAPI.getAPIKeyForView(AdminClientUIUtilities.getAdminUserSession(),Integer.valueOf(selectedApiKey.getId()));
            ViewAdminUserAPIKeyForm form = new ViewAdminUserAPIKeyForm(apiKeyForView);
            UIUtilities.getRequest().setAttribute(ViewAdminUserAPIKeyForm.FORM_ID,form);
            return ViewAdminUserAPIKeyForm.NAVIGATION_ID;
        } catch(DAOException e){
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(),e);
            return null;
        } catch(AuthorizationException e){
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
    }

    public String editApiKey(){
        try{
            // Same flow as viewApiKey, but it fetches the key for editing.
            AdminUserAPIKeyVO apiKeyForEdit = KeyAPI.getAPIKeyForEdit(AdminClientUIUtilities.getAdminUserSession(),Integer.valueOf(selectedApiKey.getId()));
            EditAdminUserAPIKeyForm form = new EditAdminUserAPIKeyForm(apiKeyForEdit);
            UIUtilities.getRequest().setAttribute("editAdminUserAPIKeyForm",form);
            return "editAdminUserAPIKey";
        } catch(DAOException e){
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(),e);
            return null;
        } catch(AuthorizationException e){
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
    }

    public String deleteEntry(){
        try{
            // On success an info message names the deleted key, and search then refreshes the
            // list. On either failure the method returns early, so the model and selections are
            // kept.
            KeyAPI.deleteAPIKey(AdminClientUIUtilities.getAdminUserSession(),selectedApiKey.getAPIKeyVO());
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteSuccess"),selectedApiKey.getName()));
        } catch(DAOException e){
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error deleting API Key: " + selectedApiKey.getName(),e);
            return null;
        } catch(AuthorizationException e){
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        search();
        return null;
    }

    public String deleteEntries(){
        // A null or empty selection does nothing and stays on the page.
        if(selectedApiKeys == null || selectedApiKeys.length < 1){
            return null;
        }
        try{
            AdminUserAPIKeyVO[] vos = new AdminUserAPIKeyVO[selectedApiKeys.length];
            for(int i = 0; i < selectedApiKeys.length; i++){
                vos[i] = selectedApiKeys[i].getAPIKeyVO();
            }
            KeyAPI.deleteMultipleAPIKeys(AdminClientUIUtilities.getAdminUserSession(),vos);
            // The message is formatted with the number of selected keys; for example, three
            // selected keys give 3. The number comes from the selection, not from a count returned
            // by the delete.
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.delete"),selectedApiKeys.length));
        } catch(DAOException e){
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error deleting api keys ",e);
            return null;
        } catch(AuthorizationException e){
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        search();
        return null;
    }

    /**
     * The row's action menu is shown when at least one of view, delete or edit is allowed for that
     * key.
     */
    public boolean isCogRendered(AdminUserAPIKeyUI ui){
        return (isViewApiKeyAllowed(ui) || isDeleteApiKeyAllowed(ui) || isEditApiKeyAllowed(ui));
    }

    public String showChanges(){
        AdminUserAPIKeyChangeHistoryForm form = new AdminUserAPIKeyChangeHistoryForm(selectedApiKey.getAPIKeyVO());
        UIUtilities.getRequest().setAttribute("adminUserAPIKeyChangeHistoryForm",form);
        // The selection is cleared after the history form has taken the key's record.
        resetSelections();
        return form.getNavigationRule();
    }

    /**
     * Returns false for a null row. The key's owner is allowed without any IAM action; anyone else
     * needs the view action. The edit and delete checks below follow the same rule with their own
     * actions.
     */
    public boolean isViewApiKeyAllowed(AdminUserAPIKeyUI ui){
        if(ui != null){
            if(ui.getAPIKeyVO().getUserId() == AdminClientUIUtilities.getCurrentUserId()){
                return true;
            } else{
                return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMIN_USER_API_KEYS_VIEW);
            }
        }
        return false;
    }

    public boolean isEditApiKeyAllowed(AdminUserAPIKeyUI ui){
        if(ui != null){
            if(ui.getAPIKeyVO().getUserId() == AdminClientUIUtilities.getCurrentUserId()){
                return true;
            } else{
                return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMIN_USER_API_KEYS_EDIT);
            }
        }
        return false;
    }

    public boolean isDeleteApiKeyAllowed(AdminUserAPIKeyUI ui){
        if(ui != null){
            if(ui.getAPIKeyVO().getUserId() == AdminClientUIUtilities.getCurrentUserId()){
                return true;
            } else{
                return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMIN_USER_API_KEYS_DELETE);
            }
        }
        return false;
    }

    /**
     * Returns false when nothing is selected. An empty array returns true because the loop never
     * runs. Otherwise every selected key must pass the single-key delete check.
     */
    public boolean isDeleteApiKeysAllowed(){
        if(selectedApiKeys == null) return false;

        for(AdminUserAPIKeyUI ui: selectedApiKeys){
            if(!isDeleteApiKeyAllowed(ui)) return false;
        }
        return true;
    }

    /**
     * Unlike the view check, ownership is not enough here: even the key's owner needs the view
     * action to see change history.
     */
    public boolean isChangeHistoryAllowed(AdminUserAPIKeyUI ui){
        if(ui != null){
            return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMIN_USER_API_KEYS_VIEW);
        }
        return false;
    }

    public void rowClicked(ActionEvent event){
        // The clicked row becomes the key that the single-row actions work on.
        selectedApiKey = (AdminUserAPIKeyUI) TableUtilities.getSelectedRowObject(event);
    }

    public AdminUserAPIKeyUI getSelectedApiKey(){
        return selectedApiKey;
    }

    public void setSelectedApiKey(AdminUserAPIKeyUI selectedApiKey){
        this.selectedApiKey = selectedApiKey;
    }

    public AdminUserAPIKeyUI[] getSelectedApiKeys(){
        return selectedApiKeys;
    }

    public void setSelectedApiKeys(AdminUserAPIKeyUI[] selectedApiKeys){
        this.selectedApiKeys = selectedApiKeys;
    }

    public String getPageSizes(){
        return preferences.getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize(){
        return preferences.getPageSizeElement();
    }

    public String getSortColumn(){
        return preferences.getSortColumnElement();
    }

    public String getSortOrder(){
        // Preferences store the sort order as a short code, and SortOrder turns it into the long
        // form the table expects.
        return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
    }

    private void resetSelections(){
        selectedApiKey = null;
        selectedApiKeys = null;
    }

    /**
     * The bundle is looked up on each call in the current language, so labels follow a language
     * change made during the session.
     */
    private static String getBundleString(String key){
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.apikeys.ListAdminUserAPIKeys",AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}

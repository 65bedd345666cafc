/*
 * Lazily supplies pages of admin user API keys to a PrimeFaces table. Each load call turns the
 * table's offset, page size and sort state into an ApiKeySearchRequest that carries the filter
 * list given at construction. It also writes that sort and paging state back into the user's API
 * key preferences, queries KeyAPI, and wraps each returned VO in an AdminUserAPIKeyUI. Row lookup
 * by key only scans the page most recently wrapped.
 */
package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AdminUserAPIKeyPreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Provides data to properly build API Key search result lists.
 * </p>
 */
public class APIKeyDataModel extends LazyDataModel<AdminUserAPIKeyUI> {

    private static final long serialVersionUID = 8994934908772425063L;
    private static final Logger LOGGER = LoggerFactory.getLogger(APIKeyDataModel.class);
    /**
     * Fixed at construction and sent with every search. The map passed to load has the same name,
     * but load never reads it.
     */
    private List<BaseFilter> filters = null;
    private AdminUserAPIKeyPreferences preferences = null;

    public APIKeyDataModel(List<BaseFilter> filters) {
        this.filters = filters;
        // Preferences are fetched once here, so every later load reads and overwrites this same
        // object.
        this.preferences = AdminClientUIUtilities.getUserPreferences().getAdminUserAPIKeyPreferences();
    }

    @Override
    public AdminUserAPIKeyUI getRowData(String rowKey) {
        List<AdminUserAPIKeyUI> apiKeys = getWrappedData();

        // Compares against String.valueOf of the numeric id, ignoring case. Keys that are not on
        // the current page give null.
        for (AdminUserAPIKeyUI uiVo : apiKeys) {
            if (uiVo.getId().equalsIgnoreCase(rowKey)) {
                return uiVo;
            }
        }
        return null;
    }

    @Override
    public Object getRowKey(AdminUserAPIKeyUI uiVo) {
        return uiVo.getId();
    }

    @SuppressWarnings("unchecked")
    public List<AdminUserAPIKeyUI> load(int first, int pageSize, String sortField, SortOrder sortAsc, Map<String, Object> filters) {

        // If this is the first page load, then load it from the preferences
        if ("sortColumn".equals(sortField)) {
            // Any other sort field, including null, is passed through unchanged and then saved as
            // the new preference.
            sortField = this.preferences.getSortColumnElement();
        }

        // Anything other than DESCENDING, such as UNSORTED or null, maps to ASCENDING.
        com.evtenia.commons.SortOrder savedSortOrder = com.evtenia.commons.SortOrder.ASCENDING;
        if (SortOrder.DESCENDING.equals(sortAsc)) {
            savedSortOrder = com.evtenia.commons.SortOrder.DESCENDING;
        }

        // Save to user preferences
        this.preferences.setSortColumnElement(sortField);
        this.preferences.setSortOrderElement(savedSortOrder.getCode());
        this.preferences.setPageSizeElement(pageSize);

        // first is a row offset, so first=40 with pageSize=20 asks for the third page.
        ApiKeySearchRequest request = new ApiKeySearchRequest(this.filters, pageSize, first, sortField, savedSortOrder);

        List<AdminUserAPIKeyUI> uiKeys = new ArrayList<>();
        GenericSearchResults searchResults = null;
        int totalRecords = 0;
        try {
            searchResults = KeyAPI.searchForAPIKeys(request);
            uiKeys = new ArrayList<>(searchResults.getResults().size());
            // The unchecked cast assumes the search returns only AdminUserAPIKeyVO instances.
            for (AdminUserAPIKeyVO apiKey : (List<AdminUserAPIKeyVO>) searchResults.getResults()) {
                uiKeys.add(new AdminUserAPIKeyUI(apiKey));
            }
            totalRecords = searchResults.getTotalRecords();
        } catch (DAOException e) {
            // On a database failure the table shows an empty page, the error is shown in the UI,
            // and the row count becomes zero.
            uiKeys = new ArrayList<>();
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }

        // The total number of matches, not the page size, drives the paginator.
        this.setRowCount(totalRecords);
        return uiKeys;
    }
}

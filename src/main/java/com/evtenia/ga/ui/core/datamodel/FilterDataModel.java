package com.evtenia.ga.ui.core.datamodel;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the base for PrimeFaces lazy tables. Subclasses provide the search, the row keys and the
 * key conversion, and each load also stores the sort and page size in the preferences.
 */
public abstract class FilterDataModel<T> extends LazyDataModel<T> {

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = -3934799987066516958L;

    /**
     * This list of filters to send with the requests to the server.
     */
    protected List<BaseFilter> filters = null;

    /**
     * This list of domains to send with the requests to the server.
     */
    protected List<DomainVO> domains = null;

    /**
     * This filter perferences the APIs should use when searching.
     */
    protected AbstractSearchPagePreferences preferences = null;

    private static final Logger LOGGER = LoggerFactory.getLogger(FilterDataModel.class);

    /**
     * Constructor to build a lazy loading model for JSF beans.
     *
     * @param filters required filters and search criteria
     * @param preferences a filter preferences object
     */
    public FilterDataModel(final List<BaseFilter> filters, final AbstractSearchPagePreferences preferences) {
        super();

        this.filters = filters;
        this.preferences = preferences;
        // The domains are captured once, at construction; a later change of domain selection is
        // not seen by this model.
        domains = AdminClientUIUtilities.getSelectedDomains();
    }

    public abstract Object getRowKey(T object);

    /**
     * This is a standard JSF lazy loading callback.
     *
     * @param first first row to retrieve
     * @param pageSize number of rows to queue up
     * @param sortColumn column to sort the data on
     * @param sortOrder order to apply the sort
     * @param filters additional filters provided by the user (not necessarily the filters we passed in)
     */
    public List<T> load(final int first, final int pageSize, String sortColumn, final SortOrder sortOrder,
            final Map<String, Object> filters) {

        // The literal "sortColumn" is treated as a placeholder, and the column saved in the
        // preferences is used in its place.
        if ("sortColumn".equals(sortColumn)) {
            sortColumn = preferences.getSortColumnElement();
        }

        // Any order other than DESCENDING, including null or unsorted, is mapped to ascending.
        com.evtenia.commons.SortOrder evteniaSortOrder = com.evtenia.commons.SortOrder.ASCENDING;
        if (SortOrder.DESCENDING.equals(sortOrder)) {
            evteniaSortOrder = com.evtenia.commons.SortOrder.DESCENDING;
        }

        // The preferences are updated before the search runs, so they are saved even if the search
        // fails.
        preferences.setSortColumnElement(sortColumn);
        preferences.setSortOrderElement(evteniaSortOrder.getCode());
        preferences.setPageSizeElement(pageSize);

        // If no data is found or a DAO error occurs, the row count becomes 0 and null is returned
        // instead of an empty list.
        int totalRecords = 0;
        List<T> results = null;

        try {
            // The filters passed to the method from the table are not used. Only the filters given
            // to the constructor are sent.
            FilterRequest request = createRequest(first, pageSize, evteniaSortOrder, sortColumn, domains, this.filters);
            
            final GenericSearchResults<T> searchResults = search(request);

            totalRecords = searchResults.getTotalRecords();
            results = searchResults.getResults();
        } catch (final NoDataFoundException noDataFound) {
            // no data there - ignore.
        } catch (final DAOException error) {
            LOGGER.error(error.getMessage(), error);
        }

        this.setRowCount(totalRecords);

        return results;
    }

    protected abstract GenericSearchResults<T> search(FilterRequest request) throws DAOException;

    protected FilterRequest createRequest(final int first, final int pageSize, final com.evtenia.commons.SortOrder sortOrder,
            final String sortColumn, final List<DomainVO> domains, final List<BaseFilter> filters) {
        // The leading true is a fixed flag on every request; subclasses can override this method
        // to build a different request.
        return new FilterRequest(true, first, pageSize, sortOrder, sortColumn, domains, filters);
    }

    protected abstract Object convertRowKey(final String rowKey);

    /**
     * Gets the row of data passed in by the client.
     *
     * @param rowKey the key of the row to return
     * @return the data object associated with the row key
     */
    @Override
    public T getRowData(final String rowKey) {
        // This only searches the rows of the page currently loaded; a key that is not on that page
        // returns null.
        final List<T> rows = getWrappedData();

        // The result of convertRowKey must be non-null and must be equal to what getRowKey returns
        // for the matching row.
        final Object key = convertRowKey(rowKey);

        for (final T row : rows) {
            if (key.equals(getRowKey(row))) {
                return row;
            }
        }

        return null;
    }

    protected <VO> GenericSearchResults<T> convert(final GenericSearchResults<VO> searchResults, final Function<VO, T> converter) {
        List<T> results = null;

        // When the total is zero, the results stay null rather than being converted, whatever the
        // source list holds.
        if (searchResults.getTotalRecords() > 0) {
            results = new ArrayList<>(searchResults.getResults().size());

            for (final VO vo : searchResults.getResults()) {
                results.add(converter.apply(vo));
            }
        }
        
        return new GenericSearchResults<>(searchResults.getTotalRecords(), results);
    }
}

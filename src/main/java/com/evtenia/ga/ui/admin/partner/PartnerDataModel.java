/*
 * Serves partner search results page by page to a PrimeFaces lazy table. Each load turns the
 * table's offset, page size and sort, together with the filters given at construction, into a
 * PartnerSearchRequest and wraps every returned PartnerVO in a PartnerUI. Row keys are partner ids
 * as strings, matched back against the current page.
 */
package com.evtenia.ga.ui.admin.partner;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.PartnerPreferences;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.partner.PartnerSearchRequest;
import com.evtenia.ga.core.partner.PartnerSearchResults;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartnerDataModel extends LazyDataModel<PartnerUI> {

    private static final long serialVersionUID = -7287524381422620176L;

    private static final Logger LOGGER = LoggerFactory
            .getLogger(PartnerDataModel.class);

    /**
     * Fixed when the model is built; the table's own filter map passed to load is not used.
     */
    private List<BaseFilter> filters = null;
    private PartnerPreferences preferences = null;

    public PartnerDataModel(List<BaseFilter> filters) {
        this.filters = filters;
        preferences = AdminClientUIUtilities.getUserPreferences()
                .getPartnerPreferences();
    }

    /**
     * Scans only the rows of the current page, comparing id strings without regard to case, and
     * returns null when no row there matches.
     */
    @Override
    public PartnerUI getRowData(String rowKey) {
        for (PartnerUI partner : getWrappedData()) {
            if (partner.getId().equalsIgnoreCase(rowKey)) {
                return partner;
            }
        }

        return null;
    }

    @Override
    public Object getRowKey(PartnerUI partner) {
        return partner.getId();
    }

    public List<PartnerUI> load(int first, int pageSize, String sortField,
            SortOrder order, Map<String, Object> filters) {
        // "sortColumn" is replaced by the sort column stored in the preferences.
        if ("sortColumn".equals(sortField)) {
            sortField = preferences.getSortColumnElement();
        }

        // Any order other than DESCENDING, including an unsorted table, is sent as ascending.
        com.evtenia.commons.SortOrder sortOrder = com.evtenia.commons.SortOrder.ASCENDING;

        if (SortOrder.DESCENDING.equals(order)) {
            sortOrder = com.evtenia.commons.SortOrder.DESCENDING;
        }

        // The sort column, sort order and page size of this request are written back into the
        // partner preferences.
        preferences.setSortColumnElement(sortField);
        preferences.setSortOrderElement(sortOrder.getCode());
        preferences.setPageSizeElement(pageSize);

        // Stays 0 when the search finds no data or fails with a DAOException, so the table then
        // shows no rows.
        int totalRecords = 0;

        PartnerSearchRequest request = new PartnerSearchRequest(this.filters,
                pageSize, first, sortField, sortOrder);

        List<PartnerUI> partnerUIList = null;
        try {
            PartnerSearchResults results = PartnerAPI.search(request);

            totalRecords = results.getTotalRecords();
            partnerUIList = new ArrayList<>(totalRecords);

            for (PartnerVO partnerVO : results.getPartners()) {
                partnerUIList.add(new PartnerUI(partnerVO));
            }
        } catch (NoDataFoundException e) {
            // no matching partners; the row count stays 0
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        setRowCount(totalRecords);

        return partnerUIList;
    }

}

/*
 * Carries the filters, page size, offset and sort settings for a partner list search, keeping
 * paging and sorting in fields inherited from SearchRequest.
 */
package com.evtenia.ga.core.partner;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;

import java.util.List;

/**
 * POJO to pass search parameters for the partner list
 *
 */
public class PartnerSearchRequest extends SearchRequest
{  
    private List<BaseFilter> filters = null;
    
    public PartnerSearchRequest(List<BaseFilter> filters, int itemsPerPage, int offset, String sortColumn, SortOrder sortOrder)
    {
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getFilters.
        this.filters = filters;
        this.itemsPerPage = itemsPerPage;
        this.offset = offset;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }
    
    public List<BaseFilter> getFilters()
    {
        return filters;
    }
}

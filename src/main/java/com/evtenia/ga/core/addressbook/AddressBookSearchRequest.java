/*
 * Search parameters for address books: an optional book id, filters and domains, plus the paging
 * and sort fields inherited from SearchRequest.
 */
package com.evtenia.ga.core.addressbook;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class AddressBookSearchRequest extends SearchRequest{

    private Integer bookId = null;
    private List<BaseFilter> filters = null;
    private List<DomainVO> domains = null;

    public AddressBookSearchRequest() {
        // Every constructor marks the request as paginated, so a search always works in pages.
        super.paginated = true;
    }

    public AddressBookSearchRequest(
        Integer addressBookId) {
        bookId = addressBookId;
        super.paginated = true;
    }

    public AddressBookSearchRequest(
        List<DomainVO> lDomains) {
        super.paginated = true;
        domains = lDomains;
    }

    /**
     * Sets all fields at once; the sort order arrives as text and is converted through
     * SortOrder.parse.
     */
    public AddressBookSearchRequest(
        Integer addressBookId,
        List<BaseFilter> filters,
        List<DomainVO> pDomains,
        int itemsPerPage,
        int offset,
        String sortCol,
        String sortOrder
    ) {
        bookId = addressBookId;
        this.filters = filters;
        domains = pDomains;
        super.paginated = true;
        super.itemsPerPage = itemsPerPage;
        super.offset = offset;
        super.sortColumn = sortCol;
        super.sortOrder = SortOrder.parse(sortOrder);
    }

    public void setFilters(List<BaseFilter> filters) {
        this.filters = filters;
    }

    public Integer getAddressBookId() {
        return bookId;
    }

    /**
     * AddressBookController.search passes these filters and the domains below to both the count
     * and the page query.
     */
    public List<BaseFilter> getFilters() {
        return filters;
    }

    public List<DomainVO> getDomains() {
        return domains;
    }
}

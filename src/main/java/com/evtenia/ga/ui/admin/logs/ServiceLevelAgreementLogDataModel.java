/*
 * Lazy PrimeFaces table model that pages SLA log records from ServiceLevelAgreementAPI. One search
 * request is built with the caller's filters and domains. Each load call rewrites its paging and
 * sort fields, runs the search, and sets the total row count for the paginator. It also saves the
 * sort column, order and page size in user preferences. Rows are keyed by event id, and getRowData
 * looks a key up only among the rows of the page now wrapped.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ServiceLevelAgreementLogPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementLogSearchRequest;
import com.evtenia.ga.core.sla.ServiceLevelAgreementLogSearchResults;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementLogDataModel extends LazyDataModel<ServiceLevelAgreementLogVO>
{
  private static final long serialVersionUID = 3236043167542122417L;
  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementLogDataModel.class);
  private ServiceLevelAgreementLogSearchRequest searchRequest = null;

  public ServiceLevelAgreementLogDataModel(List<BaseFilter> baseFilters, List<DomainVO> userDomains)
  {
    List domains = new ArrayList(10);
    domains.addAll(userDomains);
    // The agnostic domain is added so records not tied to any of the user's domains are searched
    // as well.
    domains.add(DomainAPI.getAgnosticDomain());
    this.searchRequest = new ServiceLevelAgreementLogSearchRequest(baseFilters, domains);
  }

  @Override
  public ServiceLevelAgreementLogVO getRowData(String rowKey)
  {
    List model = (List)getWrappedData();

    // The key must parse as an int, or parseInt throws; the method returns null when no row on the
    // current page has that event id.
    int id = Integer.parseInt(rowKey);
    for (ServiceLevelAgreementLogVO curr : (List<ServiceLevelAgreementLogVO>) model) {
      if (curr.getEventId() == id) {
        return curr;
      }
    }
    return null;
  }

  @Override
  public Object getRowKey(ServiceLevelAgreementLogVO vo)
  {
    return Long.valueOf(vo.getEventId());
  }

  public List<ServiceLevelAgreementLogVO> load(int offset, int itemsPerPage, String sortColumn, SortOrder sortOrder, Map<String, Object> filters)
  {
    ServiceLevelAgreementLogPreferences prefs = AdminClientUIUtilities.getUserPreferences().getServiceLevelAgreementLogPreferences();

    // The literal "sortColumn" stands for no column chosen, and the column saved in preferences is
    // used instead.
    if ("sortColumn".equals(sortColumn)) {
      sortColumn = prefs.getSortColumnElement();
    }
    // Any value other than DESCENDING, including UNSORTED or null, becomes ascending.
    com.evtenia.commons.SortOrder order = com.evtenia.commons.SortOrder.ASCENDING;
    if (SortOrder.DESCENDING.equals(sortOrder)) {
      order = com.evtenia.commons.SortOrder.DESCENDING;
    }
    // Preferences are saved before the search, so they are kept even if the search fails.
    prefs.setSortColumnElement(sortColumn);
    prefs.setSortOrderElement(order.getCode());
    prefs.setPageSizeElement(itemsPerPage);

    List slaLogs = new ArrayList(10);
    int totalRecords = 0;
    try {
      this.searchRequest.setOffset(offset);
      this.searchRequest.setItemsPerPage(itemsPerPage);
      this.searchRequest.setSortColumn(sortColumn);
      this.searchRequest.setSortOrderCode(order.getCode());
      this.searchRequest.setSortOrder(order);
      ServiceLevelAgreementLogSearchResults results = ServiceLevelAgreementAPI.search(this.searchRequest);
      totalRecords = results.getTotalRecords();
      slaLogs = results.getLogs();
    }
    catch (NoDataFoundException e) {
      // An empty result shows an empty table with a row count of zero.
      slaLogs = new ArrayList();
      totalRecords = 0;
    }
    catch (DAOException e) {
      // On a DAO failure slaLogs stays the empty list and totalRecords stays 0, so the table is
      // empty and the error is shown.
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(e);
    }

    // The row count drives the paginator's page total.
    setRowCount(totalRecords);
    return slaLogs;
  }
}

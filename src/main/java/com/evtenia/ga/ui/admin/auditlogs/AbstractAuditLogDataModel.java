/*
 * Base for the lazy data models that feed the audit log tables: it turns table paging and sorting
 * into one page of audit logs. The constructor builds a single AuditLogSearchRequest from the
 * filters and the domain list. Each load call updates that request's offset, page size and sort,
 * saves the sort and page size into the subclass's preferences, then runs the subclass's
 * getSearchResults.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.auditlog.AuditLogSearchRequest;
import com.evtenia.ga.core.auditlog.AuditLogSearchResults;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAuditLogDataModel extends LazyDataModel<AuditLogVO>  {
	private static final long serialVersionUID = -5840815007096023768L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAuditLogDataModel.class);
	
	private AuditLogSearchRequest searchRequest = null;
	
	public AbstractAuditLogDataModel(List<BaseFilter> filters, List<DomainVO> selectedDomains) {		
		List<DomainVO> domains = new ArrayList<DomainVO>(10);
		// The list is copied, and the agnostic domain is added to the copy; two selected domains
		// give three in the request.
		domains.addAll(selectedDomains);		
		//Also include audit logs of the domain-agnostic sources
		domains.add(DomainAPI.getAgnosticDomain());
		
		searchRequest = new AuditLogSearchRequest(filters, domains);		
	}

	/**
	 * Not supported; always returns null.
	 */
	@Override
	public AuditLogVO getRowData(String rowKey) {
		return null;
	}
	
	@Override
	public Object getRowKey(AuditLogVO auditLogVO) {
		// Rows are keyed by event id.
		return auditLogVO.getEventId();
	}
		
    public List<AuditLogVO> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {
		AbstractSearchPagePreferences prefs = getPreferences();
		// "sortColumn" stands for the saved sort column, which replaces it from the preferences.
		if ("sortColumn".equals(sortField)) {
			sortField = prefs.getSortColumnElement();
		}
		// Anything other than DESCENDING, including null or unsorted, maps to ascending.
		com.evtenia.commons.SortOrder order = com.evtenia.commons.SortOrder.ASCENDING;
		if (sortOrder == SortOrder.DESCENDING) {
			order = com.evtenia.commons.SortOrder.DESCENDING;
		}
		
		//Save preferences
		prefs.setSortColumnElement(sortField);
		prefs.setSortOrderElement(order.getCode());
		prefs.setPageSizeElement(pageSize);
		
		List<AuditLogVO> auditLogs = new ArrayList<AuditLogVO>(10);
		int count = 0;
		try {
			searchRequest.setOffset(first);
			searchRequest.setItemsPerPage(pageSize);
			searchRequest.setSortColumn(sortField);
			searchRequest.setSortOrderCode(order.getCode());
			searchRequest.setSortOrder(order);
			
			
			// Pages above 100 rows skip associations; a page of 100 loads them, a page of 101 does
			// not.
			if (pageSize > 100) {
				searchRequest.setLoadAssociations(false);
			} else {
				searchRequest.setLoadAssociations(true);
			}		
									
			AuditLogSearchResults results = getSearchResults(searchRequest);
			count = results.getTotalRecords();
			auditLogs = results.getAuditLogs();
			
		} catch (NoDataFoundException ex) {
			// Finding no data is not an error: an empty page and a count of 0.
			auditLogs = new ArrayList<AuditLogVO>();
			count = 0;
		} catch (DAOException dao) {
			// On a DAO failure the error is logged and shown, and the page stays empty with count
			// 0.
			LOGGER.error(dao.getMessage(), dao);
			UIUtilities.addError(dao);
		}
		// Runs on every path so the paginator's total matches what was returned.
		setRowCount(count);
		return auditLogs;
	}
	
	protected abstract AbstractSearchPagePreferences getPreferences();
	
	protected abstract AuditLogSearchResults getSearchResults(AuditLogSearchRequest searchRequest) throws DAOException;
	
	
}

/*
 * Supplies a PrimeFaces table with pages of trigger log entries, loaded lazily through the audit
 * search for one trigger id, the user's selected domains and the given filters. Each page load
 * first saves the sort column, sort order and page size into the user's trigger log preferences,
 * then runs the search and sets the row count. Rows are keyed by event id.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.prefs.TriggerLogPreferences;
import com.evtenia.ga.core.logs.TriggerAuditAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerLogDataModel extends LazyDataModel<TriggerLogVO> {
	private static final long serialVersionUID = 4342865989360683305L;
	private static final Logger LOGGER = LoggerFactory.getLogger(TriggerLogDataModel.class);
	private int triggerId	= 0;
	private TriggerLogPreferences preferences	= null;
	private List<DomainVO> domains				= null;
	private List<BaseFilter> filters			= null;
	
	public TriggerLogDataModel(List<BaseFilter> filters, int triggerId) {
		this.filters	= filters;
		this.triggerId	= triggerId;
		// Domains and preferences are read once here, so later changes to the selection don't
		// reach this model.
		this.domains	= AdminClientUIUtilities.getSelectedDomains();
		this.preferences	= AdminClientUIUtilities.getUserPreferences().getTriggerLogPreferences();
	}

	public List<TriggerLogVO> load(int first, int pageSize, String sortField, SortOrder sortOrder,
			Map<String, Object> filters) {
		// the generic sort column stands for the one saved in the user's preferences
		if ("sortColumn".equals(sortField))
			sortField	= preferences.getSortColumnElement();
		
		// Any PrimeFaces order other than DESCENDING, including UNSORTED or null, maps to
		// ASCENDING.
		com.evtenia.commons.SortOrder order	= com.evtenia.commons.SortOrder.ASCENDING;
		if (SortOrder.DESCENDING.equals(sortOrder))
			order	= com.evtenia.commons.SortOrder.DESCENDING;
		
		// Preferences are updated before the search, so they are saved even when the search fails.
		preferences.setSortColumnElement(sortField);
		preferences.setSortOrderElement(order.getCode());
		preferences.setPageSizeElement(pageSize);
		
		int totalRecords	= 0;
		List<TriggerLogVO> logs	= null;
				
		try {
			// first is a row offset: the third page with pageSize 20 has first 40.
			TriggerLogSearchResults results	= TriggerAuditAPI.search(new TriggerLogSearchRequest(this.filters, domains, pageSize, first, sortField, order, triggerId));
			totalRecords	= results.getTotalRecords();
			logs			= results.getLogs();
		} catch (NoDataFoundException e) {
			// no matching log entries
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(e);
		}
		
		// On either exception the count stays 0 and null is returned.
		setRowCount(totalRecords);
		
		return logs;
	}
	
	@Override
	public Object getRowKey(TriggerLogVO vo) {
		return vo. getEventId();
	}

	@Override
	public TriggerLogVO getRowData(String key) {
		List<TriggerLogVO>	data	= getWrappedData();
		
		// A non-numeric key throws NumberFormatException; only rows on the current page are
		// searched.
		long id	= Long.parseLong(key);
		for (TriggerLogVO vo : data) {
			if (vo.getEventId() == id)
				return vo;
		}
		
		return null;
	}

}

/*
 * Serves one message channel's entries page by page to a PrimeFaces lazy table. Each load call
 * copies the table's paging and sort state into a shared search request and records it in the page
 * preferences. It then fetches one page through MessageChannelEntryAPI and reports the total match
 * count back to the table. Rows are found by a composite string key built from entry id and
 * subchannel id, so getRowKey and getRowData must use the same format.
 */
package com.evtenia.ga.ui.admin.as4;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelEntryAPI;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelSearchRequest;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelEntryVO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageChannelEntryDataModel extends LazyDataModel<MessageChannelEntryVO> {

	private static final long serialVersionUID = -1686199224973676955L;

	private final static Logger LOGGER = LoggerFactory.getLogger(MessageChannelEntryDataModel.class);

	/**
	 * Filters sent with every search; the filters map passed to load is not used.
	 */
	private List<BaseFilter> filters = null;
	/**
	 * Built once from the channel in the constructor, then changed and reused on every load call.
	 */
	private MessageChannelSearchRequest searchRequest = null;
	private AbstractSearchPagePreferences preferences = null;

	public MessageChannelEntryDataModel(final MessageChannelVO messageChannel, final List<BaseFilter> filters,
			final AbstractSearchPagePreferences preferences) {
		this.filters = filters;
		this.searchRequest = new MessageChannelSearchRequest(messageChannel);
		this.preferences = preferences;
	}

	@Override
	public MessageChannelEntryVO getRowData(final String sKey) {

		// Scans only the currently loaded page, so a key for a row on another page returns null.
		for (final MessageChannelEntryVO entry : getWrappedData()) {
			if ((String.valueOf(entry.getEntryId()) + "+" + String.valueOf(entry.getSubchannelId())).equals(sKey)) {
				return entry;
			}
		}

		return null;
	}

	@Override
	public Object getRowKey(final MessageChannelEntryVO o) {
		// Format is entryId + "+" + subchannelId; for example, entry 42 in subchannel 7 gives
		// "42+7", which getRowData compares against.
		return String.valueOf(o.getEntryId()) + "+" + String.valueOf(o.getSubchannelId());

	}

	public List<MessageChannelEntryVO> load(final int first, final int pageSize, String sortField,
			final org.primefaces.model.SortOrder sortOrder, final Map<String, Object> filters) {

		// The placeholder "sortColumn" stands for no explicit column, so the column saved in
		// preferences is used instead.
		if (sortField.equals("sortColumn")) {
			sortField = preferences.getSortColumnElement();
		}

		// Any order other than DESCENDING, including unsorted, maps to ascending.
		com.evtenia.commons.SortOrder sortDirection = com.evtenia.commons.SortOrder.ASCENDING;
		if (org.primefaces.model.SortOrder.DESCENDING.equals(sortOrder)) {
			sortDirection = com.evtenia.commons.SortOrder.DESCENDING;
		}

		// Saved before the search runs, so the user's sort and page size are kept even when the
		// search fails.
		preferences.setSortColumnElement(sortField);
		preferences.setSortOrderElement(sortDirection.getCode());
		preferences.setPageSizeElement(pageSize);

		searchRequest.setSortOrder(sortDirection);
		searchRequest.setSortColumn(sortField);
		searchRequest.setItemsPerPage(pageSize);
		searchRequest.setOffset(first);
		searchRequest.setFilters(this.filters);

		GenericSearchResults response = null;
		List<MessageChannelEntryVO> entries = null;
		int totalRecords = 0;

		try {

			response = MessageChannelEntryAPI.loadEntries(searchRequest);

			entries = new ArrayList<MessageChannelEntryVO>(response.getResults().size());
			for (MessageChannelEntryVO vo : (List<MessageChannelEntryVO>) response.getResults()) {
				entries.add(vo);
			}
			// This is the full match count, not the page size, so the paginator can show every
			// page.
			totalRecords = response.getTotalRecords();

		} catch (DAOException e) {
			// On failure the table gets an empty page and a row count of zero, and the error is
			// shown to the user and logged.
			entries = new ArrayList<MessageChannelEntryVO>();
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		setRowCount(totalRecords);
		return entries;
	}
}

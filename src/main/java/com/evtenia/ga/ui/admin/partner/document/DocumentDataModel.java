/*
 * Feeds the partner document list table: filtered searches go straight to DocumentAPI.search, and
 * rows are keyed by their integer document id.
 */
package com.evtenia.ga.ui.admin.partner.document;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.edi.document.DocumentAPI;
import com.evtenia.ga.data.db.edi.document.DocumentVO;
import com.evtenia.ga.ui.core.datamodel.FilterDataModel;

import java.util.List;

public class DocumentDataModel extends FilterDataModel<DocumentVO>
{
	private static final long serialVersionUID = -7287524381422620176L;

	public DocumentDataModel(List<BaseFilter> filters, AbstractSearchPagePreferences preferences) 
	{
		super(filters, preferences);
	}

	@Override
	protected GenericSearchResults<DocumentVO> search(FilterRequest filterRequest) throws DAOException 
	{
		return DocumentAPI.search(filterRequest);
	}

	@Override
	public Object getRowKey(DocumentVO object) 
	{
		return object.getId();
	}

	/**
	 * Reverses getRowKey by parsing the string form back into an Integer, so "42" maps to the row
	 * whose id is 42; a non-numeric key makes Integer.valueOf throw NumberFormatException.
	 */
	@Override
	protected Object convertRowKey(String rowKey) 
	{
		return Integer.valueOf(rowKey);
	}
}

/*
 * Supplies the file template table page by page, searching through PesitAPI within the selected
 * domains and the filters given at construction. Each load stores the sort column, sort order and
 * page size in the user's PeSIT file template preferences. It then sends a FilterRequest and wraps
 * each result in a FileTemplateUI. Row keys are template ids as strings.
 */
package com.evtenia.ga.ui.admin.pesit;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.PesitFileTemplatePreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.pesit.PesitAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTemplatesDataModel extends LazyDataModel<FileTemplateUI> {
	private static final long serialVersionUID = 2575456854316469869L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(FileTemplatesDataModel.class);
	
	private List<BaseFilter> filters = null;
	private List<DomainVO> domains = null;
	private PesitFileTemplatePreferences preferences = null;

	public FileTemplatesDataModel(List<BaseFilter> filters) {
		this.filters = filters;
		// Domains and preferences are read once here, so a later domain selection only takes
		// effect with a new model.
		this.domains = AdminClientUIUtilities.getSelectedDomains();
		this.preferences = AdminClientUIUtilities.getUserPreferences().getPesitFileTemplatePreferences();
	}

	@Override
	public List<FileTemplateUI> load(int first, int pageSize, String sortField, 
			SortOrder sortOrder, Map<String, Object> filters) {
		
		// The "sortColumn" placeholder is replaced by the column stored in the preferences. Any
		// order other than ascending, including unsorted, maps to descending.
		if ("sortColumn".equals(sortField)){
			sortField = this.preferences.getSortColumnElement();
		}
		com.evtenia.commons.SortOrder order = SortOrder.ASCENDING.equals(sortOrder) ? 
				com.evtenia.commons.SortOrder.ASCENDING : com.evtenia.commons.SortOrder.DESCENDING;
		
		this.preferences.setSortColumnElement(sortField);
		this.preferences.setSortOrderElement(order.getCode());
		this.preferences.setPageSizeElement(pageSize);

		// If the search fails, the row count is set to 0 and an empty page is returned.
		int totalRecords = 0;
		List<FileTemplateUI> page = new ArrayList<FileTemplateUI>();
		
		try {
			FilterRequest request = new FilterRequest();
			request.setFilters(this.filters);
			request.setDomains(domains);
			request.setOffset(first);
			request.setItemsPerPage(pageSize);
			request.setSortColumn(sortField);
			request.setSortOrder(order);
			
			GenericSearchResults results = PesitAPI.searchFileTemplates(request);
			totalRecords = results.getTotalRecords();
			page = (List<FileTemplateUI>) results.getResults().stream().map(x -> new FileTemplateUI((FileTemplateVO) x,
					"com.evtenia.ga.ui.admin.pesit.FileTemplateMessages")).collect(Collectors.toList());
		} catch (DAOException de) {
			LOGGER.error(de.getMessage(), de);
		}
		
		setRowCount(totalRecords);
		return page;
	}

	@Override
	public FileTemplateUI getRowData(String rowKey) {
		List<FileTemplateUI> page = getWrappedData();

		// Parses the key as an int and searches only the page currently wrapped, returning null
		// when no template on it has that id.
		int key = Integer.parseInt(rowKey);
		for (FileTemplateUI template : page) {
			if (template.getFileTemplateVO().getId() == key) {
				return template;
			}
		}
		
		return null;
	}

	@Override
	public Object getRowKey(FileTemplateUI template) {
		return Integer.toString(template.getFileTemplateVO().getId());
	}
}

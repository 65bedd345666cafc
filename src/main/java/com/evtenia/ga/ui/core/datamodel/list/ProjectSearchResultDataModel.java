/*
 * Presents project search results as a selectable table keyed by the id of each result's project,
 * so two results for the same project share a key.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.ga.projects.scanner.ProjectSearchResult;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class ProjectSearchResultDataModel extends ListDataModel<ProjectSearchResult> implements SelectableDataModel<ProjectSearchResult>
{
	@SuppressWarnings("unchecked")
	public ProjectSearchResultDataModel(List<ProjectSearchResult> list)
	{
		super(list);
	}


	@SuppressWarnings("unchecked")
	@Override
	public ProjectSearchResult getRowData(String rowKey) {

		List<ProjectSearchResult> list = (List<ProjectSearchResult>)getWrappedData();
		
		// The text key is parsed to an int, which throws NumberFormatException when it is not
		// numeric; the first matching result wins.
		int ikey = Integer.parseInt(rowKey);
		
		for(ProjectSearchResult ev : list) {
			if (ev.getProject().getId() == ikey)
				return ev;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(ProjectSearchResult eventVO) {
		return eventVO.getProject().getId();
	}
}

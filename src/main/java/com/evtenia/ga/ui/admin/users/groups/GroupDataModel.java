/*
 * Row model for a selectable group table, using each group's id as its row key.
 */
package com.evtenia.ga.ui.admin.users.groups;

import com.evtenia.ga.data.db.user.GroupVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * Selectable list data model for GroupVOs, keyed by group ID.
 */
public class GroupDataModel extends ListDataModel<GroupVO> implements SelectableDataModel<GroupVO> {

	public GroupDataModel(List<GroupVO> data) {
		super(data);
	}

	@Override
	public GroupVO getRowData(String rowKey) {

		@SuppressWarnings("unchecked")
		List<GroupVO> groups = (List<GroupVO>) getWrappedData();

		// The row key must be a decimal id, because a non-numeric key throws
		// NumberFormatException. The search is linear and returns null when no group has that id.
		int id = Integer.parseInt(rowKey);

		for (GroupVO current : groups) {
			if (current.getId() == id) {
				return current;
			}
		}

		return null;
	}

	@Override
	public Object getRowKey(GroupVO object) {
		return object.getId();
	}
}

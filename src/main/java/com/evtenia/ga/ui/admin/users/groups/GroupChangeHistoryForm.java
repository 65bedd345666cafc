/*
 * Change-history table for a single group. The parameterised constructor passes the group's id and
 * ComponentType.ADMIN_GROUP to ChangeHistoryDataTableForm, and getNavigationRule returns the
 * groupChangeHistory outcome.
 */
package com.evtenia.ga.ui.admin.users.groups;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

/**
 * Form for change history on groups.
 */
public class GroupChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm{

	public static final String FORM_ID = "groupChangeHistoryForm";
	private static final long serialVersionUID = -7868045994670599179L;
	private GroupVO group = null;
	
	/**
	 * Leaves group null and does not call the parameterised superclass constructor.
	 */
	public GroupChangeHistoryForm() {
		
	}

	public GroupChangeHistoryForm(GroupVO group) {
		super(group.getId(), ComponentType.ADMIN_GROUP);
		this.group = group;
	}

	public GroupVO getGroup() {
		return group;
	}

	public void setGroup(GroupVO group) {
		this.group = group;
	}

	@Override
	public String getNavigationRule() {
		return "groupChangeHistory";
	}
}

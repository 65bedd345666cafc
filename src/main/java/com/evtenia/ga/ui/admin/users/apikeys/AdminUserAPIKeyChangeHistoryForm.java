/*
 * Backs the change history table for one API key. The key's id and the ADMIN_USER_API_KEY
 * component type go to the parent history form, and the key itself is kept for the page.
 * Navigation resolves to the adminUserAPIKeyChangeHistory rule.
 */
package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

/**
 * <p>
 * Backing bean for the display of the Admin User API Keys change history.
 * </p>
 */
public class AdminUserAPIKeyChangeHistoryForm
		extends ChangeHistoryDataTableForm
		implements BaseNavigationForm {

	private static final long serialVersionUID = 3550391308547362278L;
	private AdminUserAPIKeyVO key = null;
	
	/**
	 * Leaves key null and gives the parent no id.
	 */
	public AdminUserAPIKeyChangeHistoryForm() {
	}
	
	public AdminUserAPIKeyChangeHistoryForm(AdminUserAPIKeyVO key) {
		// key must be non-null because its id is read before it is stored.
		super(key.getId(), ComponentType.ADMIN_USER_API_KEY);
		this.key = key;
	}
	
	public AdminUserAPIKeyVO getKey() {
		return this.key;
	}
	
	public void setKey(AdminUserAPIKeyVO key) {
		this.key = key;
	}

	@Override
	public String getNavigationRule() {
		return "adminUserAPIKeyChangeHistory";
	}

}

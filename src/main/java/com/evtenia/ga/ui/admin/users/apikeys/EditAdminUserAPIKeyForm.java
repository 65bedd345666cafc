/*
 * Edits an API key that already exists, passed in whole, with its admin user locked. Saving goes
 * through the shared saveKey flow, which uses its update branch.
 */
package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

/**
 * <p>
 * Backing bean that allows modification of the properties of an
 * already existing API Key.
 * </p>
 */
public class EditAdminUserAPIKeyForm extends ConfigureAdminUserAPIKeyForm {

	private static final long serialVersionUID = -9003931358215921324L;
	public static final String FORM_ID = "editAdminUserAPIKeyForm";
	public static final String NAVIGATION_ID = "editAdminUserAPIKey";

	/**
	 * saveKey updates only when this VO's id is above zero; an id of zero or less would take the
	 * create branch instead.
	 */
	public EditAdminUserAPIKeyForm(AdminUserAPIKeyVO vo) {
		this.vo = vo;
	}

	@Override
	public boolean isAdminUserEditable() {
		return false;
	}

	@Override
	public String saveRedirect() {
		boolean success = this.saveKey();
		if (success) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			// On failure the form is re-rendered so the validation or error messages appear.
			UIUtilities.update("editAdminUserAPIKeyForm");
		}
		// The client reads continueNav to decide whether to move on, and the same outcome is
		// returned whether the save succeeded or not.
		UIUtilities.addCallbackParam("continueNav", success);
		return NAVIGATION_ID;
	}

	@Override
	protected String getSaveMessageProperty() {
		// saveKey formats this message with the key's name.
		return "info.updated";
	}
}

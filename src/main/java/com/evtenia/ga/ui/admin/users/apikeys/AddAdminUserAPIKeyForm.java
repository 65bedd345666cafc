package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

/**
 * <p>
 * Backing bean that handles creating a new API Key for an Admin User.
 * Before saving, the Admin User id is looked up from the entered Admin
 * User name.
 * </p>
 */
public class AddAdminUserAPIKeyForm extends ConfigureAdminUserAPIKeyForm {

	private static final long serialVersionUID = 7848183243622321222L;
	public static final String FORM_ID = "addAdminUserAPIKeyForm";
	public static final String NAVIGATION_ID = "addAdminUserAPIKey";

	public AddAdminUserAPIKeyForm() {
		super();
		// A new VO has no id, so saveKey takes the create path.
		vo = new AdminUserAPIKeyVO();
		
		// Initialize the maximum number of days that a new key can last in order to generate the correct
		// maximum number in the slider component.
		vo.setExpiresAfterDays(AdminSecuritySettings.getInstance().getMaximumApiKeyAge());
		
		// If the admin user is not editable in the UI, set the initial values to be the same ones of the logged in user.
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMIN_USER_API_KEYS_CREATE)) {
			// Without create rights the owner is fixed to the logged-in user, which also satisfies
			// the user name check in validate.
			UserSession userSession = AdminClientUIUtilities.getAdminUserSession();
			vo.setUserName(userSession.getUserName());
			vo.setUserId(userSession.getUserId());
		}
	}
	
	/**
	 * @return <code>true</code> if the security settings define that a Key can be permanently valid.
	 */
	public boolean isAllowNeverExpiringKey() {
		// When the value is true, the UI enables the checkbox that allows the user to select that an API Key
		// can be permanent.
		return AdminSecuritySettings.getInstance().isAllowApiKeysNeverExpire();
	}
	
	/**
	 * @return <code>true</code> if the expires after component should be visible. It is not shown when the
	 * 	never expires option is selected and has been enabled in the security settings.
	 */
	public boolean isExpiresAfterRendered() {
		// The slider is hidden only when permanent keys are both allowed and chosen.
		return (!this.isAllowNeverExpiringKey() || !vo.isNeverExpire());
	}

	/**
	 * @return The maximum number of days that a Key can last. By default it is the max age defined in the security settings, but
	 * 	if the access to permanent Keys has been enabled, then this number is changed to an arbitrary very high number which impacts
	 * 	the UI slider component.
	 */
	public int getMaxKeyAge() {
		if (this.isAllowNeverExpiringKey()) {
			// The slider is capped at 9999 when permanent keys are allowed, but validate still
			// rejects new keys above the configured maximum age.
			return 9999;
		}
		return AdminSecuritySettings.getInstance().getMaximumApiKeyAge();
	}

	@Override
	public String saveRedirect() {
		boolean success = this.saveKey();
		if (success) {
			// Messages are moved to the session so they survive the navigation that follows a
			// successful save.
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update(FORM_ID);
		}
		// The client script reads continueNav to decide whether to leave the page.
		UIUtilities.addCallbackParam("continueNav", success);
		return NAVIGATION_ID;
	}

	@Override
	public boolean isAdminUserEditable() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMIN_USER_API_KEYS_CREATE);
	}

	@Override
	protected String getSaveMessageProperty() {
		return "info.saved";
	}
}

/*
 * Resets a web user's password from the admin pages, using the user and confirmation fields
 * inherited from WebUserForm. setWebUserVO prepares the user with an empty password and default
 * delivery options; resetPassword optionally generates a password, validates it, stores it through
 * WebUserAPI and then sends the reset notice.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;

public class ResetWebUserPasswordForm extends WebUserForm implements
		Serializable {

	private static final long serialVersionUID = 7395856534969586340L;

	/**
	 * Presets the form: the old password is cleared, display is turned on, and emailing is turned
	 * on only when the user has an email address.
	 */
	public void setWebUserVO(WebUserVO user) {
		this.user = user;
		this.user.setPassword(null);
		this.user.setDisplayPassword(true);

		if (!StringUtilities.isEmpty(this.user.getEmail())) {
			this.user.setEmailPassword(true);
		}

		// 1 = generate a random password
		this.user.setGeneratePassword(1);
	}

	public String resetPassword() {

		// Generation runs before validation so that the check sees the generated value rather than
		// the cleared one.
		if (user.getGeneratePassword() == 1) {
			generatePassword();
		}

		if (!validateResetForm()) {
			return null;
		}

		String currentUser = AdminClientUIUtilities.getCurrentUser();
		user.setModifiedBy(currentUser);

		try {
			WebUserAPI.resetCredentials(AdminClientUIUtilities.getAdminUserSession(), user);
			UIUtilities.addInfo(MessageFormat.format(
					getString("info.resetPassword"), user.getName()));
		} catch (Throwable e) {
			e.printStackTrace();
			UIUtilities.addError(e);
			return null;
		}

		// Reached only after resetCredentials succeeded, so no notice goes out for a failed reset.
		this.notifyPasswordReset();

		return "listWebUsers";
	}

	/**
	 * Puts the messages carried by the validation exception on the page and reports false;
	 * otherwise reports true.
	 */
	private boolean validateResetForm() {
		boolean valid = true;

		try {
			WebUserValidationUtils.validatePassword(user.getPassword(),
					password2, false, SystemInfo.getAdminInterfaceLocale());
		} catch (WebUserValidationException wuve) {
			UIUtilities.addMessages(wuve.getMessages());
			valid = false;
		}

		return valid;
	}
}

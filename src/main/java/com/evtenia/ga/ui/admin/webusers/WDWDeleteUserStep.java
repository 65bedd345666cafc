/*
 * The wizard step that deletes the web users themselves, each through WebUserAPI with the admin
 * session. A failure for one user is logged and shown as a UI error, and the loop moves on to the
 * remaining users. A success message appears only if every deletion succeeded. The step is marked
 * completed either way.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserMessages;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.wizard.WizardException;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WDWDeleteUserStep extends WebUserDeletionWizardStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(WDWDeleteUserStep.class);

	public WDWDeleteUserStep(List<WebUserVO> webUsers, UserSession session) {
		super(webUsers);
		this.adminSession = session;
	}

	@Override
	public void init() {

	}

	@Override
	public void process() throws WizardException {
		// i counts successful deletions, and valid turns false on the first failure.
		int i = 0;
		boolean valid = true;
		for (WebUserVO vo : this.webUsers) {
			try {
				WebUserAPI.deleteWebUser(this.adminSession, vo);
				i++;
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(
						MessageFormat.format(this.getBundleString("delete.error.userNotDeleted"), e.getMessage()));
				valid = false;
			}
		}
		if (valid) {

			// One user gets a message naming that user. Otherwise the message carries the deleted
			// count and the total. Since this branch runs only when nothing failed, both numbers
			// are equal, for example 3 and 3.
			if (this.webUsers.size() == 1) {
				UIUtilities.addInfo(MessageFormat.format(
						WebUserMessages.getUIString("info.userDeleted", AdminClientUIUtilities.getCurrentLanguage()),
						this.webUsers.get(0).getName()));
			} else {
				UIUtilities.addInfo(MessageFormat.format(
						WebUserMessages.getUIString("info.usersDeleted", AdminClientUIUtilities.getCurrentLanguage()),
						i, this.webUsers.size()));
			}
		}
		// Set even after failures, which are reported only through the UI error messages.
		this.completed = true;
	}

	@Override
	public String getUrl() {
		return "/security/webusers/WDWDeleteUserStep.xhtml";
	}

	@Override
	public String getDescription() {
		return this.getBundleString("step.delete.description");
	}

	@Override
	public String getDisplayName() {
		return this.getBundleString("step.delete.name");
	}
}

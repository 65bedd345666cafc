/*
 * Fails when Web User accounts may make more than six failed login attempts before being disabled;
 * without the service module licence the check is not applicable. With a limit of 6 it passes;
 * with 7 it fails.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.UserSession;

public class AuditDisableOnLoginFailureCheck extends AbstractAuditCheck {

	public AuditDisableOnLoginFailureCheck() {
	}

	public void execute(UserSession session, SecurityAuditData data)
			throws Exception {
		if (!data.isServiceModuleLicensed()) {
			auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
			return;
		}

		WebUserSecuritySettings webUserSettings = WebUserSecuritySettings
				.getCurrentSettings();
		int numAttempts = webUserSettings.getMaxLoginAttempts();

		// The boundary is inclusive, so exactly six attempts still passes, matching the wording of
		// the check.
		if (numAttempts <= 6) {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
			return;
		}

		checkFailed();
	}

	protected void defineSecurityCheck() {
		auditCheck
				.setSecurityCheck("Web User accounts are disabled after no more than 6 login failures.");
	}

	protected void definePCISection() {
		auditCheck.setPciSection("8.1.6, 8.1.7");
	}

	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);

		String recommendation = "In the Web User Settings, change the 'Disable Web User Accounts After' setting to 6 attempts or less.";
		auditCheck.setRecommendation(recommendation);
	}
}

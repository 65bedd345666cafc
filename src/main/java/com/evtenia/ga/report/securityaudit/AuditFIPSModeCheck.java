/*
 * Checks whether the system runs in FIPS mode. When it does not, the check reports a warning with
 * a recommendation rather than a failure.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;

public class AuditFIPSModeCheck extends AbstractAuditCheck {
	public void execute(UserSession session, SecurityAuditData data)
			throws Exception {
		boolean fipsModeEnabled = SystemInfo.isFipsMode();

		if (fipsModeEnabled) {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
			return;
		}

		checkFailed();
	}

	protected void defineSecurityCheck() {
		auditCheck
				.setSecurityCheck("Only FIPS 140-2 validated encryption ciphers are used for SSL and SSH channels, which is applicable to FTPS, HTTPS, AS2, AS4, SFTP and SCP protocols.");
	}

	protected void definePCISection() {
		auditCheck.setPciSection("4.1");
	}

	/**
	 * Despite its name, this records WARNING rather than FAILED, so a disabled FIPS mode never
	 * fails the audit.
	 */
	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.WARNING);

		String recommendation = "Enable the FIPS 140-2 Compliance mode to use only validated and strong cipher algorithms for SSL and SSH channels.";
		auditCheck.setRecommendation(recommendation);
	}
}

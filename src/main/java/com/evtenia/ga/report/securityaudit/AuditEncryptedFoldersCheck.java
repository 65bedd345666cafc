/*
 * Reports whether any encrypted folders are configured, judged by the size of the encrypted-folder
 * cache. Having none yields only a warning with advice, never a failure.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;

public class AuditEncryptedFoldersCheck extends AbstractAuditCheck {

	public AuditEncryptedFoldersCheck() {
	}

	public void execute(UserSession session, SecurityAuditData data)
			throws Exception {
		// One or more cached encrypted folders is enough to pass.
		if (EncryptedFolderCache.getInstance().size() > 0)
			auditCheck
					.setStatus(SecurityAuditStatus.PASSED);
		else {
			auditCheck.setStatus(SecurityAuditStatus.WARNING);
			String recommendation = "It is recommended to use the Encrypted Folders function in GoAnywhere for storing sensitive files.";

			auditCheck.setRecommendation(recommendation);
		}
	}

	protected void defineSecurityCheck() {
		auditCheck
				.setSecurityCheck("Encrypted folders are configured in GoAnywhere.");
	}

	protected void definePCISection() {
		auditCheck.setPciSection("3.4");
	}

	/**
	 * This sets FAILED with no recommendation, and execute never calls it; execute reports the
	 * absence of folders as WARNING instead.
	 */
	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);
	}
}

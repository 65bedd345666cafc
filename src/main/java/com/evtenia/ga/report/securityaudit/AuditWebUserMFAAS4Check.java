/*
 * Audits multi-factor authentication for AS4 across the users returned by
 * auditData.getNonMultiFactorWebUsers. Users without the permission tested with value 256 are
 * ignored, and users whose AS4 auth type is 'B' pass; the rest fail or warn depending on whether
 * their login method counts as RADIUS. Any failure leads to checkFailed, and otherwise warnings
 * lead to checkWarning. Both methods read lists that only a licensed execute creates.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AuditWebUserMFAAS4Check extends AbstractAuditCheck {

	private static String serviceName = "AS4";
	private List<WebUserVO> warnTwoFactorCheckUsers = null;
	private List<WebUserVO> failedTwoFactorCheckUsers = null;

	@Override
	public void execute(UserSession jobSession, SecurityAuditData auditData) throws Exception {

		if (auditData.isAs4Licensed()) {

			warnTwoFactorCheckUsers = new ArrayList<WebUserVO>(10);
			failedTwoFactorCheckUsers = new ArrayList<WebUserVO>(10);

			for (WebUserVO user : auditData.getNonMultiFactorWebUsers()) {

				// If the user does not authenticate to this service, then ignore
				// the user
				if (ServicePermission.hasPermission(256, user.getConsolidatedServicePermissions()) == false) {
					continue;
				}

				// If the user authenticates to this service using the BOTH
				// setting, the audit check passes.
				final String bothChar = "B";
				// The test ignores case, so 'b' is accepted too.
				if (user.getGas4AuthType().equalsIgnoreCase(bothChar)) {
					continue;
				}

				// Users whose login method is an external RADIUS server only get a
				// warning, since the RADIUS server may or may not enforce multi-factor
				// authentication.
				if (auditData.isDefaultWebUserLoginRadius()) {
					// With a RADIUS default, login method 0 follows the default and warns, and so
					// does any id in the RADIUS list; every other id fails. For example, ids 0 and
					// a listed RADIUS id warn, while an unlisted nonzero id fails.
					if (auditData.getRadiusLoginMethodIds().contains(user.getLoginMethod()) == false
							&& user.getLoginMethod() != 0) { /* 0 is the global settings */
						failedTwoFactorCheckUsers.add(user);
					} else {
						warnTwoFactorCheckUsers.add(user);
					}
				} else {
					// Without a RADIUS default, method 0 warns only if 0 is itself a listed RADIUS
					// id; a null id list sends every remaining user to the failures.
					if (auditData.getRadiusLoginMethodIds() != null
							&& auditData.getRadiusLoginMethodIds().contains(user.getLoginMethod())) {
						warnTwoFactorCheckUsers.add(user);
					} else {
						failedTwoFactorCheckUsers.add(user);
					}
				}
			}

			// Now process the results
			if (failedTwoFactorCheckUsers.size() > 0) {
				this.checkFailed();
			} else {
				if (warnTwoFactorCheckUsers.size() > 0) {
					this.checkWarning();
				}
			}
		} else {
			auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
		}
	}

	/**
	 * @see com.evtenia.ga.report.securityaudit.AbstractAuditCheck#definePCISection()
	 */
	@Override
	protected void definePCISection() {
		auditCheck.setPciSection("8.3.2");
	}

	@Override
	protected void defineSecurityCheck() {
		String txt = "All Web Users are utilizing multi-factor authentication for " + "'" + serviceName + "'" + ".";
		auditCheck.setSecurityCheck(txt);
	}

	private void checkWarning() {
		auditCheck.setStatus(SecurityAuditStatus.WARNING);

		String recommendation = "";
		recommendation += "The following Web Users are authenticating against an external RADIUS server as their primary login method. GoAnywhere cannot guarantee that the external RADIUS server is configured for muti-factor authentication.\n";
		recommendation += this.mapWebUsersListFromVO(warnTwoFactorCheckUsers);
		auditCheck.setRecommendation(recommendation);
	}

	@Override
	public void checkFailed() {

		String recommendation = "";

		auditCheck.setStatus(SecurityAuditStatus.FAILED);
		String failMsg = "The following Web Users should be configured to use multi-factor authentication for " + "'"
				+ serviceName + "':";
		recommendation += failMsg;
		// Users are formatted through mapWebUsersListFromVO directly after the colon, with no line
		// break added here.
		recommendation += this.mapWebUsersListFromVO(failedTwoFactorCheckUsers);
		auditCheck.setRecommendation(recommendation);
	}
}

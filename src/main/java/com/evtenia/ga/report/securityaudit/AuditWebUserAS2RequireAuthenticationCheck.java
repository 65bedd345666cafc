/*
 * Audits web users that have AS2 settings. A user fails when it requires neither authentication
 * nor a signature, and warns when only authentication is turned off. execute collects names into
 * failedUsers and warningUsers, and then exactly one outcome applies: checkFailed, checkWarning or
 * a passed status, with failures taking precedence over warnings. Both lists are reset before the
 * license test, so an unlicensed run leaves them empty.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AuditWebUserAS2RequireAuthenticationCheck extends AbstractAuditCheck {
	public List<String> warningUsers = null;
	public List<String> failedUsers = null;

	@Override
	public void execute(UserSession jobSession, SecurityAuditData auditData) throws Exception {
		warningUsers = new ArrayList<>();
		failedUsers = new ArrayList<>();

		if (auditData.isAs2Licensed() == false) {
			auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
			return;
		}

		for (WebUserVO user : RDBMSDAOFactory.getInstance().getWebUserDAO().getWebUsersWithAS2()) {
			// Users with no authentication value recorded are skipped rather than counted.
			if (StringUtilities.isEmpty(user.getAs2RequireAuthentication())) {
				continue;
			}

			// If authentication is not required, mark this as a warning if
			// a signature is required. Mark as a failure if neither is required.
			if (user.getAs2RequireAuthentication().equals("0")) {
				// Only an explicit signature value of '0' fails; an empty or null signature value
				// counts as a warning. For example, authentication '0' with signature '1' or blank
				// warns, while authentication '0' with signature '0' fails. Any authentication
				// value other than '0' passes.
				if (!StringUtilities.isEmpty(user.getAs2RequireSignature()) && user.getAs2RequireSignature().equals("0")) {
					failedUsers.add(user.getName());
				} else {
					warningUsers.add(user.getName());
				}
			}
		}

		// Review the collected data set
		if (this.failedUsers.size() > 0) {
			this.checkFailed();
		} else if (warningUsers.size() > 0) {
			this.checkWarning();
		} else {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
		}
	}

	/**
	 * @see com.evtenia.ga.report.securityaudit.AbstractAuditCheck#defineSecurityCheck()
	 */
	@Override
	protected void defineSecurityCheck() {
		auditCheck.setSecurityCheck("All AS2 Web User accounts require authentication or signatures for inbound AS2 messages.");
	}

	@Override
	protected void definePCISection() {
		auditCheck.setPciSection("8.2");
	}

	@Override
	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);

		String recommendation = "Configure the following Web Users to either have 'Require Signature' or 'Require Authentication' enabled on their AS2 settings:\n";
		recommendation += this.mapWebUsersList(failedUsers);
		auditCheck.setRecommendation(recommendation);
	}

	private void checkWarning() {
		auditCheck.setStatus(SecurityAuditStatus.WARNING);

		String recommendation = "It is recommended to configure the following Web Users to have 'Require Authentication' enabled for inbound AS2 messages:\n";
		recommendation += this.mapWebUsersList(warningUsers);
		auditCheck.setRecommendation(recommendation);
	}
}

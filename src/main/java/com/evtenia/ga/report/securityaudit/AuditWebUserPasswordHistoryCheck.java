/*
 * Audit check for web users on login method 101: it passes when that user lookup is empty, or when
 * the web-user password policy enforces history with a threshold of at least 4, and it fails
 * otherwise. It is not applicable when the services module is unlicensed. execute reads the
 * license flag from SecurityAuditData and records the status on auditCheck, and checkFailed also
 * sets the recommendation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginSettings;

import java.util.ArrayList;
import java.util.List;

public class AuditWebUserPasswordHistoryCheck extends AbstractAuditCheck {
	
	public List<String> badUsers = null;
	
	public AuditWebUserPasswordHistoryCheck() {
	}
	
	@Override
	public void execute(UserSession session, SecurityAuditData data) throws Exception {
		badUsers = new ArrayList<String>();
		
		if (data.isServiceModuleLicensed()) {
			boolean lmOK = true;
			
			// Get all of the Web Users that authenticate against the GoAnywhere login method (101)
			List<?> webUsers = RDBMSDAOFactory.getInstance().getWebUserDAO().getWebUsersByLoginMethod(101, 
					LoginSettings.getInstance().getWebUserDefaultLoginMethodId() == 101);	
			
			boolean historyEnforced = WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy().isHistoryEnforced();
			int threshold = WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy().getPasswordHistoryThreshold();
			
			if (webUsers.size() > 0) {
				// We have at least one...
				lmOK = true;
				
				// With users present: history enforced with threshold 3 fails, with threshold 4
				// passes, and history not enforced fails at any threshold.
				if (!historyEnforced || threshold < 4)
					lmOK = false;
			}
			
			if (lmOK)
				auditCheck.setStatus(SecurityAuditStatus.PASSED);
			else
				checkFailed();
		} else
			auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
	}

	@Override
	protected void defineSecurityCheck() {
		auditCheck.setSecurityCheck("For Web Users that authenticate against the GoAnywhere login method, they are not allowed to reuse their last 4 passwords.");
	}

	@Override
	protected void definePCISection() {
		auditCheck.setPciSection("8.2.5");		
	}

	@Override
	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);
		auditCheck.setRecommendation("Configure the Password Policy in the Web User Settings to enforce password history and disallow the reuse of the last 4 passwords.");
	}
}

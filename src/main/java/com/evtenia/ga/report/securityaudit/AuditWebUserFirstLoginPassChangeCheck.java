package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Audit the Web User attributes to ensure the accounts require password changes after the first
 * user login. This only applies to user accounts that use the GoAnywhere login method.
 */
public class AuditWebUserFirstLoginPassChangeCheck extends AbstractAuditCheck {

	public List<String> badTemplates = null;

	@Override
	public void execute(UserSession jobSession, SecurityAuditData auditData) throws Exception {
		badTemplates = new ArrayList<String>();

		if (auditData.isServiceModuleLicensed() == false) {
			auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
			return;
		}

		WebUserTemplateDAO dao = RDBMSDAOFactory.getInstance().getWebUserTemplateDAO();

		// Verify the Web User Templates that use the internal GA
		// login method, including those using the default login method
		// when GoAnywhere is the default.
		int dbLoginMethodId = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
		List<WebUserTemplateVO> templates = new ArrayList<WebUserTemplateVO>();
		try {
			// The second argument includes templates that use the default login method, but only
			// when 101 is the default.
			templates = dao.getWebUserTemplatesByLoginMethod(101, dbLoginMethodId == 101);
		} catch (NoDataFoundException nde) {
		}

		for (WebUserTemplateVO template : templates) {
			// Templates are loaded in full, since the list entries may not carry the
			// force-password-change flag.
			WebUserTemplateVO wt = WebUserAPI.getTemplateDetails(template);
			if (wt.isForcePasswordChange() == false) {
				// The template from the list supplies the reported name, not the detailed copy.
				badTemplates.add(template.getName());
			}
		}

		// Finally process the results
		if (this.badTemplates.size() > 0) {
			this.checkFailed();
		} else {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
		}
	}

	/**
	 * @see com.evtenia.ga.report.securityaudit.AbstractAuditCheck#defineSecurityCheck()
	 */
	@Override
	protected void defineSecurityCheck() {
		auditCheck.setSecurityCheck(
				"For Web Users that authenticate against the GoAnywhere login method, their password must be changed after the first login.");
	}

	@Override
	protected void definePCISection() {
		auditCheck.setPciSection("8.2.6");
	}

	@Override
	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);

		String recommendation = "The following Web User Templates should be configured to force password change at next login:\n";
		for (String templateName : this.badTemplates) {
			recommendation += "'" + templateName + "'\n";
		}
		auditCheck.setRecommendation(recommendation);
	}
}

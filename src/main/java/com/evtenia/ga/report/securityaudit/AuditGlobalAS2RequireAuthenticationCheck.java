/*
 * Classifies every configured AS2 recipient by whether inbound messages must be authenticated or
 * signed, and turns the result into a pass, a warning or a failure. A recipient requiring
 * authentication is fine, one requiring only a signature is a warning, and one requiring neither
 * is a failure. Failures take precedence, so when any recipient fails, the warning list is not
 * reported. Without an AS2 licence the check is not applicable.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;

import java.util.ArrayList;
import java.util.List;

public class AuditGlobalAS2RequireAuthenticationCheck extends AbstractAuditCheck {
	private List<String> failedRecipients = null;
	private List<String> warningRecipients = null;

	public AuditGlobalAS2RequireAuthenticationCheck() {
	}

	public void execute(UserSession session, SecurityAuditData data)
			throws Exception {
		if (!data.isAs2Licensed()) {
			auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
			return;
		}

		// The lists are recreated on each run, so recipients from an earlier execute are never
		// reported again.
		failedRecipients = new ArrayList<String>();
		warningRecipients = new ArrayList<String>();

		for (AS2RecipientVO vo : GHTTPSSettings.getCurrentSettings()
				.getAs2Recipients()) {
			// Recipients that require authentication are acceptable whether or not they also
			// require a signature.
			if (!vo.isRequireAuthentication()) {
				if (!vo.isRequireSignature()) {
					failedRecipients.add(vo.getAs2ToId());
				} else
					warningRecipients.add(vo.getAs2ToId());
			}
		}

		// When both lists are non-empty, only the failed recipients appear in the recommendation.
		if (failedRecipients.size() > 0) {
			checkFailed();
		} else if (warningRecipients.size() > 0)
			checkWarning();
		else
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
	}

	protected void defineSecurityCheck() {
		auditCheck
				.setSecurityCheck("The default AS2 service settings require trading partner authentication or signatures for inbound AS2 messages.");
	}

	protected void definePCISection() {
		auditCheck.setPciSection("8.2");
	}

	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);

		String recommendation = "Within the Service Manager, configure the following AS2 Recipient preferences "
				+ "to either have 'Require Authentication' enabled for Web Users "
				+ "or 'Require Signature' enabled for inbound AS2 messages:"
				+ mapRecipientList(failedRecipients);
		auditCheck.setRecommendation(recommendation);
	}

	private void checkWarning() {
		auditCheck.setStatus(SecurityAuditStatus.WARNING);

		String recommendation = "Within the Service Manager, it is recommended to configure the following "
				+ "AS2 Recipient preferences to have 'Require Authentication' enabled for Web Users:"
				+ mapRecipientList(warningRecipients);
		auditCheck.setRecommendation(recommendation);
	}

	/**
	 * Produces a leading newline and then one newline before each id, so ["A","B"] becomes
	 * "\n\nA\nB": a blank line after the sentence, then one id per line. An empty list yields just
	 * "\n".
	 */
	private String mapRecipientList(List<String> list) {
		StringBuffer sb = new StringBuffer("\n");

		for (String aux : list) {
			sb.append("\n");
			sb.append(aux);
		}

		return sb.toString();
	}
}

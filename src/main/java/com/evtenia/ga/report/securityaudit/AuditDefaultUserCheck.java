/*
 * Detects a default admin account that is still enabled and still accepts the built-in default
 * password. execute loads the user by id, treats a missing or disabled account as passing, and
 * records in the shared audit data whether an admin or root account is enabled. It then hashes the
 * default password with the account's own hash algorithm and looks the user up by name with that
 * hash; finding the user means the default password is still in effect.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;

public class AuditDefaultUserCheck extends AbstractAuditCheck {
	private String userName = null;
	private int userId = 0;
	private static final String DEFAULT_USER_PASSWORD = "goanywhere";

	public AuditDefaultUserCheck(String userName, int userId) {
		this.userName = userName;
		this.userId = userId;
	}

	public void execute(UserSession session, SecurityAuditData data)
			throws Exception {
		UserVO vo = new UserVO();
		vo.setId(this.userId);

		// A user id with no record counts as passing, since there is no account to misuse.
		try {
			vo = UserAPI.getDetails(session, vo, false);
		} catch (NoDataFoundException err) {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
			return;
		}

		if (!vo.isEnabled()) {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
			return;
		}

		// Enabled accounts are flagged in the shared data before the password test, so the flag is
		// set whether this check passes or fails.
		if (vo.isAdmin())
			data.setAdminEnabled(true);
		else {
			data.setRootEnabled(true);
		}

		PasswordHash passwordHash = PasswordHashFactory.getPasswordHash(
				vo.getPasswordHashAlgorithm(), SystemInfo.getProviderName());
		String defaultUserPasswordHash = null;

		// Salted algorithms are given the stored password value as the salt input, so the hash is
		// comparable with what is stored for this user.
		if (passwordHash.requiresSalt())
			defaultUserPasswordHash = passwordHash.hash(DEFAULT_USER_PASSWORD,
					vo.getPassword());
		else {
			defaultUserPasswordHash = passwordHash.hash(DEFAULT_USER_PASSWORD);
		}

		try {
			// The lookup is by the configured user name, not by the id loaded above; no match
			// means the password differs from the default.
			UserAPI.findUser(session, this.userName, defaultUserPasswordHash,
					false);
		} catch (NoDataFoundException err) {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
			return;
		}

		checkFailed();
	}

	protected void defineSecurityCheck() {
		String aux = "The default Admin User '"
				+ this.userName
				+ "' is disabled or is not using the default password.";

		auditCheck.setSecurityCheck(aux);
	}

	protected void definePCISection() {
		auditCheck.setPciSection("2.1");
	}

	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);

		String recommendation = "Disable the default '"
				+ this.userName
				+ "' Admin User account or change its password to a different value than the default.";
		auditCheck.setRecommendation(recommendation);
	}
}

/*
 * Checks a one-time verification code entered at login against the code held in the current
 * session, for admin and web users alike, and generates new six-digit codes. The two login methods
 * behave identically: a blank entry or a mismatch ends in FailedLoginException, and returning
 * normally means the code matched. The session must already hold the verification code attribute
 * before either login method runs.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;

import java.security.SecureRandom;

/**
 * <p>Two factor login method that checks the entered code against the One-Time Password
 * verification code held in the session.</p>
 */
public class GOTPLoginMethod implements TwoFactorLoginModule {

	public void loginUser(AdminClientLoginContext context) throws LoginException {
				
		String passwd = context.getPassword();
		// The expected code is read from the session, not from the context, so the check compares
		// against whatever code that session currently holds.
		String otpCode = UIUtilities.getSession().getAttribute(SessionAttributes.GOTP_VERIFICATION_CODE.getAttributeKey()).toString();
		
		if(StringUtilities.isEmpty(passwd)) {
			throw new FailedLoginException("Verification code cannot be blank with GoAnywhere One-Time Password Authentication");
		}
		
		// An exact string comparison, so leading zeros count: 012345 does not match 12345.
		if(!passwd.equals(otpCode)) {
			throw new FailedLoginException("Access Denied");
		}
	}

	public void loginWebUser(WebClientLoginContext context) throws LoginException, DAOException {
		
		String passwd = context.getPassword();
		String otpCode = UIUtilities.getSession().getAttribute(SessionAttributes.GOTP_VERIFICATION_CODE.getAttributeKey()).toString();
		
		if(StringUtilities.isEmpty(passwd)) {
			throw new FailedLoginException("Verification code cannot be blank with GoAnywhere One-Time Password Authentication");
		}
		
		if(!passwd.equals(otpCode)) {
			throw new FailedLoginException("Access Denied");
		}
	}
	
	public static String generateVerificationCode() {
		
		SecureRandom random;

		try {
			// Prefers the DEFAULT algorithm from the configured provider. Any failure, such as an
			// unknown provider, falls back to the platform's default SecureRandom.
			random = SecureRandom.getInstance("DEFAULT", SystemInfo.getProviderName());
		} catch (Exception e) {
			random = new SecureRandom();
		}
		
		int otpCode = random.nextInt(999999);
		
		// Zero-pads to six digits, so a draw of 4217 becomes 004217, which matches the string
		// comparison in the login methods.
		return String.format("%06d", otpCode);
	}
}

/*
 * Tests a RADIUS login by running RadiusLoginMethod against an AdminClientLoginContext built from
 * the given user and password. The constructor creates and initialises the login method from the
 * login method record. validate makes one login attempt and turns the outcome into one message:
 * INFO on success, WARN when a challenge is returned, ERROR for any failure. Messages go into a
 * list kept in a field, so repeated calls accumulate them, and their texts come from a
 * RADIUS-specific resource bundle.
 */
package com.evtenia.dpa.security.test;

import com.evtenia.commons.Message;
import com.evtenia.commons.Message.Severity;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.ChallengeRequiredLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.RadiusLoginMethod;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class RadiusBasicAuthValidationImpl implements ValidateLoginMethod {

	private String user = null;
	private String password = null;
	private RadiusLoginMethod loginMethod = null;
	private List<Message> messages = null;
	
	protected RadiusBasicAuthValidationImpl(LoginMethodVO loginMethodVO, String user, String password) {
		this.user = user;
		this.password = password;
		
		loginMethod = new RadiusLoginMethod();
		// init runs in the constructor, outside any try block, so a failure here propagates to
		// whoever creates the validator instead of becoming a message.
		loginMethod.init(loginMethodVO);
		messages = new ArrayList<Message>();
	}
	
	@Override
	public List<Message> validate() {
		try {
			//Attempt to login based upon user information and resources.
			AdminClientLoginContext ctx = new AdminClientLoginContext(this.user, password);
			loginMethod.loginUser(ctx);
			messages.add(new Message(Severity.INFO, getBundleString("info.authsuccess")));
		} catch (ChallengeRequiredLoginException e) {
			// A challenge reply is reported as a warning that carries the challenge text rather
			// than as a failed login.
			messages.add(new Message(Severity.WARN, MessageFormat.format(getBundleString("warn.authchallenge"), e.getChallenge())));
		} catch (UnexpectedLoginException e) {
			messages.add(new Message(Severity.ERROR, MessageFormat.format(getBundleString("error.authfailure"), e.getMessage())));
		} catch (LoginException e) {
			// Other LoginException cases get a fixed message with no exception detail, unlike the
			// two ERROR branches that include the exception text.
			messages.add(new Message(Severity.ERROR, getBundleString("info.authfailed")));
		} catch (Throwable t) {
			// Anything else, runtime errors included, is reported under the same key as an
			// unexpected login failure.
			messages.add(new Message(Severity.ERROR, MessageFormat.format(getBundleString("error.authfailure"), t.getMessage())));
		}
		
		return messages;
	}
	
	public static String getBundleString(String key) {
		// Keys such as "warn.authchallenge" and "error.authfailure" are looked up in this bundle,
		// which differs from the one used by the LDAP and host validators.
		return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.security.RadiusValidationMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

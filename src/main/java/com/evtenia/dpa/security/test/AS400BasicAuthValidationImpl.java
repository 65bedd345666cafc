/*
 * Checks whether a user ID and password can sign on to an IBM i host named by the login method's
 * "host" setting, using the com.ibm.as400.access AS400 class. The constructor picks out the host
 * and keeps the credentials. validate then makes one sign-on attempt and appends either an INFO or
 * an ERROR message to a list that lives in a field, so repeated calls return the earlier messages
 * as well.
 */
package com.evtenia.dpa.security.test;

import com.ibm.as400.access.AS400;
import com.evtenia.commons.Message;
import com.evtenia.commons.Message.Severity;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class AS400BasicAuthValidationImpl implements ValidateLoginMethod {

	private String user = null;
	private String password = null; 
	private String hostName = null;
	private List<Message> messages = null;
	
	protected AS400BasicAuthValidationImpl(LoginMethodVO loginMethod, String user, String password) {
		this.user = user;
		this.password = password;
		
		//Get host name.
		for (LoginMethodSettingVO setting : loginMethod.getLoginMethodSetting()) 
    		if (setting.getAttributeName().equals("host")) {
    			hostName = setting.getAttributeValue();
    		}
		
		messages = new ArrayList<Message>();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public List<Message> validate() {
		
		try {
    		//Connect to host with the supplied user profile.
			AS400 as = new com.ibm.as400.access.AS400();
			// With no GUI available, a missing or bad credential ends in an exception rather than
			// a sign-on prompt.
			as.setGuiAvailable(false);
			as.setSystemName(hostName);
			// Makes the toolbox use exactly the supplied profile, so the check covers these
			// credentials and not a cached or default one.
			as.setMustUseSuppliedProfile(true);
			as.authenticate(user, password);
			// Reached only when authenticate did not throw.
			as.disconnectAllServices();
			messages.add(new Message(Severity.INFO, getBundleString("info.authsuccess")));
		} catch (Throwable t) {
			// Every Throwable ends up here, from host lookup to rejected passwords, and its
			// message fills the bundle pattern; a null message is rendered as "null".
			messages.add(new Message(Severity.ERROR, MessageFormat.format(getBundleString("info.authfailure"), t.getMessage())));
		}
		
		return messages;
	}
	
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.security.LDAPValidationMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

/*
 * Tests an Active Directory login by performing a simple LDAP bind through JNDI, with the
 * principal written as user@domain. The constructor reads the "domain" and "url" settings and
 * keeps the credentials. validate builds the JNDI environment, opens and closes an
 * InitialDirContext, and appends one INFO or ERROR message to a list kept in a field, so repeated
 * calls accumulate messages.
 */
package com.evtenia.dpa.security.test;

import com.evtenia.commons.Message;
import com.evtenia.commons.Message.Severity;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

public class ActiveDirectoryBasicAuthValidationImpl implements ValidateLoginMethod {

	private String user = null;
	private String password = null; 
	private String domain = null;
	private String url = null;
	private List<Message> messages = null;
	
	protected ActiveDirectoryBasicAuthValidationImpl(LoginMethodVO loginMethod, String user, String password) {
		this.user = user;
		this.password = password;
		
		//Determine domain and url of active directory endpoint.
		for (LoginMethodSettingVO setting : loginMethod.getLoginMethodSetting()) {
    		String name = setting.getAttributeName();
    		if (name.equals("domain"))
    			domain = setting.getAttributeValue();
    		if (name.equals("url"))
    			url = setting.getAttributeValue();
		}
		
		messages = new ArrayList<Message>();
	}
	
	@Override
	public List<Message> validate() {
		// Five entries are put below, matching the initial capacity.
		Hashtable<String,String> env = new Hashtable<String,String>(5);
		// Selects the JDK's built-in LDAP provider; "simple" authentication sends the principal
		// and password as given in the bind request.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		//Login based on user and domain name.
		env.put(Context.SECURITY_PRINCIPAL, this.user + "@" + domain);
		env.put(Context.SECURITY_CREDENTIALS, this.password);
		
		//Perform a login.
		InitialDirContext ctx = null;
		try {
			// Creating the context performs the bind, so getting past this call is the whole test;
			// no directory operation follows.
			ctx = new InitialDirContext(env);
			messages.add(new Message(Severity.INFO, getBundleString("info.authsuccess")));
		} catch (Throwable t) {
			// Connection problems and rejected credentials are reported the same way, with the
			// exception text filling the bundle pattern.
			messages.add(new Message(Severity.ERROR, MessageFormat.format(getBundleString("info.authfailure"), t.getMessage())));
		} finally {
			// ctx is non-null only after a successful bind; a failure while closing is printed and
			// does not change the recorded result.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return messages;
	}
	
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.security.LDAPValidationMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

/*
 * Tests a login against an LDAP server by simple-binding through JNDI with a distinguished name
 * built from a configured pattern. The constructor reads the "dnPattern" and "url" settings and
 * keeps the credentials. validate puts the user into the pattern, binds by creating an
 * InitialDirContext, closes it, and appends one INFO or ERROR message to a list kept in a field,
 * so repeated calls accumulate messages.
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
import java.util.regex.Matcher;

import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

public class GenericLDAPBasicAuthValidationImpl implements ValidateLoginMethod {

	private String user = null;
	private String password = null; 
	private String dnPattern = null;
	private String url = null;
	private List<Message> messages = null;
	
	protected GenericLDAPBasicAuthValidationImpl(LoginMethodVO loginMethod, String user, String password) {
		this.user = user;
		this.password = password;
		
		//Get LDAP url and dn pattern.
		for (LoginMethodSettingVO setting : loginMethod.getLoginMethodSetting()) {
    		String name = setting.getAttributeName();
    		if (name.equals("dnPattern"))
    			dnPattern = setting.getAttributeValue();
    		if (name.equals("url"))
    			url = setting.getAttributeValue();
		}
		
		messages = new ArrayList<Message>();
	}
	
	@Override
	public List<Message> validate() {
		//Create LDAP properties for login.
		Hashtable<String,String> env = new Hashtable<String,String>(5);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		//DN name is replaced based upon dn pattern string.
		env.put(Context.SECURITY_PRINCIPAL, dnPattern.replaceAll("\\$\\{user\\}", Matcher.quoteReplacement(this.user)));
		env.put(Context.SECURITY_CREDENTIALS, this.password);
		
		//Attempt the actual login.
		InitialDirContext ctx = null;
		try {
			// The bind happens while the context is created, so reaching the next statement means
			// the credentials were accepted.
			ctx = new InitialDirContext(env);
			messages.add(new Message(Severity.INFO, getBundleString("info.authsuccess")));
		} catch (Throwable t) {
			// Any failure, from an unreachable url to a rejected DN or password, becomes one ERROR
			// message carrying the exception text.
			messages.add(new Message(Severity.ERROR, MessageFormat.format(getBundleString("info.authfailure"), t.getMessage())));
		} finally {
			// Closing is attempted only after a successful bind, and a close failure is only
			// printed.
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

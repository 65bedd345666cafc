/*
 * Runs a step-by-step diagnostic of an LDAP login method, using the connection, bind and lookup
 * methods inherited from AbstractLDAPServerImpl. The steps run in a fixed order: settings check,
 * initialize, connect, trusted-user bind, lookup of the test user, that user's groups, the members
 * of the first group, then a bind as the test user. Each step adds an INFO message before and
 * after its work, so the returned list shows how far the run got. The first exception ends the run
 * with an ERROR message, and the connection is closed in every case.
 */
package com.evtenia.dpa.security.test;

import com.evtenia.commons.Message;
import com.evtenia.commons.Message.Severity;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ldap.AbstractLDAPServerImpl;
import com.evtenia.dpa.ldap.LDAPUser;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class LDAPManagedValidationImpl extends AbstractLDAPServerImpl implements ValidateLoginMethod {

	private LoginMethodVO loginMethod = null;
	private String user = null;
	private String password = null; 
	private List<Message> messages = null;
	
	protected LDAPManagedValidationImpl(LoginMethodVO loginMethod, String user, String password) {
		// The superclass receives only the setting list; the whole record is kept for the settings
		// check in validate.
		super(loginMethod.getLoginMethodSetting());
		this.loginMethod = loginMethod;
		this.user = user;
		this.password = password;
		messages = new ArrayList<Message>();
	}
	
	@Override
	public List<Message> validate() {
		LDAPConnection connection = null;
		
		try { 
			//This call will throw an exception if problems detected.
			LoginMethodAPI.validateLDAPLoginMethod(loginMethod);
			//At this point, we can assume that all passed valid LDAP settings.  
			
			initialize();
			
			//Validate connection.
			connection = validateConnection();
			//Login using the trusted user (to gain capabilities to retrieve other group settings).
			validateTrustedUser(connection);
			
			//Using the specified user by administrator, retrieve user properties.
			LDAPUser ldapUser = retrieveLDAPUser(connection); 
			
			//From now on, we are assuming trusted user.
			//Retrieve the groups that those users belong to.
			List<String> groups = retrieveLDAPUserGroups(connection, ldapUser);
			
			// Only the first group is used as a sample; with no groups the run records an INFO
			// note and still goes on to the login step.
			if (groups.size() > 0) {
				//Retrieve the users of the first group using the trusted user.
				retrieveLDAPGroupUsers(connection, groups.iterator().next());
			} else 
				messages.add(new Message(Severity.INFO, getBundleString("info.nogroups")));

			//Log in using specified user and password by LDAP administrator.
			loginLDAPTestUser(connection, ldapUser);
		} catch (Exception e) {
			// Only Exception is caught, so an Error escapes this method after the finally block
			// has closed the connection.
			messages.add(new Message(Severity.ERROR, e.getMessage()));
		} finally {
			// connection stays null when the run fails before validateConnection returns.
			if (connection != null)
				connection.close();
		}
		
		return messages;
	}
	
	private LDAPConnection validateConnection() throws Exception {
		// The port is passed as a String so MessageFormat applies no number grouping; as an
		// Integer, 50000 could appear as "50,000".
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.connattempt"), settings.getPrimaryHost(), String.valueOf(settings.getPort()))));
		LDAPConnection connection = getConnection();
		messages.add(new Message(Severity.INFO, getBundleString("info.connsuccess")));
		
		return connection;
	}
	
	private void validateTrustedUser(LDAPConnection connection) throws Exception {
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.authtrustattempt"), settings.getTrustedUserID())));
		loginTrustedUser(connection);
		messages.add(new Message(Severity.INFO, getBundleString("info.authtrustsuccess")));
	}
	
	private LDAPUser retrieveLDAPUser(LDAPConnection connection) throws Exception {
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.userretrieve"), this.user)));
		LDAPUser u = findUser(connection, this.user);
		// The distinguished name echoed back confirms which directory entry matched the given user
		// name.
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.userretrieved"), u.getDistinquishedName())));
		
		return u;
	}
	
	private List<String> retrieveLDAPUserGroups(LDAPConnection connection, LDAPUser user) throws Exception {
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.groupsretrieve"), user.getDistinquishedName())));
		List<String> groups = getGroups(connection, user);
		// The count is passed as a number, so it is formatted by the bundle pattern with the
		// locale's number rules.
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.groupsretrieved"), groups.size())));
		
		return groups;
	}
	
	private void retrieveLDAPGroupUsers(LDAPConnection connection, String group) throws Exception {
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.usergroupsretrieve"), group)));
		List<String> users = getLDAPGroupUsers(connection, group);
		// Only the member count is reported; the list itself is not kept.
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.usergroupsretrieved"), users.size())));
	}
	
	private void loginLDAPTestUser(LDAPConnection connection, LDAPUser user) throws Exception {
		messages.add(new Message(Severity.INFO, MessageFormat.format(getBundleString("info.authattempt"), user.getDistinquishedName())));
		// Binds with the password given to the constructor, so a wrong password fails only at this
		// last step.
		loginUser(connection, user, password);
		messages.add(new Message(Severity.INFO, getBundleString("info.authsuccess")));
	}
	
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.security.LDAPValidationMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

/*
 * Creates the first account and signs it in. submit checks that the username, password and
 * confirmation are filled in, validates the password pair, and creates the user through UserAPI
 * with a new SystemSession. It then calls loginNewAdminUser, which replaces the current HTTP
 * session with a fresh one holding the new user's principal, roles and preferences. The fresh
 * session is registered with AdminService. On any failure, submit queues an error and returns null
 * to stay on the page. On success it moves queued messages to the session and returns home.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.prefs.UserPreferences;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.dpa.security.UserValidationUtils;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class InitialAccountSetupForm {

	private String username;
	private String password;
	private String confirmPassword;

	public InitialAccountSetupForm() {

	}

	public String submit() {

		// All empty-field errors are gathered first, so the user sees every missing value from a
		// single submit.
		List possibleErrors = new ArrayList();
		// Verify user selections
		if (StringUtilities.isEmpty(username)) {
			possibleErrors.add(MessageFormat.format(this.getBundleString("error.valueRequired"),
				this.getBundleString("label.username")));
		}
		if (StringUtilities.isEmpty(password)) {
			possibleErrors.add(MessageFormat.format(this.getBundleString("error.valueRequired"),
				this.getBundleString("label.password")));
		}
		if (StringUtilities.isEmpty(confirmPassword)) {
			possibleErrors.add(MessageFormat.format(this.getBundleString("error.valueRequired"),
				this.getBundleString("label.confirmPassword")));
		}
		if (!possibleErrors.isEmpty()) {
			Iterator iterator = possibleErrors.iterator();
			String error = null;
			while (iterator.hasNext()) {
				error = (String)iterator.next();
				UIUtilities.addError(error);
			}
			return null;
		}

		// The password rules are checked before the user is created, so a rejected password
		// creates nothing. If creation succeeds but the login step throws, the account still
		// exists and the page returns null with the error.
		try {
			//Validate Password
			UserValidationUtils.validatePassword(password,confirmPassword,
					AdminClientUIUtilities.getCurrentLanguage());
			
			SystemSession systemSession = new SystemSession();
			
			UserAPI.createInitialUser(username, password, systemSession);
			UIUtilities.addInfo(MessageFormat.format(
					this.getBundleString("message.userAdded"), username));
						
			loginNewAdminUser();
		}
		catch (DataIntegrityException e) {
			UIUtilities.addError(e.getMessage());
			return null;
		}
		catch (Exception e) {
			UIUtilities.addError(e.getMessage());
		    return null;
		}
		
		// Copies the queued messages to the session so they stay available in the request that
		// shows home.
		SaveHandlerUtilities.addMessagesToSession();

		return "home";
	}

	public static String getBundleString(String key) {

		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.InitialAccountSetup",
			AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

	/**
	 * Reloads the user by username and gives it the plain password entered here before turning it
	 * into the session principal.
	 */
	private void loginNewAdminUser() 
			throws LoginException, DAOException {
	
		UserVO userDetails = LoginUtilities.getUserDetails(this.getUsername());
		userDetails.setPassword(this.password);

		// The tracking ID is read from the old session before it is invalidated, so the new login
		// keeps it. Only when there was no session, or no ID, is one looked up for the new
		// session.
		HttpSession session = UIUtilities.getRequest().getSession(false);
		String trackingId = null;
		if(session != null) {
			trackingId = AdminService.getInstance().getTrackingId(session.getId());
			session.invalidate();
		}
		
		//Create a new session to re-login with new credentials
		session = UIUtilities.getRequest().getSession(true);
		
		if(StringUtilities.isEmpty(trackingId))
			trackingId = AdminService.getInstance().getTrackingId(session.getId());
			
		// Store the information into the session
		session.setAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL,LoginUtilities.toPrincipal(userDetails));
		session.setAttribute(SecurityConstants.SESSION_KEY_USER_ROLES, 
				UserAPI.getAuthorizedRoles(userDetails));
		// The new session starts with default user preferences.
		session.setAttribute(SessionAttributes.USER_PREFERENCES.getAttributeKey(), new UserPreferences());

		HttpServletRequest request = UIUtilities.getRequest();	
		
		//Register the login session info with the admin service
		AdminService.getInstance().updateSession(
			session,request.getRemoteAddr(),request.getRemotePort(),request.getLocalAddr(),
			request.getLocalPort(),this.username,trackingId);
		
	}

	public String getUsername() {

		return username;
	}

	public void setUsername(String username) {

		this.username = username;
	}

	public String getPassword() {

		return password;
	}

	public void setPassword(String password) {

		this.password = password;
	}

	public String getConfirmPassword() {

		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {

		this.confirmPassword = confirmPassword;
	}
}

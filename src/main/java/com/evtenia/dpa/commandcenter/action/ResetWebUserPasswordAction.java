/*
 * Implements a command-center command that sets a new password for an existing web user. The
 * constructor builds a six-parameter command definition, and each pair of setters (Element and
 * plain) writes the same field. validate must run before execute: it loads the target user into
 * webUserVo and checks the name, anonymity, permission, login method, domain access and the
 * password and email flags. execute then changes that same webUserVo, saves it through
 * resetCredentials, optionally emails the user and returns a localized result text. Every message
 * is read from a resource bundle in the system log locale.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.email.mailers.WebUserResetPasswordEmail;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.PasswordGenerator;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetWebUserPasswordAction extends AbstractXMLBean implements
		ExternalActionInterface {
	/**
	 * Used only as the name of the CommandDefinition built in the constructor.
	 */
	private static String COMMAND_NAME = "resetWebUserPassword";

	/**
	 * Returned by getTagName.
	 */
	private static final String TAG_NAME = "command";

	private static Logger LOGGER = LoggerFactory
			.getLogger(ResetWebUserPasswordAction.class);

	/**
	 * Parameter values stay null until a setter runs; validate and execute treat a null Boolean
	 * flag the same as false.
	 */
	private String userName = null;
	private String userPassword = null;
	private Boolean generatePassword = null;
	private Boolean forcePasswordChange = null;
	private Boolean displayPassword = null;
	private Boolean emailPassword = null;
	/**
	 * Filled by the DAO lookup in validate; execute changes this same object and passes it to
	 * resetCredentials, so execute depends on a successful validate first.
	 */
	private WebUserVO webUserVo = null;
	private CommandDefinition commandDefinition = null;

	/**
	 * The descriptions are resolved here, so they use the system log locale current at
	 * construction time. Only userName gets true as the second argument, which matches validate
	 * rejecting an empty userName.
	 */
	public ResetWebUserPasswordAction() {
		List parameters = new ArrayList(6);

		parameters.add(new CommandParameter("userName", true,
				CommandParameterType.STRING, getBundleString("description.resetwebuserpassword.username")));
		parameters.add(new CommandParameter("generatePassword", false,
				CommandParameterType.BOOLEAN, getBundleString("description.resetwebuserpassword.generatepassword")));
		parameters.add(new CommandParameter("userPassword", false,
				CommandParameterType.STRING, getBundleString("description.resetwebuserpassword.userpassword")));
		parameters.add(new CommandParameter("forcePasswordChange", false,
				CommandParameterType.BOOLEAN, getBundleString("description.resetwebuserpassword.forcepasswordchange")));
		parameters.add(new CommandParameter("displayPassword", false,
				CommandParameterType.BOOLEAN, getBundleString("description.resetwebuserpassword.displaypassword")));
		parameters.add(new CommandParameter("emailPassword", false,
				CommandParameterType.BOOLEAN, getBundleString("description.resetwebuserpassword.emailpassword")));
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.resetwebuserpassword"), parameters);
	}

	/**
	 * This getter and getUserName read the same field, so a value set through either setter is
	 * seen by both.
	 */
	public String getUserNameElement() {
		return userName;
	}

	public void setUserNameElement(String value) {
		userName = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String v) {
		userName = v;
	}

	public String getUserPasswordElement() {
		return userPassword;
	}

	public void setUserPasswordElement(String v) {
		userPassword = v;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String v) {
		userPassword = v;
	}

	/**
	 * Returns the Boolean field as a primitive, so it needs a value stored first; unboxing a null
	 * field throws NullPointerException.
	 */
	public boolean getGeneratePasswordElement() {
		return generatePassword;
	}

	/**
	 * The primitive argument is boxed into the shared Boolean field, so the flag is never null
	 * after this call.
	 */
	public void setGeneratePasswordElement(boolean v) {
		generatePassword = v;
	}

	public Boolean getGeneratePassword() {
		return generatePassword;
	}

	public void setGeneratePassword(Boolean v) {
		generatePassword = v;
	}

	public boolean getEmailPasswordElement() {
		return emailPassword;
	}

	public void setEmailPasswordElement(boolean v) {
		emailPassword = v;
	}

	public Boolean getEmailPassword() {
		return emailPassword;
	}

	public void setEmailPassword(Boolean v) {
		emailPassword = v;
	}

	public boolean getDisplayPasswordElement() {
		return displayPassword;
	}

	public void setDisplayPasswordElement(boolean v) {
		displayPassword = v;
	}

	public Boolean getDisplayPassword() {
		return displayPassword;
	}

	public void setDisplayPassword(Boolean v) {
		displayPassword = v;
	}

	public boolean getForcePasswordChangeElement() {
		return forcePasswordChange;
	}

	public void setForcePasswordChangeElement(boolean v) {
		forcePasswordChange = v;
	}

	public Boolean getForcePasswordChange() {
		return forcePasswordChange;
	}

	public void setForcePasswordChange(Boolean v) {
		forcePasswordChange = v;
	}

	@Override
	public void validate(DefaultPrincipal user, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		// The DAO is taken before the name check, although an empty name makes it unused.
		WebUserDAO dao = RDBMSDAOFactory.getInstance().getWebUserDAO();
		String message;

		// Runs before any lookup, so an empty name never reaches the DAO.
		if (StringUtilities.isEmpty(userName)) {
    		throw new CommandValidationException(getBundleString("error.userName.required"));
		}

		try {
			// The result is kept in a field because execute reuses it rather than looking the user
			// up again.
			webUserVo = dao.findWebUser(userName, false);

			// Anonymous users are rejected before the permission check.
			if (webUserVo.isAnonymous())
				throw new CommandValidationException(
						getBundleString("error.passwordResetAnonymousNotAllowed"));

			// Checks whether the acting principal, identified by its id, may reset this target
			// user; a denial throws an authorization error with no message.
			if (!AuthorizationAPI.isWebUserActionAllowed(
					IAMAction.WEBUSERS_RESETPASSWORD, new AuthorizationContext(
							user.getId()), webUserVo))
				throw new CommandAuthorizationException();

			// Only users who log in with the internal method can have their password set here.
			if (!webUserVo.isInternalLoginMethod())
				throw new CommandValidationException(
						getBundleString("error.loginMethod"));

			// The domain check uses the target user's domain, not the caller's.
			if (!DomainAPI.isAccessToDomainAllowed(user.getId(), webUserVo
					.getDomain().getId())) {
                message = MessageFormat.format(getBundleString("error.resetNotAuthorized"),
						webUserVo.getName());
                throw new CommandValidationException(message);
			}
		} catch (NoDataFoundException e) {
			// A missing user is reported as an authorization error, not a validation error, with
			// the requested name in the message.
			message = MessageFormat.format(getBundleString("error.userNotFound"),
					userName);
			throw new CommandAuthorizationException(message, e);
		} catch (DAOException e) {
			// Other DAO failures are logged with their stack trace and returned as a validation
			// error that includes the DAO message.
			LOGGER.error(e.getMessage(), e);
			message = MessageFormat.format(getBundleString("error.unknown"), userName, e.getMessage());
			throw new CommandValidationException(message, e);
		}

		// These two checks make exactly one password source required. For example,
		// generatePassword unset and userPassword empty fails here; generatePassword true and
		// userPassword "x" fails below; either one alone passes.
		if ((generatePassword == null || !generatePassword)
				&& StringUtilities.isEmpty(userPassword)) {
			throw new CommandValidationException(
					getBundleString("error.requiredParameter"));
		}
		
		if (generatePassword != null && generatePassword && !StringUtilities.isEmpty(userPassword))
			throw new CommandValidationException(getBundleString("error.parameterConflict"));

		// Emailing the password needs an address on the loaded user record.
		if (emailPassword != null
				&& emailPassword && StringUtilities.isEmpty(webUserVo.getEmail())) {
			message = MessageFormat.format(
					getBundleString("error.userEmailNotFound"),
					userName);
			throw new CommandValidationException(message);
		}

		// Only an explicit password is checked against the policy, because the earlier checks rule
		// out a given password when generation is on. The validator's own detail is dropped, so
		// the message names only the user.
		if (!StringUtilities.isEmpty(userPassword)) {
			try {
				WebUserValidationUtils.validatePassword(userPassword, false,
						SystemInfo.getAdminInterfaceLocale());
			} catch (WebUserValidationException e) {
				message = MessageFormat.format(
						getBundleString("error.userPasswordInvalid"),
						userName);
				throw new CommandValidationException(message);
			}
		}
	}

	@Override
	public String execute(DefaultPrincipal user, UserSession session)
			throws Throwable {
		// Stays empty until the email or reset message is formatted below.
		String result = "";

		try {
			// The generated value overwrites the userPassword field, so the display message later
			// shows the generated password.
			if (generatePassword != null && generatePassword)
				userPassword = PasswordGenerator.generatePassword(WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy());
			webUserVo.setPassword(userPassword);

			// Sets the flag only to true; a false or unset parameter leaves the user's current
			// value unchanged.
			if (forcePasswordChange != null && forcePasswordChange)
				webUserVo.setForcePasswordChange(true);

			// Records the acting principal as the modifier before the save.
			webUserVo.setModifiedBy(user.getName());
			// The credentials are saved before any email is sent, so an email failure does not
			// undo the reset.
			WebUserAPI.resetCredentials(session, webUserVo);

			// Holds the email failure text so it can be put in front of the final reset message.
			String emailError = null;
			// send email
			if (emailPassword != null
					&& emailPassword) {
				try {
					new WebUserResetPasswordEmail(webUserVo).send();
					result = MessageFormat.format(getBundleString("info.emailWebUserPasswordInfo"), webUserVo.getName());
					LOGGER.info(result);
				} catch (Throwable e) {
					LOGGER.error(e.getMessage(), e);
					result = MessageFormat.format(getBundleString("error.emailNotification"), webUserVo.getName(), e.getMessage());
					LOGGER.error(result);
					emailError = result;
				}
			}

			// This overwrites result, so the email success text set above never reaches the caller;
			// any email failure text is put back in front of it below.
			if (displayPassword != null && displayPassword) {
				// The plain password becomes part of the returned text only when displayPassword
				// is true.
				result = MessageFormat.format(getBundleString("info.webUserPasswordResetWPassword"), webUserVo.getName(), userPassword);
			} else {
				result = MessageFormat.format(getBundleString("info.webUserPasswordReset"), webUserVo.getName());
			}
			// For example, with emailPassword true, a failed send and displayPassword unset, the
			// result is the emailNotification text, a space, then the webUserPasswordReset text.
			if (emailError != null)
				result = emailError + " " + result;
		} catch (Exception e) {
			// Failures from generation, saving or formatting are logged and wrapped in
			// ExecutionException; email Throwables were already handled above.
			LOGGER.error(e.getMessage(), e);
			throw new ExecutionException(e.getMessage(), e);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#
	 * getCommandDefinition()
	 */
	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.evtenia.dpa.commandcenter.action.ExternalActionInterface#getResponseProperties
	 * ()
	 */
	@Override
	public Map<String, String> getResponseProperties() {
		// This command reports no response properties; each call returns a new empty map.
		return new HashMap<String, String>();
	}

  /**
   * Convenience method to grab a string from that Resource Bundle.
   * 
   * @param key the <code>String</code> key for the string in the Resource Bundle.
   * 
   * @return The <code>String</code> from the RB associated with the key.
   */
  private static String getBundleString(String key) {
    // The bundle is looked up again on every call. A missing key makes ResourceBundle.getString
    // throw MissingResourceException.
    ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ResetWebUserPasswordActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
    return rb.getString(key);
  }
}

/*
 * Deletes an administrator user by name as a command-center command. validate looks the user up,
 * checks that the caller may delete that particular user, and stores the found user in a field.
 * execute deletes by that stored user's id, so validate must run first on the same instance.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteAdminUserAction extends AbstractXMLBean implements
		ExternalActionInterface {
	private static String COMMAND_NAME = "deleteAdminUser"; //$NON-NLS-1$
	private static final String TAG_NAME = "command";
	private String userName;
	private CommandDefinition commandDefinition;
	/**
	 * Set by validate and read by execute; it stays null until validate finds the user.
	 */
	private UserVO userVo = null;

	public DeleteAdminUserAction() {
		List arrayList = new ArrayList();
		arrayList.add(new CommandParameter("userName", true,
				CommandParameterType.STRING,
				getBundleString("description.deleteAdminUser.userName")));

		commandDefinition = new CommandDefinition(COMMAND_NAME,
				getBundleString("description.deleteAdminUser"), arrayList);
	}

	
	/**
	 * String.valueOf turns a null user name into the text "null", whereas getUserName returns null
	 * itself.
	 */
	public String getUserNameElement() {
		return String.valueOf(userName);
	}


	
	public void setUserNameElement(String userName) {
		this.userName = userName;
	}


	
	public String getUserName() {
		return userName;
	}


	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void validate(DefaultPrincipal currentUser, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		// Checked before any lookup, so an empty name never reaches UserAPI.
		if (StringUtilities.isEmpty(userName))
			throw new CommandValidationException(
					getBundleString("error.userNameRequired"));
		try{
			userVo = UserAPI.findUser(session,userName,false);
			
			// Authorization depends on the target user, so the lookup has to come first.
			if (!AuthorizationAPI.isAdminUserActionAllowed(
					IAMAction.USERS_DELETE,
					new AuthorizationContext(currentUser.getId()),userVo))
				throw new CommandAuthorizationException();
		}catch(CommandAuthorizationException e){
			// Rethrown as is so the generic catch below does not turn an authorization failure
			// into a validation error.
			throw e;
		}catch (NoDataFoundException e) {
			// An unknown user is reported as an authorization failure, not a validation failure,
			// with the requested name in the message.
			String msg = MessageFormat.format(getBundleString("error.userNotFound"), new Object[]{userName});
			throw new CommandAuthorizationException(msg, e);			
		}catch (Exception e) {
			// Any other lookup or authorization error becomes a validation error wrapping the
			// cause.
			throw new CommandValidationException(e);
		}
	}

	public String execute(DefaultPrincipal currentUser, UserSession session)
			throws Throwable {
		String rs = "";

		try {
			// Uses the id captured in validate; userName is used only for the success message.
			UserAPI.delete(session, userVo.getId());
			rs = MessageFormat.format(getBundleString("info.userDeleted"), new Object[]{userName});
		} catch (Exception e) {
			// Validation failures raised by the delete become command validation errors with their
			// message; every other exception becomes an ExecutionException.
			if(e instanceof BasicValidationException)
				throw new CommandValidationException(e.getMessage());
			else
				throw new ExecutionException(e);
		}
		return rs;
	}


	
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}


	
	public String getTagName() {
		return TAG_NAME;
	}

	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.dpa.commandcenter.action.DeleteAdminUserActionMessages", //$NON-NLS-1$
				DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}

	
	public Map<String, String> getResponseProperties() {
		return new HashMap();
	}

}

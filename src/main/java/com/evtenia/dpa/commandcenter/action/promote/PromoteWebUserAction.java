/*
 * Validates one web user and packages it as an import-web-user command that promotes it to another
 * domain. validate checks the username length, looks the user up by name, reloads full details,
 * checks promote permission and domain access, and finally records the user's login method name.
 * getTargetAction writes that login method name and the inherited target user onto the loaded
 * record and wraps it in a one-element list for the import action, which is told not to replace an
 * existing user. The loaded record is kept in a field, so validate must succeed before the other
 * methods run.
 */
package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportWebUserAction;
import com.evtenia.dpa.commandcenter.codec.WebUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebUserVOListCodec;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PromoteWebUserAction extends AbstractPromoteAction {
	private static String COMMAND_NAME = "promoteWebUser";
	private static final String TAG_NAME = "command";
	
	private CommandDefinition commandDefinition = null;
	private String username = null;
	private WebUserVO webUser = null;
	/**
	 * Computed at the end of validate and written back onto the record in getTargetAction.
	 */
	private String loginMethodName = null;

	public PromoteWebUserAction() {
		List<CommandParameter> list = new ArrayList<>(5);
		list.addAll(super.getParameters());

		list.add(new CommandParameter("username", true, CommandParameterType.STRING,
				getBundleString("description.parameter.webuser.name")));

		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action.webuser"), list);
	}

	public void validate(DefaultPrincipal user, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		super.validate(user, session);

		// This check sits outside the try, so its exception is thrown directly. A 65-character
		// name is rejected; 64 passes.
		if (username.length() > 64) {
			String message = MessageFormat.format(getBundleString("error.webuser.nametoolong"),
					new Object[]{
							Integer.valueOf(64)
					});

			throw new CommandValidationException(message);
		}
		try {
			webUser = WebUserAPI.find(session, username);
			// The first call only resolves the name to an id. The second reloads the record by
			// that id with the detail flags shown, and its result replaces the first.
			webUser = WebUserAPI.getDetails(session, webUser.getId(), true, true, true, false);

			if (!AuthorizationAPI.isWebUserActionAllowed(IAMAction.WEBUSERS_PROMOTE,
					new AuthorizationContext(user.getId()), webUser)) {
				throw new CommandAuthorizationException();
			}

			if (!DomainAPI.isAccessToDomainAllowed(user.getId(), webUser.getDomain()
					.getId())) {
				String message = MessageFormat.format(getBundleString("error.userNotAuthorized"),
						new Object[]{
								webUser.getName()
						});

				throw new CommandValidationException(message);
			}
		} catch (NoDataFoundException e) {
			// A missing user is reported as an authorization failure carrying the username, while
			// an unknown trigger is reported by the trigger command as a validation error.
			String message = MessageFormat.format(getBundleString("error.webuser.notfound"),
					new Object[]{
							username
					});

			throw new CommandAuthorizationException(message, e);
		} catch (CommandAuthorizationException re) {
			throw re;
		} catch (Exception e) {
			throw new CommandValidationException(e);
		}
		// Reached only when every check above passed, so the login method name comes from the
		// detailed record.
		loginMethodName = WebUserCreationUtilities.getLoginMethodName(webUser);
	}

	protected SupportedCommand getTargetCommand() {
		return SupportedCommand.IMPORT_WEB_USER;
	}

	protected BaseActionInterface getTargetAction() {
		ImportWebUserAction action = new ImportWebUserAction();
		WebUserVOListCodec codecList = new WebUserVOListCodec();

		webUser.setLoginMethodName(loginMethodName);

		// Creator and modifier are replaced by the inherited target user, so the imported record
		// does not carry the source values.
		webUser.setCreatedBy(targetUser);
		webUser.setModifiedBy(targetUser);

		codecList.add(new WebUserVOCodec(webUser));

		action.setWebUserList(codecList);
		// Fixed at false; this command defines no replace parameter.
		action.setReplaceWebUser(false);
		action.setDomainElement(targetDomain);

		return action;
	}

	protected String getObjectType() {
		return getBundleString("objectType.webuser");
	}

	protected String getObjectName() {
		return webUser.getName();
	}

	public void setUsernameElement(String s) {
		username = s;
	}

	public String getUsernameElement() {
		return username;
	}

	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
}

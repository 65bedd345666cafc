/*
 * Validates one web user group and packages it as an import-web-group command that promotes it to
 * another domain. validate checks the group name length, finds the group through the web group DAO
 * and loads its details, then checks promote permission and domain access, keeping the loaded
 * group in a field. getTargetAction stamps that group with the inherited target user as creator
 * and modifier. It then hands the group, in a one-element list, to an import-group action along
 * with the two ignore flags and the inherited target domain. The flags come from the string
 * element setters, so those setters and validate must run before getTargetAction.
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
import com.evtenia.dpa.commandcenter.action.ImportWebGroupAction;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOListCodec;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PromoteWebUserGroupAction extends AbstractPromoteAction {
	private static String COMMAND_NAME = "promoteWebUserGroup";
	private static final String TAG_NAME = "command";
	
	private CommandDefinition commandDefinition = null;
	private String groupname = null;
	/**
	 * Set through the IgnoreWebUsers element accessors, which match the "ignoreWebUsers" parameter
	 * name even though the field is spelled differently.
	 */
	private boolean ignoreWebusers = false;
	private boolean ignoreSecureForms = false;

	/**
	 * Null until validate loads it; getTargetAction and getObjectName read it.
	 */
	private WebGroupVO webUserGroup = null;

	public PromoteWebUserGroupAction() {
		List<CommandParameter> list = new ArrayList<>(5);
		list.addAll(super.getParameters());

		list.add(new CommandParameter("groupname", true, CommandParameterType.STRING,
				getBundleString("description.parameter.webusergroup.name")));

		// Both boolean flags stay false unless their element setters are called with "true".
		list.add(new CommandParameter("ignoreWebUsers", false, CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.webusergroup.ignoreusers")));

		list.add(new CommandParameter("ignoreSecureForms", false, CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.webusergroup.ignoresecureforms")));

		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action.webusergroup"),
				list);
	}

	public void validate(DefaultPrincipal user, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		super.validate(user, session);

		// This runs before the try, so a null name throws here without being wrapped. A
		// 51-character name is rejected while 50 passes.
		if (groupname.length() > 50) {
			String message = MessageFormat.format(getBundleString("error.webusergroup.nametoolong"),
					new Object[]{
							Integer.valueOf(50)
					});

			throw new CommandValidationException(message);
		}
		// The DAO is fetched outside the try, so a failure while obtaining it is not converted by
		// the catches below.
		WebGroupDAO webGroupDAO = RDBMSDAOFactory.getInstance().getWebGroupDAO();

		try {
			webUserGroup = webGroupDAO.findWebGroup(groupname);
			// getDetails replaces the bare lookup result with a fuller record built from it, using
			// the flags shown.
			webUserGroup = webGroupDAO.getDetails(webUserGroup, true, false);

			// Authorization is checked before domain access. A refusal throws an authorization
			// exception without a message, while a domain refusal is a validation error that names
			// the group.
			if (!AuthorizationAPI.isWebGroupActionAllowed(IAMAction.WEBUSERGROUPS_PROMOTE,
					new AuthorizationContext(user.getId()), webUserGroup)) {
				throw new CommandAuthorizationException();
			}

			if (!DomainAPI.isAccessToDomainAllowed(user.getId(), webUserGroup.getDomain()
					.getId())) {
				String message = MessageFormat.format(getBundleString("error.groupNotAuthorized"),
						new Object[]{
								webUserGroup.getName()
						});

				throw new CommandValidationException(message);
			}
		} catch (NoDataFoundException e) {
			// A group that cannot be found is reported as an authorization failure naming the
			// group, not as a validation error.
			String message = MessageFormat.format(getBundleString("error.webusergroup.notfound"),
					new Object[]{
							groupname
					});

			throw new CommandAuthorizationException(message, e);
		} catch (CommandAuthorizationException re) {
			// Rethrown unchanged so the generic catch does not wrap it; every other exception
			// becomes a CommandValidationException.
			throw re;
		} catch (Exception e) {
			throw new CommandValidationException(e);
		}
	}

	protected SupportedCommand getTargetCommand() {
		return SupportedCommand.IMPORT_WEB_GROUP;
	}

	protected BaseActionInterface getTargetAction() {
		ImportWebGroupAction action = new ImportWebGroupAction();
		WebGroupVOListCodec codecList = new WebGroupVOListCodec();

		// Both audit fields are set to the inherited target user before encoding, so the group is
		// imported as created and modified by that user.
		webUserGroup.setCreatedBy(targetUser);
		webUserGroup.setModifiedBy(targetUser);

		codecList.add(new WebGroupVOCodec(webUserGroup));

		action.setWebGroupList(codecList);

		// The two flags pass straight through; the import action decides what they skip.
		action.setIgnoreWebUsers(ignoreWebusers);
		action.setIgnoreSecureForms(ignoreSecureForms);
		action.setDomainElement(targetDomain);

		return action;
	}

	protected String getObjectType() {
		return getBundleString("objectType.webusergroup");
	}

	protected String getObjectName() {
		return webUserGroup.getName();
	}

	public void setGroupnameElement(String s) {
		groupname = s;
	}

	public String getGroupnameElement() {
		return groupname;
	}

	public String getIgnoreWebUsersElement() {
		return String.valueOf(ignoreWebusers);
	}

	public void setIgnoreWebUsersElement(String value) {
		// Only "true" in any case sets the flag; null, "yes" or "1" clear it.
		ignoreWebusers = Boolean.parseBoolean(value);
	}

	public String getIgnoreSecureFormsElement() {
		return String.valueOf(ignoreSecureForms);
	}

	/**
	 * Parsed the same way as the web users flag, so an absent or misspelled value means false.
	 */
	public void setIgnoreSecureFormsElement(String value) {
		ignoreSecureForms = Boolean.parseBoolean(value);
	}

	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
}

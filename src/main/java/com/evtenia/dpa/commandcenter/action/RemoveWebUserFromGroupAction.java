/*
 * Removes one web user from one web group as a command-center command that takes a userName and a
 * groupName. validate must run before execute because it fills the webUserVo and webGroupVo fields
 * that execute uses. It loads full details of both, requires edit permission on at least one of
 * them, checks that both lie in domains visible to the session user, and checks that the user is
 * currently a member of the group. execute filters that user out of the group's member list, saves
 * the group, and returns a localized confirmation.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveWebUserFromGroupAction extends AbstractXMLBean implements ExternalActionInterface {
	private static String COMMAND_NAME = "removeWebUserFromGroup";
	private static final String TAG_NAME = "command";
	private String userName = null;
	private String groupName = null;
	private CommandDefinition commandDefinition = null;
	private WebUserVO webUserVo = null;
	private WebGroupVO webGroupVo = null;

	public RemoveWebUserFromGroupAction() {
		List parameters = new ArrayList();
		parameters.add(new CommandParameter("userName", true,
				CommandParameterType.STRING, getBundleString("description.removewebuserfromgroup.username")));
		parameters.add(new CommandParameter("groupName", true,
				CommandParameterType.STRING, getBundleString("description.removewebuserfromgroup.groupname")));

		this.commandDefinition = new CommandDefinition(COMMAND_NAME,
				getBundleString("description.removewebuserfromgroup"), parameters);
	}

	
	/**
	 * These accessor pairs set the two fields that validate checks for emptiness and uses for the
	 * lookups.
	 */
	public String getUserNameElement() {
		return this.userName;
	}

	public void setUserNameElement(String userName) {
		this.userName = userName;
	}

	public String getGroupNameElement() {
		return this.groupName;
	}

	public void setGroupNameElement(String groupName) {
		this.groupName = groupName;
	}

	private static Logger LOGGER = LoggerFactory.getLogger(AddWebUserToGroupAction.class);

	public void validate(DefaultPrincipal principal,UserSession session) throws CommandValidationException,
			CommandAuthorizationException {
		if (StringUtilities.isEmpty(this.userName)) {
			String msg = getBundleString("error.userNameRequired");
			throw new CommandValidationException(msg);
		}

		if (StringUtilities.isEmpty(this.groupName)) {
			String msg = getBundleString("error.groupNameRequired");
			throw new CommandValidationException(msg);
		}
		try {
			// The name lookup yields an id, and the second call reloads the user with details,
			// including the group list read later. A DAOException from either call becomes a
			// CommandAuthorizationException naming the user.
			this.webUserVo = WebUserAPI.find(session,this.userName);
			this.webUserVo = WebUserAPI.getDetails(session,
					this.webUserVo.getId(), true, true, true,true);
		} catch (DAOException ex) {
			String msg = getBundleString("error.userNotFound", userName);
			LOGGER.error(msg);
			throw new CommandAuthorizationException(msg, ex);
		}
		// Not decisive on its own; it is combined with the group permission check below.
		boolean userPermitted = AuthorizationAPI.isWebUserActionAllowed(
				IAMAction.WEBUSERS_EDIT, new AuthorizationContext(principal.getId()),this.webUserVo);

		try {
			this.webGroupVo = WebGroupAPI.findWebGroup(this.groupName);
			this.webGroupVo = WebGroupAPI.getDetails(
					this.webGroupVo, true, true, true);
		} catch (DAOException ex) {
			String msg = getBundleString("error.groupNotFound", groupName);
			LOGGER.error(msg);
			throw new CommandAuthorizationException(msg, ex);
		}

		boolean groupPermitted = AuthorizationAPI.isWebGroupActionAllowed(
				IAMAction.WEBUSERGROUPS_EDIT, new AuthorizationContext(principal.getId()), webGroupVo);

		// The command is rejected only when both checks fail. A principal who may edit the user
		// but not the group, or the reverse, still passes.
		if ((!userPermitted) && (!groupPermitted)) {
			throw new CommandAuthorizationException();
		}

		// Domains are fetched for the session's user id, while both permission checks above use
		// the principal's id.
		List domains = new ArrayList();
		try {
			domains = DomainAPI.getConsolidatedDomainsForUser(session.getUserId());
		} catch (DAOException ex) {
			throw new CommandValidationException(ex.getMessage(), ex);
		}

		// Linear search that stops at the first domain whose id equals the user's domain id. An
		// empty domain list always ends in the bad-domain error.
		boolean found = false;
		Iterator it = domains.iterator();
		while ((!found) && (it.hasNext())) {
			DomainVO vo = (DomainVO) it.next();
			if (vo.getId()==webUserVo.getDomain().getId()) {
				found = true;
			}
		}

		if (!found) {
			String msg = getBundleString("error.badUserDomain");
			throw new CommandValidationException(msg);
		}

		// The same flag is reused to check group membership by id. A user who is not in the group
		// fails validation here instead of reaching a save that changes nothing.
		found = false;
		Iterator it_group = this.webUserVo.getGroups().iterator();
		while ((!found) && (it_group.hasNext())) {
			WebGroupVO vo = (WebGroupVO) it_group.next();
			if (vo.getId()==this.webGroupVo.getId()) {
				found = true;
			}
		}

		if (!found) {
			String msg = getBundleString("error.usernotingroup",
					webUserVo.getName(), webGroupVo.getName());
			throw new CommandValidationException(msg);
		}

		// Third pass over the same domain list, this time checking the group's domain.
		found = false;
		it = domains.iterator();
		while ((!found) && (it.hasNext())) {
			DomainVO vo = (DomainVO) it.next();
			if (vo.getId()==this.webGroupVo.getDomain().getId()) {
				found = true;
			}
		}

		if (!found) {
			String msg = getBundleString("error.badGroupDomain");
			throw new CommandValidationException(msg);
		}
	}

	public String execute(DefaultPrincipal principal,UserSession session) throws Throwable {
		String resString = "";
		try {
			// Relies on webGroupVo and webUserVo loaded by validate; without a prior validate both
			// are null.
			List users = this.webGroupVo.getUsers();

			// Removes every member whose id equals the target user's id from the list the group
			// returned, and the next line sets that list back on the group.
			users.removeIf((Predicate<WebUserVO>) vo->vo.getId()==webUserVo.getId());

			this.webGroupVo.setUsers(users);

			WebGroupAPI.save(session,this.webGroupVo);

			// For example, a pattern "{0} removed from {1}" with user user1 and group group1
			// yields "user1 removed from group1".
			resString = getBundleString("info.webuserremovedfromgroup",
					new String[] { webUserVo.getName(), this.webGroupVo.getName() });
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new ExecutionException(ex.getMessage(), ex);
		}
		return resString;
	}

	public Map<String, String> getResponseProperties() {
		Map props = new HashMap();
		return props;
	}

	public CommandDefinition getCommandDefinition() {
		return this.commandDefinition;
	}

	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Formats the looked-up pattern with positional arguments. The cast hands the varargs array to
	 * MessageFormat as its argument array, so params[0] fills {0}.
	 */
	private static String getBundleString(String key, String... params) {
		return MessageFormat.format(getBundleString(key), (Object[])params);
	}

	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle
				.getBundle(
						"com.evtenia.dpa.commandcenter.action.RemoveWebUserFromGroupActionMessages",
						DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
}

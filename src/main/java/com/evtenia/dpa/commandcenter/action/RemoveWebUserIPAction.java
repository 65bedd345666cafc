/*
 * Removes one IP filter entry from a web user as a command-center command with required userName
 * and ipAddress. The removal itself happens in validate. After the parameter, domain-access and
 * edit-permission checks, validateRemoveEntry deletes the matching entry from the loaded user's
 * list, and validateCidrs recomputes the user's CIDR set from the entries that remain. execute
 * only records the modifier and saves that already-modified object, so it depends on a successful
 * validate on the same instance.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.CustomString;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveWebUserIPAction extends AbstractXMLBean implements
		ExternalActionInterface {
	private static Logger LOGGER = LoggerFactory
			.getLogger(RemoveWebUserIPAction.class);
	private static String COMMAND_NAME = "removeWebUserIP";
	private CommandDefinition commandDefinition = null;
	private static final String TAG_NAME = "command";
	private String userName = null;
	private String ipAddress = null;
	private WebUserVO webUserVo = null;

	public RemoveWebUserIPAction() {
		List parameters = new ArrayList(2);
		parameters.add(new CommandParameter("userName", true,
				CommandParameterType.STRING,
				getBundleString("description.removeWebUserIp.username")));
		parameters.add(new CommandParameter("ipAddress", true,
				CommandParameterType.STRING,
				getBundleString("description.removeWebUserIp.ipAddress")));
		this.commandDefinition = new CommandDefinition(COMMAND_NAME,
				getBundleString("description.removeWebUserIp"), parameters);
	}

	public String getTagName() {
		return TAG_NAME;
	}

	public void validate(DefaultPrincipal principal,UserSession session) throws CommandValidationException,
			CommandAuthorizationException {
		String msg = "";
		// Both parameters are checked before any data access, and the first empty one stops
		// validation.
		if (StringUtilities.isEmpty(this.userName)) {
			msg = getBundleString("error.userName.required");
			throw new CommandValidationException(msg);
		}

		if (StringUtilities.isEmpty(this.ipAddress)) {
			msg = getBundleString("error.ipAddress.required");
			throw new CommandValidationException(msg);
		}

		try {
			this.webUserVo = RDBMSDAOFactory.getInstance().getWebUserDAO()
					.findWebUser(userName, false);

			// Domain access is checked on the basic record before the detailed load. A principal
			// outside the user's domain gets a validation error naming the user, not an
			// authorization error.
			if (!DomainAPI
					.isAccessToDomainAllowed(principal.getId(),this.webUserVo.getDomain()
							.getId())) {
				msg = MessageFormat.format(
						getBundleString("error.domainNotAuthorized"),
						new Object[] { webUserVo.getName() });
				throw new CommandValidationException(msg);
			}

			// Reloads the user with details so that the IP filter list is available to
			// validateRemoveEntry.
			this.webUserVo = WebUserAPI.getDetails(session,
					this.webUserVo.getId(), true, true, false, false);

			if (!AuthorizationAPI.isWebUserActionAllowed(
					IAMAction.WEBUSERS_EDIT, new AuthorizationContext(principal.getId()),
					this.webUserVo)) {
				throw new CommandAuthorizationException();
			}
		} catch (NoDataFoundException dex) {
			msg = MessageFormat.format(
					getBundleString("error.userNotFound"),
					new Object[] { userName });
			throw new CommandAuthorizationException(msg, dex);
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			msg = MessageFormat.format(
					getBundleString("error.unknown"),
					new Object[] { webUserVo.getName(), ex.getMessage() });
			throw new CommandValidationException(msg, ex);
		}

		// Order matters here. The entry is removed first so that the CIDR set below is calculated
		// from the remaining entries only.
		validateRemoveEntry();

		validateCidrs();
	}

	public String execute(DefaultPrincipal principal,UserSession session) throws Throwable {
		String message = "";
		try {
			// Nothing is removed in execute; this save persists the list that validate already
			// edited.
			this.webUserVo.setModifiedBy(principal.getName());

			WebUserAPI.save(session,this.webUserVo);

			return MessageFormat.format(
					getBundleString("info.ipFilterRemoved"),
					new Object[] { ipAddress, this.webUserVo.getName() });
		} catch (Exception ex) {
			// Any exception, including one from the save, is logged and wrapped in an
			// ExecutionException.
			LOGGER.error(ex.getMessage(), ex);
			throw new ExecutionException(ex.getMessage(), ex);
		}
	}

	public Map<String, String> getResponseProperties() {
		Map props = new HashMap();
		return props;
	}

	public CommandDefinition getCommandDefinition() {
		return this.commandDefinition;
	}

	/**
	 * Despite its name, this method changes the user object. It deletes at most one filter entry
	 * and throws if nothing matched.
	 */
	private void validateRemoveEntry() throws CommandValidationException {
		List list = this.webUserVo.getIpFilterEntries();

		if (list != null) {
			int index = 0;
			Iterator it = list.iterator();
			while (it.hasNext()) {
				CustomString ipfilterEntry = (CustomString) it.next();
				if (this.ipAddress.equals(ipfilterEntry.getValue())) {
					// Removes by the tracked position of the first match and returns at once, so
					// the iterator is never advanced after the list changes.
					list.remove(index);
					return;
				}
				index++;
			}
		}

		// Reached when the list is null or no entry matched, so validation fails and execute never
		// saves.
		String msg = MessageFormat.format(
				getBundleString("error.ipFilter.notfound"), new Object[] {
						ipAddress, webUserVo.getName() });
		throw new CommandValidationException(msg);
	}

	/**
	 * A null result from calculateCidrs leaves the user's existing CIDR set untouched. A
	 * WebUserCreationException becomes a validation error naming the user and the cause.
	 */
	private void validateCidrs() throws CommandValidationException {
		try {
			Set set = WebUserCreationUtilities
					.calculateCidrs(this.webUserVo.getIpFilterEntries());
			if (set != null)
				this.webUserVo.setCidrs(set);
		} catch (WebUserCreationException ex) {
			String msg = MessageFormat.format(
					getBundleString("error.ipFilterValidation"), new Object[] {
							webUserVo.getName(), ex.getMessage() });
			throw new CommandValidationException(msg, ex);
		}
	}

	/**
	 * The plain and Element-suffixed accessors share one field, so whichever setter runs last
	 * decides the value.
	 */
	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNameElement() {
		return this.userName;
	}

	public void setUserNameElement(String userName) {
		this.userName = userName;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddressElement() {
		return this.ipAddress;
	}

	public void setIpAddressElement(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Loads the bundle in the system log locale on every call; a missing key raises
	 * ResourceBundle's MissingResourceException.
	 */
	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle
				.getBundle(
						"com.evtenia.dpa.commandcenter.action.RemoveWebUserIPActionMessages",
						DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
}

/*
 * Imports admin users from a codec list of user records, adding them only and never replacing
 * them. validate rejects the whole import in HS1 mode. It then walks the users in order, requiring
 * a name that is unique within the file and the USERS_CREATE permission, and it swaps each user's
 * groups, roles, login method and domains for records looked up by name. The lookup helpers leave
 * their results in the target fields, which validate copies into the user straight after each
 * call. execute then adds each user, refuses any name already taken, and on failure reports how
 * many users were added before the failing one.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.AdminUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.AdminUserVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.security.UserValidationUtils;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class abstracts the command to import a admin user definition. The method
 * validate checks the values in admin user object are correct.
 */
public class ImportAdminUserAction extends AbstractXMLBean implements BaseActionInterface {
	/**
	 * Element name reported by getTagName.
	 */
	private static final String TAG_NAME = "command";
	
	protected static Logger LOGGER = LoggerFactory.getLogger(ImportAdminUserAction.class);

	/**
	 * Filled by the setter, by createUsersElement, or directly by a subclass that decodes it.
	 */
	protected AdminUserVOListCodec adminUserList;
	/**
	 * These target fields are scratch results of the lookup helpers, overwritten for each user,
	 * and must be read right after the helper call that set them.
	 */
	private List<GroupVO> targetAdminUserGroups = null;
	private List<RoleVO> targetAdminUserRoles = null;
	private List<DomainVO> targetAdminUserDomains = null;
	private int targetLoginMethodId;

	public AdminUserVOListCodec getAdminUserList() {
		return adminUserList;
	}

	/**
	 * Also registers the list as a child bean.
	 */
	public void setAdminUserList(AdminUserVOListCodec adminUserList) {
		this.adminUserList = adminUserList;
		this.addChild(adminUserList);
	}
	/**
	 * Lazily creates an empty list but, unlike the setter, does not register it as a child.
	 */
	public AdminUserVOListCodec createUsersElement() {
		if (adminUserList == null) {
			adminUserList = new AdminUserVOListCodec();
		}
		return adminUserList;
	}

	/**
	 * Looks up each group by name, and the first DAO failure stops the loop and returns false with
	 * only the groups found so far. A null list returns true with an empty target list and no
	 * default group added.
	 */
	public boolean adminUserGroupsExist(List<GroupVO> groups) {
		boolean groupsExist = true;
		targetAdminUserGroups = new ArrayList<GroupVO>();
		if (groups != null) {
			boolean found = false;
			try {
				for (GroupVO group : groups) {
					GroupVO gr = new GroupVO();
					gr = UserAPI.findGroup(group.getName());
					// A group with id 101 counts as already present, otherwise "All Admin Users"
					// is appended after the loop.
					if (gr.getId() == 101) {
						found = true;
					}
					targetAdminUserGroups.add(gr);
				}
				// importing always sets "All Admin Users" group
				if (!found) {
					targetAdminUserGroups.add(UserAPI.findGroup("All Admin Users"));
				}
			} catch (DAOException e) {
				groupsExist = false;
				LOGGER.error(e.getMessage(), e);
			}
		}
		return groupsExist;
	}

	/**
	 * Same pattern as the group lookup without a default role, and a null list returns true with
	 * an empty target list.
	 */
	public boolean adminUserRolesExist(List<RoleVO> roles) {
		boolean rolesExist = true;
		targetAdminUserRoles = new ArrayList<RoleVO>();
		if (roles != null) {
			try {
				for (RoleVO role : roles) {
					RoleVO ro = new RoleVO();
					ro = UserAPI.findRole(role.getName());
					targetAdminUserRoles.add(ro);
				}
			} catch (DAOException e) {
				rolesExist = false;
				LOGGER.error(e.getMessage(), e);
			}
		}
		return rolesExist;
	}

	/**
	 * On success stores the id in targetLoginMethodId. On DAO failure it logs and returns false,
	 * leaving the previous id in place.
	 */
	public boolean loginMethodExists(String loginMethodName) {
		boolean loginMethodExists = false;
		try {
			targetLoginMethodId = LoginMethodAPI.getLoginMethodId(loginMethodName);
			loginMethodExists = true;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return loginMethodExists;
	}

	/**
	 * Replaces each named domain with the stored record, and a lookup failure returns false with a
	 * partial list.
	 */
	public boolean domainsExist(List<DomainVO> domains) {
		boolean domainsExist = true;
		targetAdminUserDomains = new ArrayList<DomainVO>();
		if (domains != null) {
			try {
				for (DomainVO domain : domains) {
					DomainVO dom = new DomainVO();
					dom = DomainAPI.find(domain.getName());
					targetAdminUserDomains.add(dom);
				}
			} catch (DAOException e) {
				domainsExist = false;
				LOGGER.error(e.getMessage(), e);
			}
		}
		return domainsExist;
	}

	@Override
	public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException {
		
		// HS1 mode blocks the whole import as an authorization failure.
		if (HS1API.isHS1Mode()) {
			throw new CommandAuthorizationException(getBundleString("error.hs1Mode"));
		} 
		
		String msg;
		List<String> listOfNames = new ArrayList<>();
		// One-based position used in the error message, so a third user with no name is reported
		// as 3.
		int i = 0;
		for (AdminUserVOCodec adminUserCodec : adminUserList.getWrappedObject()) {
			UserVO user = adminUserCodec.getWrappedObject();
			i++;
			
			if (StringUtilities.isEmpty(user.getName())) {
				msg = MessageFormat.format(getBundleString("error.usernameRequired"), i);
				throw new CommandValidationException(msg);
			}
			// Names are compared in lower case, so "Ann" and "ann" in one file clash.
			if (listOfNames.contains(user.getName().toLowerCase())) {
				msg = MessageFormat.format(getBundleString("error.userNameAlreadyInFile"), user.getName());
				throw new CommandValidationException(msg);
			}
			

			// Check authorization to add admin user
			if (!AuthorizationAPI.isActionAllowed(IAMAction.USERS_CREATE,
					new AuthorizationContext(principal.getId()))) {
				throw new CommandAuthorizationException();
			}
			
			// The name is recorded only after the permission check passes.
			listOfNames.add(user.getName().toLowerCase());
			if (!adminUserGroupsExist(user.getGroups())) {
				msg = MessageFormat.format(getBundleString("error.groupsNotExist"), user.getName());
				throw new CommandValidationException(msg);
			}
			user.setGroups(targetAdminUserGroups);
			if (!adminUserRolesExist(user.getRoles())) {
				msg = MessageFormat.format(getBundleString("error.rolesNotExist"), user.getName());
				throw new CommandValidationException(msg);
			}
			user.setRoles(targetAdminUserRoles);
			// A login method of 0 means none is set and is left alone, while any other value is
			// resolved by name.
			if (user.getLoginMethod() != 0) {
				if (!loginMethodExists(user.getLoginMethodName())) {
					msg = MessageFormat.format(getBundleString("error.loginMethodNotExist"), user.getLoginMethodName(), user.getName());
					throw new CommandValidationException(msg);
				} else {
					// The login method with id 102 is refused as an authorization error rather
					// than a validation error.
					if (102 == targetLoginMethodId) {
						throw new CommandAuthorizationException(getBundleString("error.hs1LoginMethod"));
					}
					user.setLoginMethod(targetLoginMethodId);
				}
			}
			
			if (!domainsExist(user.getDomains())) {
				msg = MessageFormat.format(getBundleString("error.domainNotExist"), user.getName());
				throw new CommandValidationException(msg);
			}
			user.setDomains(targetAdminUserDomains);

			// validate admin user fingerprint
			if (user.getAuthType().isCertificateRequired()) {
				// Only auth types that require a certificate need a fingerprint, which must be
				// present and match the SHA-1 pattern that the message quotes.
				if (StringUtilities.isEmpty(user.getFingerprint())) {
					msg = MessageFormat.format(getBundleString("error.fingerprintRequired"), user.getName());
					throw new CommandValidationException(msg);
				}
				if (!UserValidationUtils.validateSha1FingerprintPattern(user.getFingerprint())) {
					msg = MessageFormat.format(getBundleString("error.fingerprintValidation"),
							user.getName(), UserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
					throw new CommandValidationException(msg);
				}
			}
		}
	}
	
	@Override
	public String execute(DefaultPrincipal principal, UserSession session) throws Throwable {
		UserVO user = null;
		String res = "";
		String msg;
		// Always 0 in this class, and it is passed to the summary messages only to fill their
		// placeholders.
		int replacedCount = 0; // admin users are not replaced
		int addedCount = 0;
		int commitedCount = 0;
		try {
			for (AdminUserVOCodec adminUserCodec : adminUserList.getWrappedObject()) {
				user = adminUserCodec.getWrappedObject();
				// Check to see if a user already exists by the given name
				try {
					// Lookup by name, where NoDataFoundException means the name is free and any
					// user found aborts the import.
					UserVO ud = UserAPI.findUser(session, user.getName(), false);
					if (ud.isAdmin()) {
						throw new CommandValidationException(getBundleString("error.adminUser.import.administrator"));
					}
					if (ud != null) {
						msg = MessageFormat.format(getBundleString("error.userAlreadyExists"),
								user.getName());
						throw new CommandValidationException(msg);
					}
				} catch (NoDataFoundException ex) {
					// Non-existent user, so add an user
				}
				// Audit fields are set on the incoming record just before it is added.
				user.setModifiedBy(principal.getName());
				user.setModifiedOn(new Timestamp(System.currentTimeMillis()));
				user.setCreatedBy(principal.getName());
				// for now we cannot replace or modify user
				UserAPI.addUser(session, user);
				// Overwritten for each user, so with one added user this single-user message is
				// what gets returned.
				res = MessageFormat.format(getBundleString("info.adminUserAdded"), user.getName());
				addedCount++;
				commitedCount++;
			}
		} catch (Throwable e) {
			// Users added before the failure stay added. With none committed the message is about
			// the one failing user, otherwise it also gives the counts so far.
			String errorMessage = e.getMessage();
			if (commitedCount <= 0) {
				msg = MessageFormat.format(getBundleString("log.error.adminUserAdded"), user.getName(), principal, errorMessage);
				errorMessage = MessageFormat.format(getBundleString("error.adminUserAdded"),
						user.getName(), errorMessage);
			} else {
				msg = MessageFormat.format(getBundleString("log.error.adminUsersAddedOrReplaced"),
						addedCount, replacedCount, user.getName(), principal, errorMessage);
				errorMessage = MessageFormat.format(getBundleString("error.adminUsersAddedOrReplaced"),
						addedCount, replacedCount, user.getName(), errorMessage);
			}
			LOGGER.error(msg);
			throw new ExecutionException(errorMessage, e);
		}
		
		// Use the summary message when more than one user was added
		if (commitedCount > 1) {
			// With exactly one user res keeps the single-user message, and with an empty list it
			// stays "".
			res = MessageFormat.format(getBundleString("info.adminUsersAddedOrReplaced"), addedCount, replacedCount);
		}
		
		return res;
	}

	@Override
	public Map<String, String> getResponseProperties() {
		return new HashMap<String, String>();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Messages use the system log locale, and a missing key throws MissingResourceException.
	 */
	protected static String getBundleString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.dpa.commandcenter.action.ImportAdminUserActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale())
				.getString(key);
	}
}

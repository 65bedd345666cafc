/*
 * Backs the admin page for editing an existing user. setUserVO copies a loaded UserVO into the
 * inherited form fields and builds three pick lists for roles, groups and domains. In each list
 * the available side is the full catalogue minus the entries already assigned, matched by id.
 * updateUser builds a new UserVO from the edited fields and pick-list targets and passes it to
 * AdminClientUserActions.updateUser. updateUser reads userRoles, userGroups, userDomains and
 * ldapGroups, so setUserVO must run before any save. saveRedirect wraps updateUser for a save that
 * returns to the same page.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.dpa.security.UserValidationUtils;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.user.AdminClientUserActions;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditUserForm extends UserForm {

	private static final long serialVersionUID = -7620735888680805801L;

	private static Logger LOGGER = LoggerFactory.getLogger(EditUserForm.class);

	// General
	private boolean enabled = false;// this value is overwritten when loading
									// user information
	private boolean admin = false;
	private boolean currentUser = false;

	private DualListModel<RoleVO> userRoles = null;
	private DualListModel<GroupVO> userGroups = null;
	/**
	 * Holds the loaded user's groups whose login method ID is not -1. They are kept out of the
	 * editable group list and added back to the groups sent on save.
	 */
	protected List<GroupVO> ldapGroups = null;
	private DualListModel<DomainVO> userDomains = null;
	/**
	 * Set by setUserVO when the loaded user has a non-empty password. updateUser then skips
	 * password validation and hashing and leaves the VO's password unset.
	 */
	private boolean passwordStored = false; 

	// Constructors
	public EditUserForm() {

	}

	// Accessors
	public boolean isEnabled() {

		return enabled;
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	public DualListModel<GroupVO> getUserGroups() {

		return userGroups;
	}

	public void setUserGroups(DualListModel<GroupVO> userGroups) {

		this.userGroups = userGroups;
	}

	public List<GroupVO> getLDAPGroups() {

		return ldapGroups;
	}

	public DualListModel<RoleVO> getUserRoles() {

		return userRoles;
	}

	public void setUserRoles(DualListModel<RoleVO> userRoles) {

		this.userRoles = userRoles;
	}

	public boolean isAdmin() {

		return admin;
	}

	public boolean isCurrentUser() {

		return currentUser;
	}
	
	public void setPasswordStored(boolean bl) {
		passwordStored = bl;
	}
	
	public boolean isPasswordStored() {
		return passwordStored;
	}

	/**
	 * Must run before the page is shown or saved, because it creates every pick-list model and the
	 * ldapGroups list that updateUser reads.
	 */
	public void setUserVO(UserVO vo) {

		this.id = vo.getId();
		this.name = vo.getName();
		this.description = vo.getDescription();
		
		String pwd = vo.getPassword();
		if(!StringUtilities.isEmpty(pwd))
			passwordStored = true;
		
		this.email = vo.getEmail();
		this.officePhone = vo.getPhone();
		// Only the country name is carried over, on an otherwise empty country code object. When
		// the name is empty, selectedCountry keeps whatever value it already had.
		if (StringUtilities.isNotEmpty(vo.getSmsCountryName())) {
			selectedCountry = CountryCodeVO.getEmptyCountryCodeVO();
			selectedCountry.setCountryName(vo.getSmsCountryName());
		}
		this.selectedMobilePhone = vo.getMobilePhone();
		this.enabled = vo.isEnabled();
		this.homeDirectory = vo.getHomeDirectory();
		this.filePermissions = vo.getFilePermissions();
		// A directory that HomeDirectory.isOther accepts is moved into homeDirectoryPath, and the
		// selector shows OTHER instead. updateUser reverses this before saving.
		if (HomeDirectory.isOther(this.homeDirectory)) {
			this.homeDirectoryPath = this.homeDirectory;
			this.homeDirectory = HomeDirectory.OTHER;
		}

		this.restrictedToHomeDir = vo.isRestrictedToHomeDir();

		// Setup available roles
		List roles = vo.getRoles();
		List list = this.loadAvailableRoles();
		Object obj = null;
		Iterator it = null;
		// Every role the user already holds is removed from the full role list, matched by id. For
		// example, available ids 1, 2, 3 with assigned role 2 gives source 1, 3 and target 2.
		for (RoleVO role : (List<RoleVO>) roles) {
			it = list.iterator();
			while (it.hasNext()) {
				obj = it.next();
				if (((RoleVO) obj).getId() == role.getId()) {
					it.remove();
				}
			}
		}
		this.userRoles = new DualListModel(list, roles);

		// Collect LDAP managed groups
		this.loadLDAPGroups(vo.getGroups());
		// Setup available groups
		List groups = vo.getGroups();
		this.removeSystemGroups(groups);
		// The target side loses every group whose login method ID is above 0. Such groups reach
		// the VO again through ldapGroups when the user is saved.
		this.removeLDAPGroups(groups);
		list = this.loadAvailableGroups();
		for (GroupVO group : (List<GroupVO>) groups) {
			it = list.iterator();
			while (it.hasNext()) {
				obj = it.next();
				if (((GroupVO) obj).getId() == group.getId()) {
					it.remove();
				}
			}
		}
		this.userGroups = new DualListModel(list, groups);

		// Setup Domains
		List domains = vo.getDomains();
		// Available domains are sorted by name with DomainNameComparator. The assigned side keeps
		// the order that came with the VO.
		List availableDomains = DomainAPI.getDomains();
		availableDomains.sort(new DomainNameComparator());
		for (DomainVO domain : (List<DomainVO>) domains) {
			it = availableDomains.iterator();
			while (it.hasNext()) {
				obj = it.next();
				if (((DomainVO) obj).getId() == domain.getId()) {
					it.remove();
				}
			}
		}
		this.userDomains = new DualListModel(availableDomains, domains);

		this.admin = vo.isAdmin();
		this.currentUser = vo.getId() == AdminClientUIUtilities.getCurrentUserId();
		
		this.loginMethod = vo.getLoginMethod();
		// A stored login method of 0 marks the default one. updateUser writes 0 back whenever
		// useDefaultLoginMethod is set.
		if (this.loginMethod == 0) {
			this.useDefaultLoginMethod = true;
		}
		
		this.twoFactorAuthType = vo.getTwoFactorAuthType();
		this.adminUserAuthType = vo.getAuthType().getCode();
		this.fingerprint = vo.getFingerprint();
		this.selectedCertificateValidationChecks = 
				UserSANDNValidationType.decode(vo.getUserSanDnValidationCode());
		this.authenticationAlias = vo.getAuthenticationAlias();
		
		// Runs after every field is loaded, so the inherited handler sees the final loginMethod
		// and auth settings.
		this.loginMethodChanged();
	}

	/**
	 * Returns null after queuing an error to stay on the page, or returns a navigation outcome
	 * after a successful update. A valid OTHER path has already replaced homeDirectory before the
	 * later checks, so it stays replaced even if one of them fails.
	 */
	public String updateUser() {

		if (HomeDirectory.OTHER.equalsIgnoreCase(homeDirectory)) {
			if (StringUtilities.isEmpty(this.homeDirectoryPath)) {
				UIUtilities.addError(this.getBundleString("error.homeDirectoryRequired"));
				return null;
			} else if (ResourcePathUtilities
					.validateFilePath("homeDirectoryPath", homeDirectoryPath) == false) {
				Locale locale = AdminClientUIUtilities.getCurrentLanguage();
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", locale),
						homeDirectoryPath));
				return null;
			} else {
				// The entered path replaces the OTHER marker, so the VO stores the actual
				// directory.
				this.homeDirectory = this.homeDirectoryPath;
			}
		}

		// Create new user VO
		UserVO vo = new UserVO();
		vo.setId(id);
		vo.setName(this.name);
		vo.setDescription(((description.length() < 1) ? null : description));
		
		// Password auth clears the fingerprint. Any other type keeps the fingerprint and encodes
		// the selected certificate checks into one validation code.
		AdminUserAuthType authType = AdminUserAuthType.parse(this.adminUserAuthType);
		vo.setAuthType(authType);
		if (authType == AdminUserAuthType.PASSWORD) {
			vo.setFingerprint(null);
		}
		else {
			vo.setFingerprint(this.fingerprint);
			vo.setUserSanDnValidationCode(UserSANDNValidationType.encode(this.selectedCertificateValidationChecks));
		}
		
		// Get password details
		String passwordHash = null;
		PasswordHashAlgorithm hashAlgorithm = null;
		// Certificate auth stores no password and marks the algorithm as NOT_SPECIFIED. Internal
		// login with no stored password validates both entries and hashes password1 with the
		// system algorithm and provider. In every other case the VO's password fields are left
		// unset.
		if (authType == AdminUserAuthType.CERTIFICATE) {
			vo.setPassword(passwordHash);
			vo.setPasswordHashAlgorithm(PasswordHashAlgorithm.NOT_SPECIFIED);
		} else if (this.internalLoginMethod) {
			// Only validate and set a password when none is stored yet
			if (passwordStored == false) {
				try {
					UserValidationUtils.validatePassword(password1,password2,
							AdminClientUIUtilities.getCurrentLanguage());
				} catch (Exception e) {
					UIUtilities.addError(e.getMessage());
					return null;
				}
				
				hashAlgorithm = SystemInfo.getPasswordHashAlgorithm();				
				passwordHash = PasswordHashFactory.getPasswordHash(hashAlgorithm,
						SystemInfo.getProviderName()).hash(this.password1);
				vo.setPassword(passwordHash);
				vo.setPasswordHashAlgorithm(hashAlgorithm);
			}
		}

		if (useDefaultLoginMethod)
			vo.setLoginMethod(0);
		else
			vo.setLoginMethod(this.loginMethod);
		
		// The comparison ignores case, so a user named admin with the alias ADMIN is rejected.
		if (name.equalsIgnoreCase(authenticationAlias)) {
			UIUtilities.addError(getBundleString("error.matchingAuthenticationAlias"));
			return null;
		}				
		vo.setTwoFactorAuthType(twoFactorAuthType);
		vo.setEmail((email.length() < 1) ? null : email);
		vo.setPhone((officePhone.length() < 1) ? null : officePhone);
		vo.setSmsCountryName(selectedCountry.getCountryName());
		vo.setMobilePhone(selectedMobilePhone);
		vo.setEnabled(enabled);
		vo.setRestrictedToHomeDir(this.restrictedToHomeDir);
		vo.setHomeDirectory(this.homeDirectory);
		vo.setFilePermissions(this.filePermissions);
		vo.setModifiedBy(AdminClientUIUtilities.getCurrentUser());

		vo.setRoles(this.userRoles.getTarget());
		// The groups sent are ldapGroups first, then the groups picked on the target side, so
		// groups kept out of the picker are preserved.
		List list = new ArrayList(20);
		list.addAll(ldapGroups);
		list.addAll((List) this.userGroups.getTarget());
		vo.setGroups(list);
		vo.setDomains(this.userDomains.getTarget());
		vo.setAuthenticationAlias(authenticationAlias);
		
		// On success, the session's categoryTree attribute is dropped. A non-empty navigateTo
		// leads to its return path. Otherwise flash messages are kept so they show after
		// navigating to listUsers.
		if (AdminClientUserActions.updateUser(vo).isSuccessful()) {
			// remove the 'categoryTree' attribute if it exists
			UIUtilities.getSession().removeAttribute("categoryTree");
			if (!StringUtilities.isEmpty(this.navigateTo))
				return SaveHandlerUtilities.getReturnPath(this.navigateTo);
			else {
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				return "listUsers";
			}
		} else {
			return null;
		}
	}

	/**
	 * Executes updateUser and redirects to edit user to show response message.
	 */
	@Override
	public String saveRedirect() {
		// Success means updateUser returned any non-null outcome. That outcome is discarded,
		// because this method always returns editUser.
		boolean saved = updateUser() != null;
		if (saved) {
			// copy FacesMessage to session so that it will be available
			// in the subsequent request used to redirect to the same page.
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			// if not saved we don't need to redirect to the same page 
			// and can show the FacesMessage right away
			UIUtilities.update("EditUserForm");
		}
		// add a parameter to DIV controled by oncomplete event on update button 
		// so that it will refresh the content of the DIV only if there are 
		// FacesMessages to display 
		UIUtilities.addCallbackParam("continueNav", saved);
		return "editUser";
	}

	/**
	 * Fetches all groups through UserAPI with both flags false. No data yields an empty list. A
	 * DAO failure is logged and reported on the page, but also yields an empty list, so the picker
	 * still renders.
	 */
	private List<GroupVO> loadAvailableGroups() {

		List<GroupVO> list = null;

		try {
			list = UserAPI.getGroups(AdminClientUIUtilities.getAdminUserSession(), false, false);
		} catch (NoDataFoundException e) {
			list = new ArrayList<GroupVO>();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			list = new ArrayList<GroupVO>();
		}
		return list;
	}

	/**
	 * Replaces ldapGroups with every group whose login method ID is not -1.
	 */
	private void loadLDAPGroups(List<GroupVO> groups) {

		ldapGroups = new ArrayList<GroupVO>(20);

		for (GroupVO vo : groups) {

			if (vo.getLoginMethodID() != -1) {
				ldapGroups.add(vo);
			}
		}
	}

	/**
	 * Removes, in place, every group whose login method ID is greater than 0.
	 */
	private void removeLDAPGroups(List<GroupVO> groups) {

		Iterator<GroupVO> it = groups.iterator();
		while (it.hasNext()) {
			GroupVO vo = it.next();
			if (vo.getLoginMethodID() > 0) {
				it.remove();
			}
		}
	}

	/**
	 * Returns the same list as getLDAPGroups.
	 */
	public List<GroupVO> getLDAPManagedGroups() {

		return ldapGroups;
	}

	/**
	 * Uses the same fallbacks as loadAvailableGroups: no data or a DAO failure gives an empty role
	 * list.
	 */
	private List<RoleVO> loadAvailableRoles() {

		List<RoleVO> list = null;
		try {
			list = UserAPI.getRoles(AdminClientUIUtilities.getAdminUserSession());
		} catch (NoDataFoundException e) {
			list = new ArrayList<RoleVO>();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			list = new ArrayList<RoleVO>();
		}
		return list;
	}

	public DualListModel<DomainVO> getUserDomains() {

		return userDomains;
	}

	public void setUserDomains(DualListModel<DomainVO> userDomains) {

		this.userDomains = userDomains;
	}

	/**
	 * Reads the EditUser bundle for the admin's current language. A missing key throws
	 * MissingResourceException.
	 */
	private String getBundleString(String key) {

		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.users.EditUser",
				AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
	
	public boolean isHS1User() {
		// Reads loginMethod as loaded by setUserVO or as later changed on the form.
		return HS1API.isHS1Mode() && loginMethod == 102;
	}
}

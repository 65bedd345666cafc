/*
 * Read-only view of one user. setUserVO copies a UserVO into the inherited UserForm fields plus
 * audit, role, group and domain data, formats timestamps with the DPASettings timestamp format and
 * resolves the login method's display name. The getters then serve page-ready values: the numeric
 * file permission becomes a localized label, and the mobile number gets the country code, looked
 * up by country name, as a prefix. saveRedirect returns null.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewUserForm extends UserForm {

	private static final long serialVersionUID = -3354083680002467482L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ViewUserForm.class);
	
	// view from user
	private boolean enabled = false;
	/**
	 * Stays null when the stored last-login timestamp is null, because setUserVO formats it only
	 * when present.
	 */
	private String lastLoginDate = null;
	private String createdBy = null;
	private String createdOn = null;
	private String modifiedBy = null;
	private String modifiedOn = null;
	
	// view from user
	private List<RoleVO> userRoles = null;
	private List<GroupVO> userGroups = null;
	private List<RoleVO> consolidatedRoles = null;
	
	// view from user
	private List<DomainVO> userDomains = null;
	/**
	 * Filled by DomainAPI in setUserVO, separately from userDomains, which comes from the UserVO;
	 * left unchanged if that lookup fails.
	 */
	private List<DomainVO> consolidatedDomains = null;

	// view from user
	private String loginMethodName = null;
	
	private int loginMethodId = 0;

	// view from user
	private boolean isDefaultLoginMethod = false;
	

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the consolidatedRoles
	 */
	public List<RoleVO> getConsolidatedRoles() {
		return this.consolidatedRoles;
	}

	/**
	 * @param consolidatedRoles
	 *            the consolidatedRoles to set
	 */
	public void setConsolidatedRoles(List<RoleVO> consolidatedRoles) {
		this.consolidatedRoles = consolidatedRoles;
	}

	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy
	 *            the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the createdOn
	 */
	public String getCreatedOn() {
		return createdOn;
	}

	/**
	 * @param createdOn
	 *            the createdOn to set
	 */
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * @return the lastLoginDate
	 */
	public String getLastLoginDate() {
		return lastLoginDate;
	}

	/**
	 * @param lastLoginDate
	 *            the lastLoginDate to set
	 */
	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	/**
	 * @return the modifiedBy
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * @param modifiedBy
	 *            the modifiedBy to set
	 */
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * @return the modifiedOn
	 */
	public String getModifiedOn() {
		return modifiedOn;
	}

	/**
	 * @param modifiedOn
	 *            the modifiedOn to set
	 */
	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	@Override
	public String getFilePermissions() {

		String rb = null;
		// Replaces the numeric string from UserForm with a localized label: 3 gives
		// label.readWrite, and any other value, such as 1, gives label.readOnly.
		if (this.filePermissions == 3)
			rb = getBundleString("label.readWrite");
		else
			rb = getBundleString("label.readOnly");

		return rb;
	}

	/**
	 * @return the userGroups
	 */
	public List<GroupVO> getUserGroups() {
		return this.userGroups;
	}

	/**
	 * @param userGroups
	 *            the userGroups to set
	 */
	public void setUserGroups(List<GroupVO> userGroups) {
		this.userGroups = userGroups;
	}

	/**
	 * @return the userRoles
	 */
	public List<RoleVO> getUserRoles() {
		return this.userRoles;
	}

	/**
	 * @param userRoles
	 *            the userRoles to set
	 */
	public void setUserRoles(List<RoleVO> userRoles) {
		this.userRoles = userRoles;
	}

	public void setUserVO(UserVO vo) {

		// Fields are assigned directly rather than through the UserForm setters, so nothing is
		// trimmed and loginMethodChanged is not triggered, leaving internalLoginMethod as it was.
		this.id = vo.getId();
		this.name = vo.getName();
		this.description = vo.getDescription();
		this.email = vo.getEmail();
		this.officePhone = vo.getPhone();

		// Only the country name is stored, on an empty CountryCodeVO, and getFormattedMobilePhone
		// and UserForm.loadCountryCodes later resolve the full entry by that name. A blank name
		// leaves any earlier selection in place.
		if (StringUtilities.isNotEmpty(vo.getSmsCountryName())) {
			this.selectedCountry = CountryCodeVO.getEmptyCountryCodeVO();
			this.selectedCountry.setCountryName(vo.getSmsCountryName());
		}
		
		this.selectedMobilePhone = vo.getMobilePhone();

		this.enabled = vo.isEnabled();
		this.restrictedToHomeDir = vo.isRestrictedToHomeDir();
		this.homeDirectory = vo.getHomeDirectory();
		this.filePermissions = vo.getFilePermissions();
		
		Timestamp date = vo.getLastLoginDate();
		if (date != null)
			this.lastLoginDate = DPASettings.getCurrentSettings().getTimestampFormat().format(date);

		this.createdBy = vo.getCreatedBy();
		// Created and modified timestamps are formatted unconditionally, so the UserVO must carry
		// both.
		this.createdOn = DPASettings.getCurrentSettings().getTimestampFormat().format(vo.getCreatedOn());
		this.modifiedBy = vo.getModifiedBy();
		this.modifiedOn = DPASettings.getCurrentSettings().getTimestampFormat().format(vo.getModifiedOn());

		this.userRoles = vo.getRoles();
		this.userGroups = vo.getGroups();
		
		this.userDomains = vo.getDomains();
		this.loginMethod = vo.getLoginMethod();
		this.twoFactorAuthType = vo.getTwoFactorAuthType();
		// A stored login method of 0 marks the user as using the admin default, and the name shown
		// then comes from the current default id in LoginSettings.
		this.isDefaultLoginMethod = vo.getLoginMethod() == 0;
		this.adminUserAuthType = vo.getAuthType().getCode();
		this.fingerprint = vo.getFingerprint();
		this.selectedCertificateValidationChecks = UserSANDNValidationType.decode(vo.getUserSanDnValidationCode());

		// Both lookups share one handler: if the domain lookup fails, the login method name is not
		// fetched either, and the page gets a localized unexpected-error message filled with the
		// exception text.
		try {

			this.consolidatedDomains = DomainAPI.getConsolidatedDomainsForUser(vo.getId());
			
			if (!this.isDefaultLoginMethod) {
				LoginMethodVO loginMethodDetail = LoginMethodAPI.getDetails(vo.getLoginMethod());
				this.loginMethodName = loginMethodDetail.getName();
			} else {
				int defaultMethodId = LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();
				LoginMethodVO loginMethodDetail = LoginMethodAPI.getDetails(defaultMethodId);
				this.loginMethodName = loginMethodDetail.getName();
			}

		} catch (DAOException e) {

			UIUtilities.addError(MessageFormat.format(CommonAdminMessages.getUIString("error.unexpected", AdminClientUIUtilities.getCurrentLanguage()), e.getMessage()));
			 
			LOGGER.error(e.getMessage(), e);
		}
		
		// Assigned after the try block so the alias is set even when the lookups fail; it is not
		// trimmed here.
		this.authenticationAlias = vo.getAuthenticationAlias();
	}

	/**
	 * @return the userDomains
	 */
	public List<DomainVO> getUserDomains() {
		return userDomains;
	}

	/**
	 * @return the consolidatedDomains
	 */
	public List<DomainVO> getConsolidatedDomains() {
		return consolidatedDomains;
	}

	/**
	 * @return the loginMethodName
	 */
	public String getLoginMethodName() {
		return loginMethodName;
	}
	
	/**
	 * @return the loginMethodId
	 */
	public int getLoginMethodId() {
		return loginMethodId;
	}

	/**
	 * @return the isDefaultLoginMethod
	 */
	public boolean isDefaultLoginMethod() {
		return isDefaultLoginMethod;
	}
	
	public String getFormattedMobilePhone() {
		
		// With a country, its code is fetched by name and joined with a space, giving "<formatted
		// code> <number>"; if that lookup fails, the prefix stays empty and only the number is
		// returned. Without a country, the bare number is returned.
		if (selectedCountry != null) {
			String countryCode = "";
			try {
				CountryCodeVO cc = CountryCodeAPI.getCountryCode(selectedCountry.getCountryName());
				countryCode = cc.getFormattedCountryCode() + " ";
			} catch (DAOException e) {
				LOGGER.error(getBundleString("error.retrieveCountryCode"), e);
			}
			
			return countryCode + selectedMobilePhone;
		} else {
			return selectedMobilePhone;
		}		
	}

	private String getBundleString(String key) {
		// Loads the ViewUser bundle for the current admin language on each call; a missing key
		// raises MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.ViewUser", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	@Override
	public String saveRedirect() {
		// Returns no navigation outcome, since this form saves nothing.
		return null;
	}
}

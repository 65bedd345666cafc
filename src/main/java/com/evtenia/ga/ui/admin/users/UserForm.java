/*
 * Abstract JSF backing bean shared by the admin user forms: it holds the user's editable fields
 * bound to the page. It lazily builds and caches the select lists for login methods, SMS country
 * codes and certificate validation checks. It also derives render flags from the chosen
 * authentication type and home directory. Setting loginMethod through setLoginMethod recomputes
 * internalLoginMethod via loginMethodChanged. With useDefaultLoginMethod on, each getLoginMethod
 * call first replaces the value with the configured admin default. The selected country is
 * reconciled with the loaded country list when getCountries first runs. The SaveHandler hooks keep
 * a changes-made flag, and subclasses such as ViewUserForm supply saveRedirect.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.data.db.user.GroupDAOImpl;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UserForm implements Serializable, SaveHandler {

	private static final long serialVersionUID = -1949850639822444153L;
	
	private	static Logger LOGGER = LoggerFactory.getLogger(UserForm.class);

	protected int id = 0;
	protected String name = null;
	protected String description = null;
	protected String email = null;
	protected boolean  restrictedToHomeDir = true;
	protected String homeDirectoryPath = null;
	protected String homeDirectory = null;
	/**
	 * Kept as an int but exchanged with the page as a string by getFilePermissions and
	 * setFilePermissions; ViewUserForm shows 3 as read-write and any other value as read-only.
	 */
	protected int filePermissions = 3;
	/**
	 * Zero stands for the admin default login method: loginMethodChanged and ViewUserForm both
	 * resolve 0 through LoginSettings to the configured default id.
	 */
	protected int loginMethod = 0;
	protected String password1 = null;
	protected String password2 = null;
	protected boolean useDefaultLoginMethod = false;
	
	//view from user
	protected  List<SelectItem> loginMethods = null;
	
	//view from user
	protected boolean internalLoginMethod = false;
	
	protected String twoFactorAuthType = null;

	// navigation
	protected String navigateTo = null;
	
	/**
	 * Set by changesMade() and read through isChangesMade(); nothing in this class clears it, so
	 * once true it stays true for this form instance.
	 */
	protected boolean changesMade = false;
		
	protected String officePhone = null;

	/**
	 * Built once by getCountries; its first entry is the empty country placeholder, unless loading
	 * failed, in which case the list is empty.
	 */
	private List<SelectItem> countries = null;
	protected CountryCodeVO selectedCountry = null;
	protected String selectedMobilePhone = null;
	
	protected String adminUserAuthType = null;
	protected String fingerprint = null;
	protected List<SelectItem> certificateValidationCheckOptions = null;
	protected Set<UserSANDNValidationType> selectedCertificateValidationChecks = null;
	
	protected String authenticationAlias = null;

	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		// Trims the input, so a null description throws NullPointerException; the same holds for
		// setEmail, setName and setAuthenticationAlias.
		this.description = description.trim();
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email.trim();
	}

	/**
	 * @return the officePhone
	 */
	public String getOfficePhone() {
		return officePhone;
	}

	/**
	 * @param officePhone the officePhone to set
	 */
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	
	/**
	 * @param restrictedToHomeDir the restrictedToHomeDir to set
	 */
	public void setRestrictedToHomeDir(boolean restrictedToHomeDir) {
		this.restrictedToHomeDir = restrictedToHomeDir;
	}

	/**
	 * @return the restrictedToHomeDir
	 */
	public boolean isRestrictedToHomeDir() {
		return restrictedToHomeDir;
	}
	
	/**
	 * @param homeDirectory the homeDirectory to set
	 */
	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	/**
	 * @return the homeDirectory
	 */
	public String getHomeDirectory() {
		return homeDirectory;
	}

	/**
	 * @param homeDirectoryPath the homeDirectoryPath to set
	 */
	public void setHomeDirectoryPath(String homeDirectoryPath) {
		this.homeDirectoryPath = homeDirectoryPath;
	}

	/**
	 * @return the homeDirectoryPath
	 */
	public String getHomeDirectoryPath() {
		return homeDirectoryPath;
	}
	
	/**
	 * @return true if the home directory path field should be displayed
	 */
	public boolean isHomeDirectoryPathRendered() {
		// Null or any value other than HomeDirectory.OTHER (ignoring case) hides the custom path
		// field.
		return HomeDirectory.OTHER.equalsIgnoreCase(homeDirectory);
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name.trim();
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the filePermissions
	 */
	public String getFilePermissions() {
		return String.valueOf(this.filePermissions);
	}

	/**
	 * @param filePermissions
	 *            the filePermissions to set
	 */
	public void setFilePermissions(String filePermissions) {
		// Parses the page's string back to an int, and a non-numeric value throws
		// NumberFormatException; for example "3" stores 3, and getFilePermissions returns "3"
		// again.
		this.filePermissions = Integer.parseInt(filePermissions);
	}

	/**
	 * @return the loginMethod
	 */
	public int getLoginMethod() {
		// When the default flag is on, every read overwrites loginMethod with the configured
		// default id. Through setLoginMethod it also recomputes internalLoginMethod with a lookup,
		// so the page sees the current default.
		if(useDefaultLoginMethod) {
			int defaultMethodId = LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();
			setLoginMethod(defaultMethodId);
		}
		return loginMethod;
	}

	/**
	 * @param loginMethod
	 *            the loginMethod to set
	 */
	public void setLoginMethod(int loginMethod) {
		this.loginMethod = loginMethod;

		// Keeps internalLoginMethod in step with each assignment; code that writes the field
		// directly, as ViewUserForm.setUserVO does, skips this recomputation.
		loginMethodChanged();
	}
	
	/**
	 * @return the twoFactorAuthType
	 */
	public String getTwoFactorAuthType() {
		return twoFactorAuthType;
	}

	/**
	 * @param twoFactorAuthType the twoFactorAuthType to set
	 */
	public void setTwoFactorAuthType(String twoFactorAuthType) {
		this.twoFactorAuthType = twoFactorAuthType;
	}

	/**
	 * @return the password1
	 */
	public String getPassword1() {
		return password1;
	}

	/**
	 * @param password1 the password1 to set
	 */
	public void setPassword1(String password1) {
		this.password1 = password1;
	}

	/**
	 * @return the password2
	 */
	public String getPassword2() {
		return password2;
	}

	/**
	 * @param password2 the password2 to set
	 */
	public void setPassword2(String password2) {
		this.password2 = password2;
	}
	
	/**
	 * @return the useDefaultLoginMethod
	 */
	public boolean isUseDefaultLoginMethod() {
		return useDefaultLoginMethod;
	}

	/**
	 * @param useDefaultLoginMethod the useDefaultLoginMethod to set
	 */
	public void setUseDefaultLoginMethod(boolean useDefaultLoginMethod) {
		this.useDefaultLoginMethod = useDefaultLoginMethod;
	}
	
	/**
	 * @return the internalLoginMethod
	 */
	public boolean isInternalLoginMethod() {
		return internalLoginMethod;
	}

	/**
	 * @param internalLoginMethod the internalLoginMethod to set
	 */
	public void setInternalLoginMethod(boolean internalLoginMethod) {
		this.internalLoginMethod = internalLoginMethod;
	}

	public synchronized List<SelectItem> getLoginMethods() {
		
		// Built lazily on first access; if loading fails with DAOException the list stays null, so
		// this call returns null and the next call tries again.
		if (this.loginMethods == null)
			loadLoginMethods();
		
		return this.loginMethods;
	}
	
	
	private synchronized void loadLoginMethods() {
		try {
			List<LoginMethodVO> methods = LoginMethodAPI.getAdminUserLoginMethods();
			this.loginMethods = new ArrayList<SelectItem>(methods.size());
			
			for (LoginMethodVO item : methods) {
				int methodId = item.getMethodId();
				// Item values are boxed Integer ids so they bind to the int loginMethod property;
				// labels are the method names.
				SelectItem mm = new SelectItem(Integer.valueOf(methodId), item.getName());
				this.loginMethods.add(mm);
			}
			
			// final sort
			SelectItemComparator comparator = new SelectItemComparator();
			// Sorted with SelectItemComparator after building, so the order returned by
			// LoginMethodAPI does not reach the page.
			Collections.sort(this.loginMethods, comparator);
			
		} catch (NoDataFoundException e) {
			
			// No configured methods yields an empty, non-null list, which is cached and not
			// reloaded.
			this.loginMethods = new ArrayList<SelectItem>(0);
			
		} catch (DAOException e) {
			
			// The error is shown to the user and logged, and loginMethods is left null.
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Recomputes internalLoginMethod from the current loginMethod: 0 is first replaced by the
	 * admin default id, then the method's details are looked up. Only LoginMethodType.INTERNAL
	 * sets the flag to true; on DAOException the flag keeps its previous value and only a log
	 * entry is written.
	 */
	public void loginMethodChanged() {
		int method = this.loginMethod;

		if (method == 0) { 
			method = LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();
		}

		try {

			// now check if the login method is the internal login method
			LoginMethodVO vo = LoginMethodAPI.getDetails(method);

			if (vo.getType() == LoginMethodType.INTERNAL)
				this.internalLoginMethod = true;
			else
				this.internalLoginMethod = false;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Removes entries in place through the iterator, which avoids ConcurrentModificationException.
	 * The caller's list is modified, and groups with other ids keep their order.
	 */
	protected void removeSystemGroups(List<GroupVO> groups) {
		
		Iterator<GroupVO> iter = groups.iterator();
		while(iter.hasNext()) {
				
			GroupVO group = iter.next();
			// 101 is the id of the system group
			if (group.getId() == GroupDAOImpl.ALL_ADMIN_USER_ID)
				iter.remove();
		}
	}

	/**
	 * @return the countries
	 */
	public List<SelectItem> getCountries() {
		// Built once; loadCountryCodes may replace or clear selectedCountry as a side effect, so
		// the first read of this list can change the selection.
		if (this.countries == null) {
			List<CountryCodeVO> ccs = loadCountryCodes();
			
			this.countries = new ArrayList<>(ccs.size());
			for (CountryCodeVO item : ccs) {
				// The CountryCodeVO itself is the item value, labelled with its formatted code.
				SelectItem cc = new SelectItem(item, item.getFormattedCountryCode());
				this.countries.add(cc);
			}
		}
		
		return this.countries;
	}

	/**
	 * @return the selectedCountry
	 */
	public CountryCodeVO getSelectedCountry() {

		return selectedCountry;
	}

	/**
	 * @param selectedCountry
	 *            the selectedCountry to set
	 */
	public void setSelectedCountry(CountryCodeVO selectedCountry) {
		this.selectedCountry = selectedCountry;
	}

	/**
	 * @return the selectedMobilePhone
	 */
	public String getSelectedMobilePhone() {
		return selectedMobilePhone;
	}

	/**
	 * @param selectedMobilePhone
	 *            the selectedMobilePhone to set
	 */
	public void setSelectedMobilePhone(String selectedMobilePhone) {
		
		this.selectedMobilePhone = selectedMobilePhone;
	}
	
	/**
	 * Fired by an Ajax event when the country changes; it clears the number so a value typed for
	 * the previous country does not carry over.
	 */
	public void countrySelected(AjaxBehaviorEvent event) {
		this.selectedMobilePhone = null;
	}
	
	public boolean isMobilePhoneCountrySelected() {
		
		boolean rc = false;
		// True only when a country is selected and it has a non-empty mask; a null country or a
		// blank mask gives false.
		if (this.selectedCountry != null && StringUtilities.isNotEmpty(selectedCountry.getMask()))
			rc = true;
		
		return rc;
	}

	private List<CountryCodeVO> loadCountryCodes() {

		List<CountryCodeVO> ccs = new ArrayList<CountryCodeVO>();
		
		try {
			ccs = CountryCodeAPI.getCountryCodes();			
			CountryCodeVO empty = CountryCodeVO.getEmptyCountryCodeVO();
			// Index 0 holds the empty placeholder so the selector can show no country.
			ccs.add(0, empty);
			
			boolean found = false;

			// An existing selection is matched by country name and rebound to the list's own
			// instance, so the selected value is one of the select items. For example, a
			// ViewUserForm placeholder carrying only a name becomes the full entry with that name,
			// and with no entry of that name the selection is cleared. In both cases the method
			// returns here and the default country is not applied.
			if (this.selectedCountry != null) {

				for (CountryCodeVO cc : ccs) {

					if (cc.getCountryName().equals(selectedCountry.getCountryName())) {
						
						selectedCountry = cc;
						found = true;
						break;
					}
				}

				if (!found)
					selectedCountry = null;
				
				return ccs;
			}
			
			// With no selection and no stored mobile number, the SMS default country from
			// DPASettings is preselected; if no entry has that name, selectedCountry stays null.
			if (StringUtilities.isEmpty(this.selectedMobilePhone)) {
				
				String defaultCountry = DPASettings.getCurrentSettings().getSmsDefaultCountry();

				for (CountryCodeVO cc : ccs) {
					if (cc.getCountryName().equals(defaultCountry)) {
						selectedCountry = cc;
						break;
					}
				}
			}
		
		} catch (DAOException e) {
			
			// On failure ccs is still the empty list created above, so the countries list ends up
			// empty, with no placeholder.
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		}
		
		return ccs;
	}
	
	public String getAdminUserAuthType() {
		return this.adminUserAuthType;
	}

	public void setAdminUserAuthType(String adminUserAuthType) {
		this.adminUserAuthType = adminUserAuthType;
	}

	/**
	 * @return the fingerprint
	 */
	public String getFingerprint() {
		return this.fingerprint;
	}

	/**
	 * @param fingerprint the fingerprint to set
	 */
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
	/**
	 * @return true if certificate field should be displayed
	 */
	public boolean isFingerprintRendered() {
		
		// For example, CERTIFICATE shows the fingerprint and hides the passwords, EITHER shows
		// both, and a null or other code shows only the passwords.
		if (AdminUserAuthType.CERTIFICATE.getCode().equalsIgnoreCase(this.adminUserAuthType) ||
			AdminUserAuthType.EITHER.getCode().equalsIgnoreCase(this.adminUserAuthType))
			return true;
		else 
			return false;
	}
	
	/**
	 * @return true if password fields should be displayed, false if not
	 */
	public boolean isPasswordFieldsRendered() {
		
		// Hidden only for the CERTIFICATE code; a null adminUserAuthType compares false and so
		// shows the password fields.
		if (!AdminUserAuthType.CERTIFICATE.getCode().equalsIgnoreCase(this.adminUserAuthType))
			return true;
		else 
			return false;
	}
	
	public List<SelectItem> getCertificateValidationCheckOptions(){
		// Rebuilt whenever the list is null or empty. Labels are looked up once in the current
		// language, so a later language change keeps the cached labels.
		if (CollectionsUtilities.isEmpty(certificateValidationCheckOptions)) {
			this.certificateValidationCheckOptions = new ArrayList<SelectItem>();
			
			UserSANDNValidationType username = UserSANDNValidationType.ADMIN_USERNAME;
			UserSANDNValidationType email = UserSANDNValidationType.ADMIN_EMAIL;
			this.certificateValidationCheckOptions.add(new SelectItem(username, CommonAdminMessages.getUIString(username.getLabel(), AdminClientUIUtilities.getCurrentLanguage())));
			this.certificateValidationCheckOptions.add(new SelectItem(email, CommonAdminMessages.getUIString(email.getLabel(), AdminClientUIUtilities.getCurrentLanguage())));
		}
			
		return this.certificateValidationCheckOptions;
	}

	/**
	 * @param selectedCertificateValidationChecks the selectedCertificateValidationChecks to set
	 */
	public void setSelectedCertificateValidationChecks(Set<UserSANDNValidationType> selectedCertificateValidationChecks) {
		this.selectedCertificateValidationChecks = selectedCertificateValidationChecks;
	}

	public Set<UserSANDNValidationType> getSelectedCertificateValidationChecks(){
		return this.selectedCertificateValidationChecks;
	}
	
	/**
	 * @return the authenticationAlias
	 */
	public String getAuthenticationAlias() {
		return authenticationAlias;
	}

	/**
	 * @param authenticationAlias the authenticationAlias to set
	 */
	public void setAuthenticationAlias(String authenticationAlias) {
		this.authenticationAlias = authenticationAlias.trim();
	}

	/**
	 * @return the changesMade
	 */
	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade()  {
		this.changesMade = true;
	}
	
	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}
	
	@Override
	public String getNavigateTo() {
		return null;
	}

}

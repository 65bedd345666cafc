/*
 * Builds a list of labelled differences between two admin user records. compare walks the users'
 * fields in a fixed order and turns each one into a comparable value: a string, a boolean, or a
 * comma-separated list of names or localized labels. It passes each pair to the inherited
 * checkField under a bundle key, always with user1's value first, and then returns the inherited
 * compareResults. The private helpers turn codes and enum values into text from this class's
 * resource bundle. resetCredintials, passwordChange and removeTOTPSecret skip comparing and return
 * a fresh one-entry list for an event that has no before and after values.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

public class AdminUserComparator extends GenericComparator
{
	/**
	 * Both users stay null with the no-argument constructor, so compare needs the two-argument
	 * one; compare dereferences both users directly.
	 */
	private UserVO user1 = null;
        
        private UserVO user2 = null;

        public AdminUserComparator() {
            
        }
        
	public AdminUserComparator(UserVO user1, UserVO user2) 
        {
		this.user1 = user1;
		this.user2 = user2;
	}
	
	@Override
	public List<DifferenceResult> compare() throws DAOException,EncodingException {
		
                checkField("label.username", user1.getName(), user2.getName());
		
		checkField("label.description", user1.getDescription(), user2.getDescription());
		
		checkField("label.email", user1.getEmail(), user2.getEmail());
		
		// A login method of 0 is treated as the default login and any other value as a specific
		// method, so each flag starts true and is cleared for a non-zero value.
		boolean dflt1 = true;
		
		boolean dflt2 = true;
		
		if (user1.getLoginMethod()!=0)
		
			dflt1 = false;
		
		if (user2.getLoginMethod()!=0)
			
			dflt2 = false;
	
		checkField("label.defaultLogin", dflt1, dflt2);
		
		// Method names are compared only when user1 has a non-default method; if only user2 has
		// one, the change shows through label.defaultLogin alone. When user2 is on the default,
		// its side stays the empty string, so user1's method name is compared against empty.
		if (!dflt1)
		{
			String lm1 = LoginMethodAPI.getDetails(user1.getLoginMethod()).getName();
					
			String lm2 = "";
			
			if (!dflt2)
				
				lm2 = LoginMethodAPI.getDetails(user2.getLoginMethod()).getName(); 
				
			checkField("label.loginMethod", lm1, lm2); 
		}
		
		checkField("label.twoFactor", this.getTwoFactorAuthTypeLabel(user1.getTwoFactorAuthType()),
                        this.getTwoFactorAuthTypeLabel(user2.getTwoFactorAuthType()));
                
		checkField("label.enabled", user1.isEnabled(), user2.isEnabled());
		
		// The fallback capacity of 1 for null roles is only an initial size, and the list stays
		// empty. Role names are gathered in iteration order and joined into one CSV string per
		// side, so the whole role set is reported as a single field.
		List<String> roles1 = new ArrayList<String>((user1.getRoles()!=null ? user1.getRoles().size() : 1));
		
		List<String> roles2 = new ArrayList<String>((user2.getRoles()!=null ? user2.getRoles().size() : 1));
				
		if (user1.getRoles()!=null)
		{
			Iterator<RoleVO> it = user1.getRoles().iterator();
		
			while(it.hasNext())
				
				roles1.add(it.next().getName());
		}
		
		if (user2.getRoles()!=null)
		{
			Iterator<RoleVO> it = user2.getRoles().iterator();
		
			while(it.hasNext())
				
				roles2.add(it.next().getName());
		}
		
		checkField("label.roles", CollectionsUtilities.listToCSV(roles1, true), CollectionsUtilities.listToCSV(roles2, true));
		
		List<String> grps1 = new ArrayList<String>((user1.getGroups()!=null ? user1.getGroups().size() : 1));
		
		List<String> grps2 = new ArrayList<String>((user2.getGroups()!=null ? user2.getGroups().size() : 1));
		
		if (user1.getGroups()!=null)
		{
			Iterator<GroupVO> it = user1.getGroups().iterator();
		
			while(it.hasNext())
			{
				GroupVO gg = it.next();
				
				// Groups with id 101 are left out of both lists, so membership in that group never
				// shows up as a difference.
				if (gg.getId()==101)
					continue;
				
				grps1.add(gg.getName());	
			}
		}
		
		if (user2.getGroups()!=null)
		{
			Iterator<GroupVO> it = user2.getGroups().iterator();
		
			while(it.hasNext())
			{
				GroupVO gg = it.next();
				
				if (gg.getId()==101)
					continue;
			
				grps2.add(gg.getName());
			}
		}
		
                checkField("label.groups", CollectionsUtilities.listToCSV(grps1, true), CollectionsUtilities.listToCSV(grps2, true));
		
		List<String> domains1 = new ArrayList<String>((user1.getDomains()!=null ? user1.getDomains().size() : 1));
                
                List<String> domains2 = new ArrayList<String>((user2.getDomains()!=null ? user2.getDomains().size() : 1));
                
                if (user1.getDomains()!=null) {
                    
                    Iterator<DomainVO> it = user1.getDomains().iterator();
                    
                    while(it.hasNext())
                        
                        domains1.add(it.next().getName());
                }
                
                if (user2.getDomains()!=null) {
                    
                    Iterator<DomainVO> it = user2.getDomains().iterator();
                    
                    while(it.hasNext())
                        
                        domains2.add(it.next().getName());
                }
                
                checkField("label.domains", CollectionsUtilities.listToCSV(domains1, true), CollectionsUtilities.listToCSV(domains2, true));
                
		// The home directory is compared as two fields: the kind of setting, and a path that is
		// non-empty only for the other setting.
		checkField("label.homedir", getHomeDirectorySettingString(user1.getHomeDirectory()),
				getHomeDirectorySettingString(user2.getHomeDirectory()));
		
		checkField("label.homedir.other", getHomeDirectoryPathString(user1.getHomeDirectory()),
				getHomeDirectoryPathString(user2.getHomeDirectory()));
		
		checkField("label.homedir.restrict", getBooleanString(user1.isRestrictedToHomeDir()),
				getBooleanString(user2.isRestrictedToHomeDir()));
		
		checkField("label.homedir.permission", getFilePermissionString(user1.getFilePermissions()),
				getFilePermissionString(user2.getFilePermissions()));
		
                checkField("label.phone", user1.getPhone(), user2.getPhone());
                
                compareMobilePhone();
                
		checkField("label.authType", getAuthenticationTypeString(user1.getAuthType()), getAuthenticationTypeString(user2.getAuthType()));
		
		checkField("label.authenticationAlias", user1.getAuthenticationAlias(), user2.getAuthenticationAlias());
		
		checkField("label.fingerprint", user1.getFingerprint(), user2.getFingerprint());
		
		// The stored validation code is decoded into a set of types, and each type's label key is
		// resolved through CommonAdminMessages, so the compared values are localized text rather
		// than the raw code.
		Set<UserSANDNValidationType> sanDnTypes1 = UserSANDNValidationType.decode(user1.getUserSanDnValidationCode());
		
		Set<UserSANDNValidationType> sanDnTypes2 = UserSANDNValidationType.decode(user2.getUserSanDnValidationCode());
		
		List<String> sanDnLabels1 = new ArrayList<>(sanDnTypes1.size());
		
		List<String> sanDnLabels2 = new ArrayList<>(sanDnTypes2.size());
		
		for (UserSANDNValidationType sDnT : sanDnTypes1) {
			sanDnLabels1.add(CommonAdminMessages.getSystemString(sDnT.getLabel()));
		}
		
		for (UserSANDNValidationType sDnT : sanDnTypes2) {
			sanDnLabels2.add(CommonAdminMessages.getSystemString(sDnT.getLabel()));
		}
		
		checkField("label.sanDnValidations", CollectionsUtilities.listToCSV(sanDnLabels1, true), 
				CollectionsUtilities.listToCSV(sanDnLabels2, true));
		
		return compareResults;
	}
        
        private String getBooleanString(boolean value)
	{
		String s = "";
		
		if (value)
			
			s = getBundleString("label.true");
		else
			
			s = getBundleString("label.false");
		
		return s;
	}
	
	/**
	 * The other label is chosen when HomeDirectory.isOther accepts the value; otherwise the value
	 * is matched against DEFAULT and DOCROOT ignoring case, and anything else gives the empty
	 * string.
	 */
	private String getHomeDirectorySettingString(String homeDir)
	{
		String s = "";
		
		if (HomeDirectory.isOther(homeDir))
			
			s = this.getBundleString("option.homedir.other");
		else if(homeDir.equalsIgnoreCase(HomeDirectory.DEFAULT))
			
			s = this.getBundleString("option.homedir.docuser");
		else if(homeDir.equalsIgnoreCase(HomeDirectory.DOCROOT))
			
			s = this.getBundleString("option.homedir.docroot");
		
		return s;
	}

        
	/**
	 * Only the other setting carries a path of its own; for the named settings both sides give the
	 * empty string, so the path field compares equal.
	 */
	private String getHomeDirectoryPathString(String homeDir)
	{
		String s = "";
		
		if (HomeDirectory.isOther(homeDir))
			
			s = homeDir;
		
		return s;
	}
	
	/**
	 * Only the value 3 maps to the read-write label; every other value, such as 0 or 1, maps to
	 * read-only.
	 */
	private String getFilePermissionString(int permission)
	{
		String s = this.getBundleString("option.homedirperm.r");
		
		if (permission==3)
			
			s = this.getBundleString("option.homedirperm.rw");
		
		return s;
	}
	
	/**
	 * Replaces compareResults and result with a new one-entry list holding the password-reset
	 * remark, which drops whatever an earlier compare call produced; user1 and user2 are not read.
	 */
	public List<DifferenceResult> resetCredintials()
	{
		compareResults = new ArrayList<DifferenceResult>(1);
		
		result = new DifferenceResult(getBundleString("label.password"),
				getBundleString("remark.passwordReset"));
				
		compareResults.add(result);
				
		return compareResults;
	}

	/**
	 * Same pattern as resetCredintials, with the password-changed remark.
	 */
	public List<DifferenceResult> passwordChange()
	{
		compareResults = new ArrayList<DifferenceResult>(1);
		
		result = new DifferenceResult(getBundleString("label.password"),
				getBundleString("remark.passwordChanged"));
				
		compareResults.add(result);
				
		return compareResults;
	}
        
        /**
         * Same pattern again, reporting that the TOTP secret was removed.
         */
        public List<DifferenceResult> removeTOTPSecret()
	{
		compareResults = new ArrayList<DifferenceResult>(1);
		
		result = new DifferenceResult(getBundleString("label.twoFactorTOTPSecret"),
				getBundleString("remark.twoFactorTOTPSecretRemoved"));
				
		compareResults.add(result);
				
		return compareResults;
	}
	
        /**
         * Loads the bundle named after this class in the system log locale on every call; a
         * missing key makes ResourceBundle throw MissingResourceException.
         */
        @Override
	public String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AdminUserComparator",DPASettings.getCurrentSettings().
                        getSystemLogLocale()).getString(key);
	}
        
        /**
         * A null or empty code gives the empty string. Otherwise the code is matched ignoring case
         * against the RADIUS, TOTP and GOTP codes, and an unknown code also gives the empty
         * string.
         */
        private String getTwoFactorAuthTypeLabel(String authType)
	{
            String label = "";
            
            if (!StringUtilities.isEmpty(authType)) {
                
                if (authType.equalsIgnoreCase(TwoFactorAuthType.RADIUS.getCode())) {
                    
                    label = getBundleString("label.twoFactorRadius");
                }else if (authType.equalsIgnoreCase(TwoFactorAuthType.TOTP.getCode())) {
                    
                    label = getBundleString("label.twoFactorTOTP");
                }else if (authType.equalsIgnoreCase(TwoFactorAuthType.GOTP.getCode())) {
                    
                    label = getBundleString("label.twoFactorGOTP");
                }
            }
            
            return label;
	}
        
        /**
         * Returns checkField's boolean, which compare ignores.
         */
        private boolean compareMobilePhone()
        {
            return(checkField("label.mobile.phone", getMobilePhoneWithCountryCode(user1), getMobilePhoneWithCountryCode(user2)));
        }
        
        /**
         * Joins the country name and the number with a space and trims the result, so a missing
         * part leaves no stray space: a null country with number 555 gives 555, and both null give
         * the empty string.
         */
        private String getMobilePhoneWithCountryCode(UserVO user)
        {
            StringBuilder sb = new StringBuilder();
            
            sb.append(getNullAsEmptyString(user.getSmsCountryName()));
            
            sb.append(" ");
            
            sb.append(getNullAsEmptyString(user.getMobilePhone()));
            
            return(sb.toString().trim());
        }
        
	/**
	 * Compares by identity against the three AdminUserAuthType constants; null or any other value
	 * gives the empty string.
	 */
	private String getAuthenticationTypeString(AdminUserAuthType type)
	{
		String s = "";
		
		if (type==AdminUserAuthType.PASSWORD)
			
			s = this.getBundleString("option.authType.password");
		else if(type==AdminUserAuthType.CERTIFICATE)
			
			s = this.getBundleString("option.authType.certificate");
		else if(type==AdminUserAuthType.EITHER)
			
			s = this.getBundleString("option.authType.either");
		
		return s;
	}	
        
        private String getNullAsEmptyString(String value)
        {
            return((value==null) ? "" : value);
        }
}

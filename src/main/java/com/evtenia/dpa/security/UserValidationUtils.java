/*
 * Validates admin password changes: match, length and policy rules first, then minimum age, then
 * reuse of the current or earlier passwords. Policy codes become localized
 * UserValidationExceptions through one resource bundle keyed by client locale. Data-access
 * failures are logged with text in the system log locale and rethrown with client-locale text. A
 * separate helper detects colon-separated SHA-1 fingerprints.
 */
package com.evtenia.dpa.security;

import com.evtenia.ga.data.db.user.UserPasswordHistoryVO;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.user.AdminUserPasswordPolicy;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserValidationUtils
{
	private static final Logger LOGGER = LoggerFactory.getLogger(UserValidationUtils.class);
	public static final Pattern SHA1_FINGERPRINT_PATTERN=Pattern.compile("([a-fA-F0-9]{2}:){19}[a-fA-F0-9]{2}");
	
	public static void userValidatePassword(UserVO user,String newPassword,String verifyPassword,Locale clientLocale) throws UserValidationException,DAOException
	{
	    // The policy is fetched once and shared by the age and history checks; each check throws
	    // on failure, so later checks run only if earlier ones pass.
	    AdminUserPasswordPolicy util = SettingsAPI.getAdminSecuritySettings().getPasswordPolicy();
        validatePassword(newPassword,verifyPassword,clientLocale);
	    validateMinimumAge(user,util,clientLocale);
	    validateAgainstOldPasswords(user,user.getPassword(),newPassword,util,clientLocale);
	}//userValidatePassword

    /**
     * Validates a password without checking the user
     *
     * @param newPassword The new Password
     * @param verifyPassword The verification password
     * @param clientLocale The user's locale
     */
	public static void validatePassword(String newPassword,String verifyPassword,Locale clientLocale) throws UserValidationException
	{
		// A null newPassword throws NullPointerException here; a null verifyPassword counts as a
		// mismatch. 40 characters pass, 41 are rejected before the policy runs.
		if (!newPassword.equals(verifyPassword))
	        throw new UserValidationException(getBundleString("error.passwordMismatch",clientLocale));
	    else if (newPassword.length()>40)
	    	throw new UserValidationException(getBundleString("error.passwordLength",clientLocale));
	    else
	    {
	        try 
	        {
	            AdminUserPasswordPolicy util = SettingsAPI.getAdminSecuritySettings().getPasswordPolicy();
	            util.validate(newPassword,clientLocale);
	        }catch (PolicyException pe)
	        {
	            // Wraps through the Throwable constructor, so the policy's own message becomes the
	            // single error message.
	            throw new UserValidationException(pe);
	        }//try
	    }//if
	}//validatePassword

	private static void validateMinimumAge(UserVO user,AdminUserPasswordPolicy policy,Locale clientLocale) throws UserValidationException,DAOException
	{
	    // A minimum age of 0 disables the check and skips the database lookup.
	    if (policy.getMinimumPasswordAge()==0) return;
        // Exceptions are held in locals and rethrown after the try so each can be logged in the
        // system log locale and rethrown with client-locale text.
        NoDataFoundException ndfe=null;
        DAOException daoe=null;
        
	    try 
	    {
	        policy.validateMinimumAge(UserAPI.getPasswordChangedOn(user.getId()));
        }catch (NoDataFoundException ndfe_)
        {
            ndfe=ndfe_;
        }catch (DAOException daoe_)
        {
        	daoe=daoe_;
        }catch (PolicyException pe)
        {
        	// Converts the policy code to a localized UserValidationException via createException.
        	createException(pe.getErrorCode(),clientLocale);
        }//try
        
        if (ndfe!=null)
        {
            LOGGER.error(getBundleString("error.ndfeMinAge",DPASettings.getCurrentSettings().getSystemLogLocale()),ndfe);
            throw new NoDataFoundException(getBundleString("error.ndfeMinAge",clientLocale),ndfe);
        }else if (daoe!=null)
        {
        	LOGGER.error(getBundleString("error.daoe",DPASettings.getCurrentSettings().getSystemLogLocale()),daoe);
            throw new DAOException(getBundleString("error.daoe",clientLocale),daoe);
        }else
        	return;
	}//validateMinimumAge
	
	private static void validateAgainstOldPasswords(UserVO thisUser,String oldPassword,String newPassword,AdminUserPasswordPolicy policy,Locale clientLocale) 
						throws UserValidationException,DAOException
	{
	    
	    // With history off, neither the current-password nor the history comparison runs.
	    if (!policy.isHistoryEnforced()) return;
	    
        //Check if old password is the same as new password
	    final UserVO user=UserAPI.getDetails(new SystemSession(),thisUser,false);
        PasswordHash passHash = PasswordHashFactory.getPasswordHash (user.getPasswordHashAlgorithm (), SystemInfo.getProviderName ());
        DAOException daoe=null;
        String newHashPassword=null;

        // Salted algorithms receive the stored hash as a second argument; the result is compared
        // string-for-string with the stored hash, so reusing the current password yields NO_REUSE.
        if (passHash.requiresSalt ()) newHashPassword = passHash.hash (newPassword, user.getPassword()); else newHashPassword = passHash.hash (newPassword);
        
        if (newHashPassword != null && newHashPassword.equals(user.getPassword()))   createException(PolicyException.PolicyErrorCode.NO_REUSE,clientLocale);
                
        //Count the user's password history to find the most recent X older passwords to validate against		
        int passHistoryCount = policy.getPasswordHistoryThreshold();
        
        try 
        {
            List<UserPasswordHistoryVO> passwordHistory = UserAPI.getPasswordHistory (user.getId (), passHistoryCount);

            // No history entries means nothing more to compare against.
            if (passwordHistory.isEmpty()) return;
            
            policy.validateAgainstPasswordHistory(newPassword,passwordHistory);
        }catch (DAOException daoe_)
        {
        	daoe=daoe_;
        }catch (PolicyException pe)
        {
        	createException(pe.getErrorCode(),clientLocale);
        }//try
        
        if (daoe!=null)
        {
        	LOGGER.error(getBundleString("error.daoe",DPASettings.getCurrentSettings().getSystemLogLocale()),daoe);
            throw new DAOException(getBundleString("error.daoe",clientLocale),daoe);
        }else return;
	}//validateAgainstOldPasswords
	
	/**
	 * Takes in a PolicyErrorCode and throws a UserValidationException to the caller.
	 * @param code
	 * @throws UserValidationException
	 */
	private static void createException(PolicyException.PolicyErrorCode code,Locale clientLocale) throws UserValidationException
	{
	    // Maps EMPTY, MIN_AGE and NO_REUSE to their bundle keys.
	    switch (code)
	    {
	    	case EMPTY:
	            throw new UserValidationException(getBundleString("error.empty",clientLocale));
	        case MIN_AGE:
	            throw new UserValidationException(getBundleString("error.minAge",clientLocale));
	        case NO_REUSE:
	            throw new UserValidationException(getBundleString("error.noReuse",clientLocale));
	    }//switch
	}//createException

	/**
	 * Checks whether the value contains a colon-separated hexadecimal SHA-1 fingerprint
	 * 
	 * @param fingerprint The value to check
	 * @return true if a fingerprint is found
	 */
	public static boolean validateSha1FingerprintPattern(String fingerprint)
	{
        boolean isValid=false;
        
        // Null or empty input returns false; find() accepts the pattern anywhere, so "sha1="
        // followed by 20 colon-separated hex pairs matches.
        if (!StringUtilities.isEmpty(fingerprint))
            if (SHA1_FINGERPRINT_PATTERN.matcher(fingerprint).find()) isValid=true;
        
        return isValid;
	}//validateSha1FingerprintPattern
	
	private static String getBundleString(String key,Locale clientLocale)
	{
		// Loaded on every call for the client's locale; a missing key throws
		// MissingResourceException.
		ResourceBundle bundle=ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.UserValidationMessages",clientLocale);
		return bundle.getString(key);
	}//getBundleString
}

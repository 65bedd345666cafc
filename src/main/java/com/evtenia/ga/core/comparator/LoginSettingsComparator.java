/*
 * Builds the list of differences between an old and a new map of login settings, with labels read
 * from this class's resource bundle in the given locale. compare walks fixed setting keys in
 * order: first the default login methods, then the RADIUS, TOTP, Kerberos and GOTP groups, and
 * last the admin and web routing settings. Within each group, the detail keys are checked only
 * when the new settings enable that group. Results gather in the inherited compareResults list,
 * which compare returns.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.security.OneTimePasswordNotificationOptions;
import com.evtenia.ga.core.loginmethod.LoginMethodRoutingSettings;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class LoginSettingsComparator extends AbstractSettingsComparator {
	
	/**
	 * Map login method ids, parsed from the settings as integers, to the display labels that are
	 * compared in place of the raw ids.
	 */
	private Map<Integer,String> adminUserLoginMethodsMap = null;	
	private Map<Integer,String> webUserLoginMethodsMap = null;
	/**
	 * Routing settings are compared through their own original and modified state, not through the
	 * settings maps; compare dereferences both, so neither may be null.
	 */
	private LoginMethodRoutingSettings webClientRoutingSettings = null;
	private LoginMethodRoutingSettings adminClientRoutingSettings = null;
	
    public LoginSettingsComparator(
    		Map<String,String> oldSettingsMap, 
    		Map<String,String> newSettingsMap,
    		Map<Integer,String> adminUserLoginMethodsMap,
    		Map<Integer,String> webUserLoginMethodsMap,
    		LoginMethodRoutingSettings webClientRoutingSettings,
    		LoginMethodRoutingSettings adminClientRoutingSettings,
    		Locale locale)
    {
    	super(oldSettingsMap,newSettingsMap,locale);
    	this.adminUserLoginMethodsMap = adminUserLoginMethodsMap;
    	this.webUserLoginMethodsMap = webUserLoginMethodsMap;
    	this.webClientRoutingSettings = webClientRoutingSettings;
    	this.adminClientRoutingSettings = adminClientRoutingSettings;
    }

	@Override
	public List<DifferenceResult> compare() {
		
		compareAdminUserDefaultLoginMethod();
		compareWebUserDefaultLoginMethod();
		
		// RADIUS Login settings
		compare("login.2faRadius.enabled");
		// Boolean.parseBoolean yields false for a missing key or any text but "true" (any case),
		// so a disabled or unset RADIUS group reports at most its enabled flag and skips the
		// detail keys.
		if(Boolean.parseBoolean(newSettings.get("login.2faRadius.enabled")))
		{
			compare("login.2faRadius.host");
			compare("login.2faRadius.althost");
			compareWithRemarks("login.2faRadius.secret", "remark.login.2faRadius.secret");
			compare("login.2faRadius.port");
			compare("login.2faRadius.timeout");
			compare("login.2faRadius.retryAttempts");
			compare("login.2faRadius.bypass");
			compare("login.2faRadius.nasIpAddress");
			compare("login.2faRadius.nasIdentifier");
			compare("login.2faRadius.nasPort");			
		}
		
		// TOTP Login settings
		compare("login.2faTOTP.enabled");
		if(Boolean.parseBoolean(newSettings.get("login.2faTOTP.enabled")))
		{
			compare("login.2faTOTP.displayNameForAdmin");
			compare("login.2faTOTP.displayNameForWebClient");
		}
		
		// Kerberos Login settings
		compare("login.kerberos.enabled");
		if(Boolean.parseBoolean(newSettings.get("login.kerberos.enabled")))
		{
			compareKerberosLogLevel();
			compare("login.kerberos.host");
			compare("login.kerberos.realm");
			compare("login.kerberos.spnType");
			compare("login.kerberos.spnName");
			compareWithRemarks("login.kerberos.spnPassword", "remark.login.kerberos.password");
			compare("login.kerberos.parseUsername");
			// Nested inside the Kerberos check, so the pattern is compared only when the new
			// settings enable both Kerberos and username parsing.
			if(Boolean.parseBoolean(newSettings.get("login.kerberos.parseUsername")))
			{
				compare("login.kerberos.parseUsernamePattern");				
			}			
		}
		
		// GOTP Login settings
		compare("login.2faGOTP.enabled");
		if(Boolean.parseBoolean(newSettings.get("login.2faGOTP.enabled")))
		{			
			// Both keys hold stored option codes, which compareGOTPNotificationOption turns into
			// localized labels before comparing.
			compareGOTPNotificationOption("login.enabled2faGOTPNotificationOptions");
			compareGOTPNotificationOption("login.default2faGOTPNotificationOption");
			compare("login.2faGOTP.textMessageFormat");			
		}
		
		// admin login routing
	    if (adminClientRoutingSettings.getOriginalEnabled() != null) {
	    	 checkField("label.admin.enabled", 
	    			adminClientRoutingSettings.isEnabled(),
	    			adminClientRoutingSettings.getOriginalEnabled().booleanValue());
	    }
	    // Routing changes are not broken down by field: any modification adds one result with the
	    // shared routing remark.
	    if (adminClientRoutingSettings.isModified()) {
	    	DifferenceResult result = new DifferenceResult(getBundleString("label.admin.routing"),getBundleString("remark.routing"));
	        compareResults.add(result); 
	    }
	    //web login routing
	    if (webClientRoutingSettings.getOriginalEnabled() != null) {
   	 		checkField("label.web.enabled", 
   	 				webClientRoutingSettings.isEnabled(), 
   	 				webClientRoutingSettings.getOriginalEnabled().booleanValue());
		}
		if (webClientRoutingSettings.isModified()) {
	    	DifferenceResult result = new DifferenceResult(getBundleString("label.web.routing"),getBundleString("remark.routing"));
	        compareResults.add(result); 
	    }
		return compareResults;
	}
	
	/**
	 * Both ids go through Integer.valueOf, so a missing or non-numeric setting throws
	 * NumberFormatException. An id absent from the map yields a null label, and that null is what
	 * checkField receives. For example, ids 1 and 2 are passed as their two mapped names.
	 */
	private boolean compareAdminUserDefaultLoginMethod() {
		String oldValue = oldSettings.get("login.defaultAdminUserLoginMethodId");
		String newValue = newSettings.get("login.defaultAdminUserLoginMethodId");
		String oldLabel = adminUserLoginMethodsMap.get(Integer.valueOf(oldValue));		
		return checkField("label.login.defaultAdminUserLoginMethodId", adminUserLoginMethodsMap.get(Integer.valueOf(newValue)), oldLabel);		
	}
	
	private boolean compareWebUserDefaultLoginMethod() {
		String oldValue = oldSettings.get("login.defaultWebUserLoginMethodId");
		String newValue = newSettings.get("login.defaultWebUserLoginMethodId");
		String oldLabel = webUserLoginMethodsMap.get(Integer.valueOf(oldValue));		
		return checkField("label.login.defaultWebUserLoginMethodId", webUserLoginMethodsMap.get(Integer.valueOf(newValue)), oldLabel);		
	}
	
	/**
	 * Each debug flag maps to the debug or normal label, so the entry shows log levels. A missing
	 * flag parses as false and reads as normal; for example, old absent and new "true" compares
	 * normal against debug.
	 */
	private boolean compareKerberosLogLevel() {
		boolean oldValue = Boolean.parseBoolean(oldSettings.get("login.kerberos.debugEnabled"));
		boolean newValue = Boolean.parseBoolean(newSettings.get("login.kerberos.debugEnabled"));
		String oldLabel = "";
		String newLabel = "";
		if (oldValue) {
			oldLabel = getBundleString("label.debug");						
		} else {
			oldLabel = getBundleString("label.normal");				
		}
		if (newValue) {
			newLabel = getBundleString("label.debug");				
		} else {
			newLabel = getBundleString("label.normal");
		}		
		return checkField("label.login.kerberos.debugEnabled", newLabel, oldLabel);		
	}
	
	
	/**
	 * Only the two GOTP keys are handled; any other key returns without a comparison.
	 */
	private void compareGOTPNotificationOption(String key) {
		String oldValue = oldSettings.get(key);
		String newValue = newSettings.get(key);		
		if ("login.enabled2faGOTPNotificationOptions".equals(key)) {
			checkField("label."+key,getGOTPNotificationLabelList(newValue, this.locale),getGOTPNotificationLabelList(oldValue, this.locale));			
		} else if ("login.default2faGOTPNotificationOption".equals(key)) {
			checkField("label."+key,getGOTPNotificationLabel(newValue),getGOTPNotificationLabel(oldValue));
		}	
	}
	
	/**
	 * Splits the CSV with csvToList and joins the labels with ", " and no trailing separator, so
	 * two codes give "A, B". An option that fails to parse adds an empty label but keeps its
	 * separator.
	 */
	private String getGOTPNotificationLabelList(String notificationOptions,Locale locale) {
		List<String> notificationOptionList = CollectionsUtilities.csvToList(notificationOptions, true);		
		String labels = "";
		for (int i = 0; i < notificationOptionList.size(); i++) {
			labels += getGOTPNotificationLabel(notificationOptionList.get(i));
			if (i!=notificationOptionList.size()-1) {
				labels += ", ";
			}
		}
		return labels;
	}
	
	/**
	 * An IllegalArgumentException from parse is printed and swallowed, leaving the empty label, so
	 * an unknown code reads as blank instead of stopping the comparison.
	 */
	private String getGOTPNotificationLabel(String notificationOption) {
		String label = "";
		try {
			label = OneTimePasswordNotificationOptions.parse(notificationOption).getLabel(this.locale);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return label;
	}
		
	@Override
	public String getBundleString(String field) {
        return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.LoginSettingsComparator", this.locale).getString(field);
    }
}

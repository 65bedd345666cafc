/*
 * Lists the kinds of login method, each pairing the code stored in the method_type column with a
 * key into the LoginMethodMessages bundle for its display label. parse maps a stored code back to
 * its constant by case-insensitive match and returns null when nothing matches, including for null
 * input.
 */
package com.evtenia.ga.data.db.loginmethod;

import java.util.Locale;
import java.util.ResourceBundle;

public enum LoginMethodType {
    INTERNAL("com.evtenia.dpa.security.InternalLoginMethod", "label.internal"), 
    ACTIVE_DIRECTORY("com.evtenia.dpa.security.ActiveDirectoryLoginMethod", "label.activeDirectory"),
    GENERIC_LDAP("com.evtenia.dpa.security.GenericLDAPLoginMethod", "label.genericLDAP"),
    AS400("com.evtenia.dpa.security.AS400LoginMethod", "label.as400"),
    RADIUS("com.evtenia.dpa.security.RadiusLoginMethod", "label.radius"),
    ANONYMOUS("com.evtenia.dpa.security.AnonymousLoginMethod",""),
    LDAP_SERVER("com.evtenia.dpa.security.LDAPServerLoginMethod", "label.LDAPServer"),
    SAML("saml", "label.saml"),
    HS1_SAML("hs1saml", "label.hs1saml");
    
    private LoginMethodType(String code, String label){
	this.code = code;
	this.label = label;
    }
    
    private String code = null;
    private String label = null;
    
    public String getCode(){
	return code;
    }
    
    /**
     * Loads the bundle for the locale on every call; a missing key raises
     * MissingResourceException.
     */
    public String getLabel(Locale locale){
	return ResourceBundle.getBundle(
		"com.evtenia.ga.ui.admin.loginmethods.LoginMethodMessages", locale)
		.getString(label);
    }
    
    public static LoginMethodType parse(String value){
	for(LoginMethodType type : LoginMethodType.values()){
	    if(type.getCode().equalsIgnoreCase(value)){
		return type;
	    }
	}
	return null;
    }
}

package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

import javax.faces.event.AjaxBehaviorEvent;

/**
 * 
 * This is base class for all of the Login Method Form Bean classes.
 *
 */
public class LoginMethodForm implements Serializable {

    
	private static final long serialVersionUID = 5722258804733205585L;
	
	
	protected LoginMethodVO loginMethod =null;
	/*
	 * Form that is used to edit the LoginSettings. 
	 * Based on the setup type that is selected, the appropriate
	 * LoginSetting input form is populated with the appropriate input fields.
	 * 
	 */
	protected LoginMethodSettingForm loginMethodSettingForm = null;
	
    /*
     * This object is only used during the Edit operation.
     * 
     */
    protected LoginMethodVO originalLoginMethod = null;
    
    /**
     * The bundle is looked up for each call in the current admin language; a missing key throws
     * MissingResourceException.
     */
    public static String getBundleString (String key) {
    	return  
    		ResourceBundle.getBundle (
    	    		"com.evtenia.ga.ui.admin.loginmethods.LoginMethodMessages",
    	    		AdminClientUIUtilities.getCurrentLanguage ()).getString(key);
    }
    
	/*
	 * Setup default login module type.
	 */
	public LoginMethodForm () {
		
		// Starts with an empty VO so the type checks below have an object to read; its type may
		// still be null.
		loginMethod = new LoginMethodVO ();
	}
	
	public LoginMethodVO getLoginMethod() {
		return loginMethod;
	}

	public void setLoginMethod(LoginMethodVO loginMethod) {
		this.loginMethod = loginMethod;
	}
	
	
	public LoginMethodSettingForm getLoginMethodForm() {
		return loginMethodSettingForm;
	}
	
	public boolean isAS400LoginMethod () {

		// Guards against a null type on a new VO; each check returns false until a type is chosen.
		if ( this.loginMethod.getType () != null ) {
			return (this.loginMethod.getType() == LoginMethodType.AS400);
		}

		return false;
	}

	public boolean isGenericLDAPLoginMethod () {

		if ( this.loginMethod.getType () != null ) {
			return (this.loginMethod.getType() == LoginMethodType.GENERIC_LDAP);
		}

		return false;
	}
	
	public boolean isLDAPServerLoginMethod () {

		if ( this.loginMethod.getType () != null ) {
			return (this.loginMethod.getType() == LoginMethodType.LDAP_SERVER);
		}

		return false;
	}

	public boolean isActiveDirectoryLoginMethod () {

		if ( this.loginMethod.getType () != null ) {
			return (this.loginMethod.getType() == LoginMethodType.ACTIVE_DIRECTORY);
		}

		return false;
	}
	
	public boolean isRadiusLoginMethod () {

		if ( this.loginMethod.getType () != null ) {
			return (this.loginMethod.getType() == LoginMethodType.RADIUS);
		}

		return false;
	} 
	
	
	/**
	 * 
	 * This method is invoked by the view when the LoginModule type is changed.
	 * 
	 * @param e The AJAX event. 
	 */
	public void loginMethodChanged (AjaxBehaviorEvent e) {
		
		setupLoginModuleForm ();
	}
	
	/**
	 *  
	 * This method sets up the LoginModule Form object.
	 * 
	 */
	private void setupLoginModuleForm () {
		
		// Switching on a null type throws NullPointerException. Types without a case, such as LDAP
		// server or SAML, keep the existing setting form, which may be null.
		switch (this.loginMethod.getType ()) {
			case ACTIVE_DIRECTORY:
			{
				loginMethodSettingForm =  new ActiveDirectoryLoginMethodForm ();
			}break;
			
			case AS400:
			{
				loginMethodSettingForm =  new AS400LoginMethodForm ();
			}break;
		
			case GENERIC_LDAP:
			{
				loginMethodSettingForm =  new GenericLDAPLoginMethodForm ();
			}break;
			
			case RADIUS:
			{
				loginMethodSettingForm =  new RadiusLoginMethodForm ();
			}break;

			default:
				break;
		}
		
		return;
	}
	
	/**
	 * This method populates the form object when opened in 'Edit' mode.
	 * 
	 * @param loginMethod LoginMethodVO value used to populate the form.
	 * 
	 */
	protected void setLoginMethodVO(LoginMethodVO loginMethod) {

		this.loginMethod = loginMethod;
		// A clone is kept apart from the object being edited, so later edits to the form's VO do
		// not change the copy.
		this.originalLoginMethod = (LoginMethodVO)loginMethod.clone();
		// The setting form must exist before the settings are pushed into it, so this call comes
		// first.
		this.setupLoginModuleForm();
		
		if ( this.loginMethodSettingForm != null )
		{
			this.loginMethodSettingForm.setLoginMethodSetting(loginMethod.getLoginMethodSetting());
		}		
		
		return;
	}

    public boolean isHS1DisplayMode () {
    	return HS1API.isHS1Mode();
    }
}

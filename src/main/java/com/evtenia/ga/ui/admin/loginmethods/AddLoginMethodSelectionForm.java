package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerType;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Form for selecting the kind of login method to add.
 */
public class AddLoginMethodSelectionForm implements Serializable
{
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8151685340236124059L;
			
	/** The selected server type name. */
	private String selectedServerTypeName;

	/** The login type. */
	private int loginType;
	
	/** The user type. */
	private LoginMethodUserType userType;
	
	/**
	 * Constructor.
	 */
	public AddLoginMethodSelectionForm()
	{
	    loginType = 0;
	    userType = null;
	    // WEB is the starting user type; getUserTypeCode relies on userType not being null.
	    userType = LoginMethodUserType.WEB;
	}
	
	/**
	 * Gets the server types.
	 *
	 * @return the server types
	 */
	public List<SelectItem> getServerTypes() 
	{ 
		LDAPServerType[] types = LDAPServerType.values();
		List<SelectItem> list = new ArrayList<SelectItem>(types.length);
		for( LDAPServerType type : types )
		{
			// The first server type in enum order becomes the default selection when none has been
			// chosen yet.
			if( selectedServerTypeName == null )
				selectedServerTypeName = type.getName();
			list.add(new SelectItem(type.getName(), type.getName()));
		}
		return list;	
	}
	
    /**
     * Proceed with whatever login method is selected.
     *
     * @return the string
     */
    public String proceed()
    {
        String outcome = "addLoginMethod";
        // Type 1 opens the LDAP configuration and type 2 the SAML configuration; any other value,
        // including the default 0, uses the generic add page.
        switch(loginType)
        {
            case 1:
                // LDAP: wrap it in an LDAP form so we can motor on.
                ConfigureLDAPLoginMethodForm ldapForm = new ConfigureLDAPLoginMethodForm( LDAPServerType.parse(selectedServerTypeName), userType );
                // The prepared form is handed over as a request attribute under the name the
                // target view uses for it.
                UIUtilities.getRequest().setAttribute("configureLDAPLoginMethodForm", ldapForm);
                outcome = "configureLDAPServerLoginMethod";
                break;
            case 2:
                // SAML: wrap it in an SAML form so we can motor on.
                ConfigureSAMLLoginMethodForm samlForm = new ConfigureSAMLLoginMethodForm( userType );
                UIUtilities.getRequest().setAttribute("configureSAMLLoginMethodForm", samlForm);
                outcome = "configureSAMLLoginMethod";
                break;
        }
        
        return outcome;
    }
	
	/**
	 * Sets the selected server type name.
	 *
	 * @param serverTypeName the new selected server type name
	 */
	public void setSelectedServerTypeName( String serverTypeName )
	{
		selectedServerTypeName = serverTypeName;
	}
	
	/**
	 * Gets the selected server type name.
	 *
	 * @return the selected server type name
	 */
	public String getSelectedServerTypeName()
	{
		return selectedServerTypeName;
	}
	
	/**
	 * Sets the login type.
	 *
	 * @param loginType the new login type
	 */
	public void setLoginType( int loginType )
	{
		this.loginType = loginType;
	}
	
	/**
	 * Gets the login type.
	 *
	 * @return the login type
	 */
	public int getLoginType()
	{
		return loginType;
	}

	/**
	 * Sets the user type code.
	 *
	 * @param userTypeCode the new user type code
	 */
	public void setUserTypeCode(String userTypeCode)
	{
		// The code is passed to LoginMethodUserType.parse as it stands.
		userType = LoginMethodUserType.parse(userTypeCode);
	}
	
	/**
	 * Gets the user type code.
	 *
	 * @return the user type code
	 */
	public String getUserTypeCode()
	{
		return userType.getCode();
	}
	
	/**
	 * Flag to indicate enhanced form fields for HS1
	 * 
	 * @return boolean 
	 */
	public boolean isHS1DisplayMode()
	{
	    return HS1API.isHS1Mode();
	}
}

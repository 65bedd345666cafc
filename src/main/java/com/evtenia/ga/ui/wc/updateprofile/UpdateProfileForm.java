package com.evtenia.ga.ui.wc.updateprofile;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

/**
 * Form object for updating the profile of the current web user.
 * 
 */
public class UpdateProfileForm implements Serializable
{
	private static final long serialVersionUID = -304526336789802726L;

    private WebUserVO webUser = null;
    
    private boolean firstAndLastNameRequired = false;
    private boolean organizationRequired = false;
    private boolean phoneRequired = false;
    private boolean firstAndLastNameUpdate = false;
    private boolean organizationUpdate = false;
    private boolean phoneUpdate = false;
	
	/**
	 * Constructor. Obtains the current user logged into the web client.
	 */
	public UpdateProfileForm()
	{
	    // Assumes a user is logged in; the copy below reads every field from this object.
	    WebUserVO currentUser = WebClientUIUtilities.getCurrentUser();
	    
	    // Copy the user object so that it does not get modified directly.
	    webUser = WebUserCreationUtilities.getDefaultWebUser();
	    
	    // Only identity and contact fields are copied onto a default user, so the form never
	    // carries other fields from the logged-in user.
	    webUser.setId(currentUser.getId());
	    webUser.setName(currentUser.getName());
	    webUser.setFirstName(currentUser.getFirstName());
	    webUser.setLastName(currentUser.getLastName());
	    webUser.setOrganization(currentUser.getOrganization());
	    webUser.setPhone(currentUser.getPhone());
	    webUser.setEmail(currentUser.getEmail());
	    webUser.setDomain(currentUser.getDomain());
        
        // The required and editable flags are read once here, so settings changed later are not
        // seen by this form.
        loadProfileSettings();
	}
	
    /**
     * @return webUser
     */
    public WebUserVO getWebUser() 
    {
        return webUser;
    }

    /**
     * Returns null in every case, so the page is shown again with whatever messages were added.
     */
    public String update()
    {
        if(validate())
        {
            WebUserVO savedUser = null;
            WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
            
            try 
            {
                // Nothing is written unless validate() passed; its messages are shown instead.
                webUserDAO.updateProfile(webUser);
                
                // The saved row is read back by name rather than reusing the form copy, so the
                // session gets what was stored.
                savedUser = webUserDAO.findWebUser(webUser.getName(), true);
            }
            catch(DAOException e)
            {
                UIUtilities.addError(e);
                e.printStackTrace();
                // On a database error the session keeps its old user and no success message is
                // added.
                return null;
            }
            
            // Store the user read back from the database on the session.
            HttpSession session = UIUtilities.getSession();
            if(session != null)
            {
                // Replaces the session's user so later pages show the updated profile.
                session.setAttribute("webUserVO", savedUser);
            }
            
            UIUtilities.addInfo(getLocalizedString("info.updateSuccessful"));
        }
        
        return null;
    }
    
    protected boolean validate()
    {
        try
        {
            // Throws with a list of messages when the profile fails the checks; the browser locale
            // is passed along with the profile.
            WebUserValidationUtils.validateProfile(webUser, false, true, WebClientUIUtilities.getBrowserLocale());
            return true;
        }
        catch(WebUserValidationException e)
        {
            UIUtilities.addMessages(e.getMessages());
            return false;
        }
    }
        
    public void loadProfileSettings()
    {
        // Copies the current global security settings into this form's flags.
        WebUserSecuritySettings settings = WebUserSecuritySettings.getCurrentSettings();
        setFirstAndLastNameRequired(settings.isFirstAndLastNameRequired());
        setOrganizationRequired(settings.isOrganizationRequired());
        setPhoneRequired(settings.isPhoneRequired());
        setFirstAndLastNameUpdate(settings.isFirstAndLastNameUpdate());
        setOrganizationUpdate(settings.isOrganizationUpdate());
        setPhoneUpdate(settings.isPhoneUpdate());
    }

    /**
     * @return firstAndLastNameRequired
     */
    public boolean isFirstAndLastNameRequired() 
    {
        return firstAndLastNameRequired;
    }

    /**
     * @param firstAndLastNameRequired the firstAndLastNameRequired to set
     */
    public void setFirstAndLastNameRequired(boolean firstAndLastNameRequired) 
    {
        this.firstAndLastNameRequired = firstAndLastNameRequired;
    }

    /**
     * @return organizationRequired
     */
    public boolean isOrganizationRequired() 
    {
        return organizationRequired;
    }

    /**
     * @param organizationRequired the organizationRequired to set
     */
    public void setOrganizationRequired(boolean organizationRequired) 
    {
        this.organizationRequired = organizationRequired;
    }

    /**
     * @return phoneRequired
     */
    public boolean isPhoneRequired() 
    {
        return phoneRequired;
    }

    /**
     * @param phoneRequired the phoneRequired to set
     */
    public void setPhoneRequired(boolean phoneRequired) 
    {
        this.phoneRequired = phoneRequired;
    }

    /**
     * @return firstAndLastNameUpdate
     */
    public boolean isFirstAndLastNameUpdate() 
    {
        return firstAndLastNameUpdate;
    }

    /**
     * @param firstAndLastNameUpdate the firstAndLastNameUpdate to set
     */
    public void setFirstAndLastNameUpdate(boolean firstAndLastNameUpdate) 
    {
        this.firstAndLastNameUpdate = firstAndLastNameUpdate;
    }

    /**
     * @return organizationUpdate
     */
    public boolean isOrganizationUpdate() 
    {
        return organizationUpdate;
    }

    /**
     * @param organizationUpdate the organizationUpdate to set
     */
    public void setOrganizationUpdate(boolean organizationUpdate) 
    {
        this.organizationUpdate = organizationUpdate;
    }

    /**
     * @return phoneUpdate
     */
    public boolean isPhoneUpdate() 
    {
        return phoneUpdate;
    }

    /**
     * @param phoneUpdate the phoneUpdate to set
     */
    public void setPhoneUpdate(boolean phoneUpdate) 
    {
        this.phoneUpdate = phoneUpdate;
    }

    /**
	 * Convenience method for obtaining a value at a localized resource.
	 * @param key a String containing the key in the properties file 
	 * @return the localized resource string
	 */
	private static String getLocalizedString(String key)
	{
		// Looked up on every call, in the locale of the browser making the request.
		ResourceBundle resource = ResourceBundle.getBundle(
                                      "com.evtenia.ga.webclient.UpdateProfile",
                                      WebClientUIUtilities.getBrowserLocale());
        return resource.getString(key);
	}
}

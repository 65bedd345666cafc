/*
 * Handles a forced password change for one user, with the user fixed at construction and the three
 * password strings bound through setters. changePassword() first applies the password rules to the
 * new password pair. It then hashes the entered current password with the algorithm stored for the
 * user and asks UserAPI to change the password. On success it leaves an info message in the
 * existing session and navigates to login; on any failure it adds a message and returns null so
 * the page is shown again. Cancel always goes back to login.
 */
package com.evtenia.ga.ui.admin.changepassword;

import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.UserValidationException;
import com.evtenia.dpa.security.UserValidationUtils;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForcePasswordChangeForm implements Serializable
{
	private static final long serialVersionUID = -1927963753168144611L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ForcePasswordChangeForm.class);

    /**
     * Supplies the id, name, stored password value and hash algorithm that changePassword reads.
     */
    private UserVO user = null;
    private String currentPassword = null;
    private String newPassword = null;
    private String newPassword2 = null;
    
    public ForcePasswordChangeForm(UserVO user)
    {
        this.user = user;
    }

    public String getCurrentPassword()
    {
		return currentPassword;
	}

	public void setCurrentPassword(String currentPassword)
	{
		this.currentPassword = currentPassword;
	}

	public String getNewPassword()
	{
		return newPassword;
	}

	public void setNewPassword(String newPassword)
	{
		this.newPassword = newPassword;
	}

	public String getNewPassword2()
	{
		return newPassword2;
	}

	public void setNewPassword2(String newPassword2)
	{
		this.newPassword2 = newPassword2;
	}

	public String changePassword()
	{
		UserVO user = this.user;

		/*
		 * Check password rules
		 */
		try
        {
		   // Rule violations arrive as a list of messages that are all shown, while a data access
		   // error shows only its message text.
		   UserValidationUtils.userValidatePassword(user, this.newPassword, this.newPassword2, AdminClientUIUtilities.getCurrentLanguage());
        }
        catch (UserValidationException uve)
        {
    		UIUtilities.addMessages(uve.getMessages());
    		return null;
        }
        catch (DAOException daoe)
        {
            UIUtilities.addError(daoe.getMessage());
            return null;
        }
        
		// Build the current credentials with the hashed current password
		UserVO currentPasswordParams = new UserVO();
		currentPasswordParams.setId(user.getId());
		currentPasswordParams.setName(user.getName());
		
		// The hash implementation is chosen by the user's stored algorithm name and the system
		// provider name.
		PasswordHash ph = PasswordHashFactory.getPasswordHash(user.getPasswordHashAlgorithm(), SystemInfo.getProviderName());
		
		if (ph.requiresSalt())
		{
			// When the algorithm needs a salt, the user's stored password value is passed as the
			// second argument to the hash call.
			currentPasswordParams.setPassword(ph.hash(this.currentPassword, user.getPassword()));
		}
		else
			currentPasswordParams.setPassword(ph.hash(this.currentPassword));

		currentPasswordParams.setModifiedBy(user.getName());
		currentPasswordParams.setPasswordHashAlgorithm(user.getPasswordHashAlgorithm());
		
		try
		{
			// A session is built for this user's own id and name; a false result is reported as an
			// incorrect current password.
			if (UserAPI.changePassword(currentPasswordParams, ph.hash(this.newPassword), AdminClientUIUtilities.getAdminUserSession(user.getId(), user.getName())))
			{
                // Display message on login screen so user knows what happened.
                HttpSession session = UIUtilities.getSession( false);
                if( session != null)
                {
                   session.setAttribute( SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey(), getBundleString( "info.changepassword"));
                }
                
			   return "login";
			}
			else
			{
				UIUtilities.addError(getBundleString("error.changepassword.incorrectPassword"));
				return null;
			}
		}
		catch (DAOException daoe)
		{
			UIUtilities.addError(daoe);
			// Only the exception message is logged, not its stack trace.
			LOGGER.error(daoe.getMessage());
			return null;
		}
	}
	
	public String cancel()
	{
	   // Login in again!
       return "login";
	}
	
    public static String getBundleString(String key)
    {
       // ResourceBundle.getString throws MissingResourceException if the key is absent from the
       // ForcePasswordChange bundle for the current language.
       return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.changepassword.ForcePasswordChange", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}

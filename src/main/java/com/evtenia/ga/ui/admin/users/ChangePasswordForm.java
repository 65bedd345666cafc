/*
 * Lets the logged-in admin change their own password. isChangable decides whether the feature
 * applies, and changePassword leaves validation and storage to AdminClientUserActions. After a
 * successful change the principal cached in the HTTP session is updated to hold the new password.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.user.AdminClientUserActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordForm implements Serializable
{
    private static final long serialVersionUID = 5830133314829778848L;
    
    private static Logger LOGGER = LoggerFactory.getLogger(ChangePasswordForm.class);
        
    private String currentPassword = null;
    private String newPassword = null;
    private String confirmPassword = null;
    
    public ChangePasswordForm() {
    }   
    
    public String getUser() {
        return AdminClientUIUtilities.getCurrentUser();
    }
    
    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
    
    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
    
    /**
     * Users named "root" or "administrator", in any case, can always change their password. For
     * everyone else it depends on the admin default login method, not the user's own: only
     * INTERNAL allows it. A DAOException is logged and answers false.
     */
    public boolean isChangable() {
        
        String user = AdminClientUIUtilities.getCurrentUser();
        if(user.equalsIgnoreCase("root") ||
           user.equalsIgnoreCase("administrator"))
        {
            return true;
        }
        
    	try {
			if(LoginMethodAPI.getDetails(LoginSettings.getInstance().getAdminUserDefaultLoginMethodId()).getType()
					!= LoginMethodType.INTERNAL) {
				return false;
			}
			
		} catch (DAOException e) {
			LOGGER.error("Error checking if login method is changeable", e);
			return false;
		}
    	
    	return true;
    }
    
    public String changePassword() {
        
        // The session principal is updated only after a successful change, so a rejected change
        // leaves the cached password as it was.
        if(AdminClientUserActions.changePassword(currentPassword, newPassword, confirmPassword).isSuccessful())
        {
            updateSessionPassword(newPassword);
            // The flash keeps the success messages so they still show after navigating to "home".
            FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
            return "home";
            
        } else {
            return null;
        }        
    }
    
    /**
     * Sets the new password on the current principal and stores the principal again under the
     * session's user principal key.
     */
    private void updateSessionPassword(String newPw)
    {
        HttpSession session = UIUtilities.getSession();
        DefaultUserPrincipal gup = AdminClientUIUtilities.getCurrentPrincipal();
        gup.setPassword(newPw);
        
        session.setAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL, gup);
    }
}

/*
 * Checks a time-based one-time code and, for a user without a TOTP secret, enrols one. For such
 * users the constructor generates a fresh secret and shows the QR view. getQrURL builds the QR
 * code for that secret and marks it changed. After that, login puts the unencrypted secret on the
 * login context's user before the check, and loginWasSuccess saves the user's secret through
 * UserAPI.
 */
package com.evtenia.ga.ui.admin.auth;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.TOTPLoginMethod;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.Map;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TOTPTwoFactorLoginForm extends TwoFactorLoginForm {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TOTPTwoFactorLoginForm.class);
    private final String QR_VIEW = "/auth/TwoFactorQRView.xhtml";
	   
    /**
     * Set only by getQrURL, so a new secret is applied only after the QR code has been requested.
     */
    private boolean totpSecretChanged = false;
    private boolean manualEntry = false; 
    /**
     * Stays null for users who already have a secret.
     */
    private String totpSecret = null;

	   public TOTPTwoFactorLoginForm(UserVO user, String password, String clientAdress, Map<String, Object> attributes) {
	        super(user, password, clientAdress, attributes);
	        // The QR view is shown only to users without a stored secret.
	        additionalContentDisplayed = !user.hasTOTPSecret();
	        if(additionalContentDisplayed){
	            additionalContentView = QR_VIEW;
                totpSecret = TOTPLoginMethod.generateSecret();
	        }
	    }

    @Override
    public void login(AdminClientLoginContext loginContext) throws LoginException {
        
        if(totpSecretChanged){
            try{
                /* to be safe this is a unencrypted secret.*/
                loginContext.getAdminUser().setUnencryptedTOTPSecret(totpSecret);
            }catch(CryptoException e){
                // A crypto failure while setting the secret ends the login as an unexpected error.
                throw new UnexpectedLoginException(e);
            }
        }
        LoginMethods.getCache().loginUserTwoFactor(loginContext);
    }

    @Override
    public void loginWasSuccess() {
        // A save failure is only logged, so the login stays successful.
        if(totpSecretChanged){
            try{
                UserAPI.updateUserTwoFactorTOTPSecret(user);
            }catch (DAOException e){
                //swallow
                LOGGER.error("Error saving user's totp secret", e);
            }
        }
    }

	   @Override
	   public String getPrompt() {
	       return getBundleString("label.totp");
	    }
	   
	   public String getQrURL(){

           // Each call creates a method initialised with the admin display name and the pending
           // secret.
           TOTPLoginMethod method = new TOTPLoginMethod();
           method.init(LoginSettings.getInstance().getTwoFactorTOTPDisplayNameForAdmin(), totpSecret);
           String url = method.generateQRCode(user.getName());
           totpSecretChanged = true;
	          
	       return url;
	   }
	   
	   public String getSecret(){
	       return totpSecret;
	   }
	   
	   public boolean isManualEntry() {
	       return manualEntry;
	   }

	   public void setManualEntry(boolean manualEntry){
	       this.manualEntry = manualEntry;
	   }
	   
	   public void manualEntryMode(ActionEvent ev){
	       // Action listener that switches the view to manual entry of the secret.
	       this.manualEntry = true;
	   }


    
}

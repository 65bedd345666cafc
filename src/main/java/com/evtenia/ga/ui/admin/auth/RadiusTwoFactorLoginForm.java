/*
 * Passes the user's answer to a RADIUS-based two-factor login and switches the form into challenge
 * mode when the server asks for more. login records the challenge text and state from
 * ChallengeRequiredLoginException and rethrows it. Every later login context carries that state,
 * and getPrompt shows the challenge instead of the default label. When settings bypass the initial
 * request, initialize submits the first-factor password at once.
 */
package com.evtenia.ga.ui.admin.auth;

import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.ChallengeRequiredLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.user.UserVO;

import java.text.MessageFormat;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadiusTwoFactorLoginForm extends TwoFactorLoginForm {

    private static final Logger LOGGER = LoggerFactory.getLogger(RadiusTwoFactorLoginForm.class);
    
    /**
     * Becomes true only on the bypass path, so without bypass the setting is checked again on each
     * call.
     */
    protected boolean initialized = false;


    private String password = null;
    /**
     * Null until a challenge arrives; it is then sent back in each new login context.
     */
    private byte[] radiusState = null;
    private String radiusChallenge = null;
    private boolean radiusChallengeMode = false;

    public RadiusTwoFactorLoginForm(UserVO user, String password, String clientAdress, String sessionId, Map<String, Object> attributes) {
        super(user, clientAdress, sessionId, attributes);
        this.password = password;
    }
    
    /**
     * On bypass, the first-factor password becomes the answer. Any LoginException, including a
     * challenge, is swallowed here, yet a challenge still leaves the form in challenge mode
     * because login sets it before rethrowing.
     */
    @Override
    public void initialize(){
        if(!initialized) {
            //check if we are allowed to instantly go to radius server
            if(LoginSettings.getInstance().isTwoFactorRadiusInitialRequestBypassed()){
                initialized = true;
                //populate answer string so that loginContext is properly built.
                answer = password;
                AdminClientLoginContext loginContext = getLoginContext();
                loginContext.setAdminUser(user);
                try{
                    login(loginContext);
                }catch (LoginException le){
                    // we were already notified we have and error
                }
            }
        }

    }

    @Override
    public void login(AdminClientLoginContext loginContext) throws LoginException {

        try {
        LoginMethods.getCache().loginUserTwoFactor(loginContext);
        } catch (ChallengeRequiredLoginException lce) {
            // The challenge is recorded before rethrowing so that the caller's prompt and the next
            // context use it.
            String msg = MessageFormat.format(SecurityMessages.getSystemString("log.challengeRequested"), user.getName());
            LOGGER.info(msg);
            setRadiusChallengeMode(true);
            setRadiusChallenge(lce.getChallenge());
            radiusState = lce.getState();

            /* Let the exception propagate */
            throw lce;
        }
    }

    @Override
    public String getPrompt() {

        // The server's challenge text replaces the standard label once challenge mode is on.
        if(isRadiusChallengeMode()) {
            return getRadiusChallenge();
        } else {
        
            return getBundleString("label.twoFactorRadius");
        }
    }

    @Override
    public AdminClientLoginContext getLoginContext() {
        // A new context each call, holding the current answer and the last challenge state.
        return new AdminClientLoginContext(user.getName(), answer,radiusState);
    }

    public String getRadiusChallenge() {
        return radiusChallenge;
    }

    public void setRadiusChallenge(String radiusChallenge) {
        this.radiusChallenge = radiusChallenge;
    }

    public boolean isRadiusChallengeMode() {
        return radiusChallengeMode;
    }

    public void setRadiusChallengeMode(boolean radiusChallengeMode) {
        this.radiusChallengeMode = radiusChallengeMode;
    }

}

/*
 * Login form for the quick-download flow that admits only users allowed a secure folder. A
 * cancelled challenge or a failed login goes back to the quickLogin view, and a successful one
 * goes on to quickDownload.
 */
package com.evtenia.ga.ui.wc.quickdownload;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.login.AbstractLoginForm;

import java.text.MessageFormat;

public class QuickLoginForm extends AbstractLoginForm {

	private static final long serialVersionUID = 701479083712573446L;
	
    @Override
    protected void checkAuthorization(WebUserVO webUser)
            throws NoAuthorizationException {
        // The refusal message is built from the English string with the user's name, for logging
        // rather than for display.
        if (!webUser.isSecureFolderAllowed()) {
            String message = MessageFormat.format(
                    WebClientMessages.getEnglishString("log.error.quickDownloadNotAuthorized"),
                    webUser.getName());
            throw new NoAuthorizationException(message);
        }
    }

    @Override
    public String processLoginChallengeCancelled() {
        return "quickLogin";
    }

    @Override
    public String processLoginFailed() {
        return "quickLogin";
    }

    @Override
    public String processLoginSuccessful(WebUserVO webUser) {
        return "quickDownload";
    }	

}

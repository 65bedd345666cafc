/*
 * Backs the page that asks a challenged user for a second-factor answer and finishes that user's
 * login. The caller passes in four things: the user, three suppliers that each give a navigation
 * outcome (success, failure and cancel), and the attributes of the pre-login session. The page
 * must bind the answer through setAnswer before it calls processTwoFactor, because the login
 * context is built from that field. On success a new session is created and the saved attributes
 * are copied into it. An audit event is then fired, and the next step is an email action, a
 * secure-form redirect or the success supplier, in that order. Failures add a faces error, fire an
 * audit event and take the failure supplier's outcome.
 */
package com.evtenia.ga.ui.wc.login;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.ChallengeRequiredLoginException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserMaxSessionsException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.DiskQuotaException;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.email.EmailActionAPI;
import com.evtenia.ga.core.email.EmailActionRequest;
import com.evtenia.ga.core.email.EmailActionResponse;
import com.evtenia.ga.core.email.ShareItemEmailResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.secureform.SecureFormRenderUtility;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Supplier;

import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.application.NavigationCase;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This form is the backing bean for the challenge response page.
 *
 */
public class TwoFactorLoginForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TwoFactorLoginForm.class);
    public static final String FORM_NAME = "twoFactorLoginForm";

    /**
     * This field is not final, so assigning it changes the bundle that getBundleString reads for
     * every instance.
     */
    protected static String MESSAGE_BUNDLE = "com.evtenia.ga.webclient.Login";

    protected WebUserVO webUser = null;

    /**
     * In the shown code these four view fields are only read through their getters, so they keep
     * these defaults unless a subclass sets them.
     */
    protected boolean additionalContentDisplayed = false;
    protected String additionalContentView = "";
    protected boolean additionalSubContentDisplayed = false;
    protected String additionalSubContentView = "";
    protected String answer = null;

    /**
     * Each supplier is called at most once per action and gives the outcome string that JSF
     * navigates to.
     */
    protected Supplier<String> processLoginSuccessful = null;
    protected Supplier<String> processLoginFailed = null;
    protected Supplier<String> processCancelledChallenge = null;

    /**
     * Holds the attributes of the session the user had before the challenge; processTwoFactor
     * copies them into the session it creates.
     */
    protected Map<String, Object> sessionAttributesToTransfer = null;

    protected boolean displayLoginForm = true;

    public TwoFactorLoginForm()
    {
        // A bean built without a user has no one to challenge, so it sends the browser back to the
        // sign-in page and its fields keep their defaults.
        UIUtilities.sendRedirect("/webclient/Login.xhtml");
    }

    public TwoFactorLoginForm(WebUserVO webUser, Supplier<String>processLoginSuccessful,
                              Supplier<String>processLoginFailed, Supplier<String>processCancelledChallenge,
            					Map<String, Object>sessionAttributesToTransfer)
    {
        this.webUser = webUser;
        this.processLoginSuccessful = processLoginSuccessful;
        this.processLoginFailed = processLoginFailed;
        this.processCancelledChallenge = processCancelledChallenge;
        this.sessionAttributesToTransfer = sessionAttributesToTransfer;
    }

    /**
     * Empty here; it is a hook that subclasses can override.
     */
    public void initialize()
    {
    }

    /**
     * Empty by default; subclasses can supply the challenge text shown to the user.
     */
    public String getPrompt(){
    	return "";
    }
    /**
     * Returns the web client login context used to login the challenged user.
     *
     * @return WebClientLoginContext The object to use to login the challenged user.
     *
     */
    public WebClientLoginContext getLoginContext()
    {
        // The answer field is passed as the credential, so it is null if the page never called
        // setAnswer. The listener info is looked up from the address of the current request.
        return new WebClientLoginContext(this.webUser.getName(), this.answer,
        			GHTTPSListenerInfoCache.getInstance().findInfoByAddress(UIUtilities.getRequest()));
    }

    /**
     * Used to login the user after providing the correct answer to the challenge.
     *
     * @param loginContext The context used to login the user.
     * @throws LoginException If the user cannot be logged.
     *
     */
    public void login(WebClientLoginContext loginContext) throws LoginException
    {
        // Any refusal arrives as a LoginException subtype, which processTwoFactor sorts by type in
        // its catch blocks.
        LoginMethods.getCache().loginWebUserTwoFactor(loginContext);
    }

    /**
     * Hook that processTwoFactor calls after the audit event and before it picks the next page.
     */
    public void loginWasSuccess(){
    	//do nothing
    }
    /**
     * Logs the user who responded to the challenge correctly.
     *
     * @return A string that indicates the navigation rule to access
     * the next page after the method is invoked (home page, error page, etc...)
     *
     */
    public String processTwoFactor()
    {
        String nextPage = null;
        long start = System.currentTimeMillis();

        try
        {
        	UIUtilities.getSession(false);
        	WebClientLoginContext ctx = this.getLoginContext();
        	// The context carries the full user record as well as the name and answer it was built
        	// from.
        	ctx.setWebUser(this.webUser);
			this.login(ctx);

            // The new session is created only after login succeeds, so a refused answer never
            // produces an authenticated session.
            HttpSession session = WebClientUIUtilities.createSession(this.webUser);

            //Transfer session attributes from the login session to the newly created one
            Map emailTokenParams = null;
            SecureFormVO secureForm = null;

            // Keys are matched ignoring case. An email-token entry whose value is a Map is
            // remembered and is also copied into the session, because only the secure-form key is
            // held back from copying.
            Set<String>keys = this.sessionAttributesToTransfer.keySet();
            for (String key : keys)
            {
                    Object o = this.sessionAttributesToTransfer.get(key);

                    if ( key.equalsIgnoreCase(SessionAttributes.EMAIL_TOKEN_PARAMS.getAttributeKey()) &&
                            o instanceof Map)
                        emailTokenParams = (Map) o;

                   	if ( key.equalsIgnoreCase(SessionAttributes.SECURE_FORM.getAttributeKey()) )
		                    secureForm = (SecureFormVO) o;
		            else
		                    session.setAttribute(key, o);
            }
            HttpServletRequest request = UIUtilities.getRequest();
            // The device id is read from the new session after the transfer, so it is present when
            // a device id was among the transferred attributes.
            String deviceId = (String)session.getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());
            // Without a device id the login is audited as a plain web event. If the typed username
            // equals the user's name ignoring case, for example "user1" against "USER1", the plain
            // remark is used; otherwise the alias remark names both.
            if (StringUtilities.isEmpty(deviceId))
            {
		            String details = null;
		            if (ctx.getUsername().equalsIgnoreCase(this.webUser.getName()))
		            	details = MessageFormat.format(WebClientMessages.getEnglishString("auditRemarks.login.successful"),
		            			this.webUser.getName());
		            else
		    			details = MessageFormat.format(WebClientMessages.getEnglishString("auditRemarks.login.successfulWithAlias"),
								this.webUser.getName(), ctx.getUsername());
		            GHTTPSEventUtilities.fireGhttpsLoginSuccessfulEvent(GHTTPSService.getInstance(), request, start, details);
            }
            else
            {
            	// With a device id, the session record is refreshed through the service before the
            	// device id is set on it, and then a device login event is fired with the user's
            	// domain id.
            	WebUserSession wus = WebUserSessionUtilities.getWebUserSession(request);
        		//Update session with proper information
		        GHTTPSService.getInstance().updateSession(wus);
            	wus.setDeviceId(deviceId);
            	new GoDriveEventIssuer(wus).fireDeviceLoginSuccessfulEvent(start,
            			System.currentTimeMillis(),this.webUser.getDomain().getId(), true);
            }
            loginWasSuccess();

            // Only one follow-up runs: an email action comes first, then a secure form the user
            // and the form both allow, and otherwise the success supplier.
            if (emailTokenParams != null)
            {
                // Handle the email action request and return the appropriate response
            	WebUserSession wus = WebUserSessionUtilities.getWebUserSession(UIUtilities.getRequest());
            	EmailActionRequest emailRequest = new EmailActionRequest(wus, emailTokenParams);
            	EmailActionResponse response = EmailActionAPI.handleEmailAction(emailRequest);

            	return handleEmailActionResponse(this.webUser, response);
            }
            else if (secureForm != null && this.webUser.isSecureFormAllowed() && secureForm.isWebClientEnabled())
            {
            		// After the redirect, nextPage stays null, so JSF renders no outcome of its
            		// own. If the redirect fails, the error is only logged.
            		String urlToRedirect = SecureFormRenderUtility.processPrivateForm(secureForm, this.webUser, request, UIUtilities.getResponse());
            		try
            		{
                        FacesContext.getCurrentInstance().getExternalContext().redirect(urlToRedirect);
            		}
            		catch(IOException e)
            		{
            			LOGGER.error(e.getMessage(), e);
            		}
            }
            else
            {
                nextPage = this.processLoginSuccessful.get();
            }
        }
        catch (ChallengeRequiredLoginException e) {
        	// user needs to again complete the challenge
        	return null;
        }
        catch (FailedLoginException e)
        {
			String msg = WebClientMessages.getLocalizedFacesString("error.login.accessdenied");
			UIUtilities.addError(msg);
			auditLoginFailedEvent(UIUtilities.getRequest(), start, this.webUser.getName(), e);
			// A just-disabled account gets a second event in addition to the failed-login audit.
			if (e instanceof AccountJustDisabledException)
				GHTTPSEventUtilities.fireGhttpsAccountDisabledEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(), start,
						this.webUser.getName());

            nextPage = loginFailed();
        }
        catch (LoginException e)
        {
        	// The generic internal-error text is replaced only when the cause is the
        	// maximum-sessions limit.
        	String msg =  WebClientMessages.getLocalizedFacesString("error.login.internalError");
			if (e instanceof WebUserMaxSessionsException)
				msg = WebClientMessages.getLocalizedFacesString("error.login.maxSessions");
			UIUtilities.addError(msg);
			auditLoginFailedEvent(UIUtilities.getRequest(), start, this.webUser.getName(), e);
			nextPage = loginFailed();
        }
        return nextPage;
    }

	/**
	 * The outcome of a refused answer; where it redirects (the sign-in page's "login"), its
	 * messages go with it in the flash.
	 */
	private String loginFailed()
	{
		// The failure outcome is looked up as a navigation case. The faces messages are kept in
		// the flash only when that case exists and redirects, since request-scoped messages would
		// otherwise be lost on the redirect. An outcome with no navigation rule gives null here
		// and keeps nothing.
		String outcome = this.processLoginFailed.get();
		FacesContext context = FacesContext.getCurrentInstance();
		NavigationCase next = ((ConfigurableNavigationHandler)context.getApplication().getNavigationHandler())
				.getNavigationCase(context, null, outcome);
		context.getExternalContext().getFlash().setKeepMessages(next != null && next.isRedirect());
		return outcome;
	}

	private void auditLoginFailedEvent(HttpServletRequest request, long start, String webUserName, LoginException cause)
	{
		// This reads the current request's session, creating one if none exists, because a failed
		// login never created a new session.
		HttpSession session = request.getSession();
		String deviceId = (String)session.getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());
		if (StringUtilities.isEmpty(deviceId))
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), request, start, webUserName, cause.getMessage(),
					cause);
		else
		{
			// The session record is built on the spot only to carry the event; its tracking id
			// comes from the service using the servlet session id.
			WebUserSession wus = new WebUserSession(session.getId(),
            		GHTTPSService.getInstance().getTrackingId(session.getId()), 0,
            		webUserName, null, request.getLocalAddr(),
                    request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(), null);//NOSONAR
			wus.setDeviceId(deviceId);
            	new GoDriveEventIssuer(wus).fireDeviceLoginFailedEvent(start,
            			System.currentTimeMillis(),cause, -1);
		}
	}
	/**
     * Handles the email action response and returns the appropriate outcome string.
     *
     * @param webUser The authenticated web user.
     * @param response The response of the email action request.
     */
    protected String handleEmailActionResponse(WebUserVO webUser, EmailActionResponse response)
    {
        // Only share responses get their own page and message; any other email action continues
        // like a normal login.
        if (response instanceof ShareItemEmailResponse)
        {
            ShareItemEmailResponse shareResponse = (ShareItemEmailResponse)response;

            Message.Severity severity = null;
            String messageKey = null;

            // A successful share response is reported as information, with the key chosen by
            // whether the item was accepted or rejected.
            if (shareResponse.isSuccessful())
            {
                severity = Message.Severity.INFO;
                if (shareResponse.isAccepted())
                {
                    messageKey = "info.item.share.accepted";
                }
                else
                {
                    messageKey = "info.item.share.rejected";
                }
            }
            else
            {
                severity = Message.Severity.ERROR;
                Exception e = shareResponse.getException();
                if (e instanceof InvalidParameterException)
                {
                    // An invalid-parameter failure goes straight to the shared-items list without
                    // storing a message.
                    return "/webclient/godrive/SharedItems.xhtml?faces-redirect=true";
                }
                else if (e instanceof DiskQuotaException)
                {
                    messageKey = "error.user.disk.quota.exceeded";
                }
                else if (e instanceof NoAccessException)
                {
                    messageKey =  "error.share.invalid.token";
                }
                else if (e instanceof SharedItemNotPendingException)
                {
                    messageKey = "error.shared.item.not.pending";
                }
                else
                {
                    messageKey = "error.unknown";
                }
            }
            Message message = new Message(severity, messageKey);

            // The message goes into the session rather than the faces context, so the redirected
            // page can read it under the key "message".
            UIUtilities.getSession().setAttribute("message", message);
            return "/webclient/godrive/GoDrive.xhtml?faces-redirect=true";
        }
        else
        {
            return this.processLoginSuccessful.get();
        }
    }

    /**
     * Goes back to the login page if the user is unable to provide the correct answer to the challenge.
     *
     * @return A string that indicates the login page should be redisplayed.
     *
     */
    public String cancelTwoFactor()
    {
        // The caller decides where a cancelled challenge leads.
        return this.processCancelledChallenge.get();
    }

    public String getAnswer()
    {
        return this.answer;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public String getAdditionalContentView()
    {
        return this.additionalContentView;
    }

    public boolean isAdditionalContentDisplayed()
    {
        return this.additionalContentDisplayed;
    }

    public boolean isAdditionalSubContentDisplayed()
    {
        return this.additionalSubContentDisplayed;
    }

    public String getAdditionalSubContentView()
    {
        return this.additionalSubContentView;
    }

    public boolean isDisplayLoginForm()
    {
        return this.displayLoginForm;
    }

    protected static String getBundleString(String key)
    {
    	// The bundle is resolved for the browser's locale; ResourceBundle.getString throws
    	// MissingResourceException for an unknown key.
    	ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, WebClientUIUtilities.getBrowserLocale());
    	return bundle.getString(key);
    }
}

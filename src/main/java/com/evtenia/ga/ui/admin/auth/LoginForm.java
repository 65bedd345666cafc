/*
 * Backs the administrator login page and takes the visitor from an empty form to an authenticated
 * session. initializeLogin runs once per instance and may finish login on its own, by client
 * certificate, or hand off to a SAML identity provider when one is forced; nextStep applies a
 * routing rule to the typed user name and either starts SAML or moves to the password step; login
 * authenticates, may divert to a two-factor, password-change or challenge flow, and otherwise
 * swaps the HTTP session for a fresh one carrying the principal, roles and preferences. The step,
 * challenge and preferred-login-method fields carry state between these calls within the form's
 * life, and several session attributes are read once and removed.
 */
package com.evtenia.ga.ui.admin.auth;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.prefs.UserPreferences;
import com.evtenia.dpa.security.AccountConfigurationException;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.ChallengeRequiredLoginException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.UserPasswordExpiredException;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.loginmethod.LoginRoutingRule;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.saml.SAMLAPI;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.admin.AdminListenerInfo;
import com.evtenia.ga.core.services.admin.AdminListenerInfoCache;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.changepassword.ForcePasswordChangeForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.message.APIExceptionResolver;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginForm implements Serializable 
{
	private static final long serialVersionUID = 135035325146013626L;
	private static final Logger LOGGER = LoggerFactory.getLogger(LoginForm.class);
    /**
     * JSF navigation outcome used for the HTTP-POST SAML binding; that page receives ActionURL,
     * SAMLRequest and RelayState as request attributes.
     */
    private static final String SSO_AUTOSUBMIT_PAGE = "SubmitSSOAuthRequest.xhtml";
    /**
     * Request parameter names below are matched ignoring case; only the first matching parameter
     * is looked at.
     */
    private static final String SSO_BYPASS_PARM = "SAML";
    private static final String ROUTING_BYPASS_PARM = "ROUTINGRULES";
    private static final String IFRAME_PARM = "IFRAME";

    /**
     * Guards initializeLogin and initializeHS1SAMLLogin so their work runs at most once per
     * instance; set only on paths that reach their end or the certificate login.
     */
    private boolean initialized = false;
    private String username = null;
    private String password = null;

    /**
     * Error passed in through the request attribute "message"; it is shown only when isErrorsExist
     * is called, and only once.
     */
    private String errorMessage = null;
    private boolean addErrorMessage = false;

    private boolean challengeRequested = false;
    private String challengeText = null;
    /**
     * Opaque state returned with a login challenge; it is handed back to the login context when
     * the user resubmits, so the server can match the answer to its challenge.
     */
    private byte[] challengeState = null;

    /**
     * 0 means not yet chosen; 1 is the user-name step shown when routing is enabled, 2 is the
     * password step.
     */
    private int step = 0;
	/**
	 * Stays -1 unless nextStep ran, so a login without routing passes -1 as the login method id.
	 */
	private int preferedLoginMethod = -1;
	private String focusField = null;    
	/**
	 * Starts from the HS1 mode flag and can be overridden by the IFRAME request parameter in
	 * initializeHS1SAMLLogin.
	 */
	private boolean embeddedInIFrame = false;
	
    /**
     * Default constructor
     */
    public LoginForm() 
    {
        // getInfoMessage removes what it reads from the session, so this constructor usually
        // consumes the logout or info message and initializeLogin's later call finds nothing
        // unless it was set again.
        this.errorMessage = (String)UIUtilities.getRequest().getAttribute("message");
        if (!StringUtilities.isEmpty(this.errorMessage))
        	this.addErrorMessage = true;
        
        String infoMessage = getInfoMessage();
        if (!StringUtilities.isEmpty(infoMessage))
            UIUtilities.addInfo(infoMessage);
            
        this.embeddedInIFrame = HS1API.isHS1Mode();        
    }
    
    public void initializeLogin() 
    {
        if (!this.initialized) {
        	// Every fresh login attempt marks the session as not HS1; initializeHS1SAMLLogin sets
        	// it to true only after a SAML request was started.
        	UIUtilities.getSession(true).setAttribute(SessionAttributes.HS1_SESSION.getAttributeKey(),false);
            try {
                Boolean externalExceptionMessagePresent = getExternalExceptionMessagePresent();

                // Add FacesMessages from previous session
                UIUtilities.addMessagesFromSession();

                String infoMessage = getInfoMessage();
                if (infoMessage != null)
                    UIUtilities.addInfo(infoMessage);
                
                // A step that an action of this request chose (nextStep, cancelLogin) is kept: the
                // form lives for one request, and the page that action leads to initializes it.
                if (this.step == 0 && this.isRoutingEnabled())
                	this.step = 1;
                else if (this.step == 0)
                	this.step = 2;
                
                // An error left in the session by a SAML flow takes priority; when present, no
                // certificate or forced-IdP login is attempted in this request.
                if (externalExceptionMessagePresent)
                {
                    this.errorMessage =  getExternalExceptionMessage();
                    UIUtilities.addError(this.errorMessage);
                }
                else
                {
                		// A non-empty "outcome" session attribute suppresses the automatic
                		// certificate and SAML logins; it is removed each time so it affects a
                		// single page load.
                		boolean SSOLoggedOut = false;
                    HttpSession session = UIUtilities.getSession(false);
                    if (session != null)
                    {
                    	String str = (String) session.getAttribute("outcome");
                    	SSOLoggedOut = !StringUtilities.isEmpty(str);
                    	session.removeAttribute("outcome");
                    }
                    
                    // Returning here skips the line that sets initialized, so in HS1 mode this
                    // method runs its body again on the next call.
                    if (this.isHS1Mode() && !SSOLoggedOut)
                    	return;
                    
                    if (!SSOLoggedOut) {
						// A non-null context means the request carried a client certificate
						// accepted for admin login; login(context) then builds the session and the
						// browser is sent to the dashboard.
						AdminClientLoginContext loginContext = 
							ServletUtilities.loginWithDigitalCertificate(UIUtilities.getRequest(), SubmittedFromType.ADMIN);
						if (loginContext != null) {            
							this.initialized = true;
							this.login(loginContext);
						    FacesContext.getCurrentInstance().getExternalContext().redirect(
						    		UIUtilities.getRequest().getContextPath() + "/Dashboard.xhtml");
						    return;
						}
                    }
                    
                    //bypass SAML when requested
                    boolean performSSOLogin = true;
					// SAML=false (or any value other than "true", ignoring case) turns off the
					// automatic IdP redirect; an empty value leaves it on. Boolean.parseBoolean
					// never throws, so the catch never runs.
					Enumeration<String> attributeList = UIUtilities.getRequest().getParameterNames();
					while (attributeList.hasMoreElements()) {
						String key = attributeList.nextElement();
						if (!key.equalsIgnoreCase(SSO_BYPASS_PARM)) continue;
						String value = UIUtilities.getRequest().getParameter(key);
						if (!StringUtilities.isEmpty(value)) {
							try {
								performSSOLogin = Boolean.parseBoolean(value);
								break;
							}
							catch (Exception ignore) {}
						}
						break;
					}
					
					if (performSSOLogin && !SSOLoggedOut) {
						// The listener is found from the address the request arrived on; its SSO
						// settings are used only when that listener forces IdP login.
						AdminListenerInfo info = AdminListenerInfoCache.getInstance().findInfoByAddress(
								UIUtilities.getRequest());					
						AdminSingleSignOnSettings settings = info.getSSOSettings();
						if (info.isForceIDPLogin()) 
						{	//IDP login is forced; if settings are available, attempt redirect
							if (settings != null)
								this.performSAMLLogin(settings);
							else {
								// The system log gets a detailed message in the system log locale
								// naming the listener, while the user sees only a generic internal
								// error in the UI language.
								String errMsg = MessageFormat.format(getBundleString(
										"error.saml.login", DPASettings.getCurrentSettings()
									.getSystemLogLocale()),info.getName());
								LOGGER.error(errMsg);
								UIUtilities.addError(getBundleString("error.login.internalError", 
										AdminClientUIUtilities.getCurrentLanguage()));
							}
						}
					}
                }
            }
            catch (Throwable t) {
                // Any failure, including errors thrown by the redirect, is logged and the form
                // still becomes initialized, so the page renders the normal login fields.
                LOGGER.error(getBundleString("error.initialize", 
                		DPASettings.getCurrentSettings().getSystemLogLocale()), t);
            }
            this.initialized = true;
        }
    }
    
    public void initializeHS1SAMLLogin() 
    {
       	// Parsed on every call, even after initialization, so the IFRAME parameter always updates
       	// embeddedInIFrame; a missing parameter keeps the HS1 default.
       	String SSOSetting = UIUtilities.getRequest().getParameter(IFRAME_PARM);
    	if (StringUtilities.isNotEmpty(SSOSetting)) {
       		try {
       			this.embeddedInIFrame = Boolean.parseBoolean(SSOSetting);
       		}
       		catch(Exception e){}
       	}
    	
        if (!this.initialized)
        {
        	UIUtilities.getSession().setAttribute(SessionAttributes.HS1_SESSION.getAttributeKey(),false);
        	if (this.embeddedInIFrame)
        	{
                AdminListenerInfo info = AdminListenerInfoCache.getInstance().findInfoByAddress(
                        UIUtilities.getRequest());
                // Settings come from the login method cache by the literal id 102, not from the
                // listener; info is used only for its name in the error message.
                AdminSingleSignOnSettings settings = (AdminSingleSignOnSettings)LoginMethods.
                	getCache().getSSOSettings(102);
                if (settings != null) {
                	// The HS1 flag is set only after the SAML request was issued; on failure it is
                	// reset to false and an internal error is shown.
                	this.performSAMLLogin(settings);
                	//Mark the session as an HS1 session
                	UIUtilities.getSession().setAttribute(SessionAttributes.HS1_SESSION.getAttributeKey(),true);
                }
                else 
                {
                	String errMsg = MessageFormat.format(getBundleString(
                				"error.saml.login", DPASettings.getCurrentSettings()
                				.getSystemLogLocale()),info.getName());                    			
                	LOGGER.error(errMsg);
                	UIUtilities.addError(getBundleString("error.login.internalError", 
                			AdminClientUIUtilities.getCurrentLanguage()));
                	UIUtilities.getSession().setAttribute(SessionAttributes.HS1_SESSION.getAttributeKey(),false);
                }
        	}
        	this.initialized = true;
        }
    }
        
    private void performSAMLLogin(SingleSignOnSettings settings)
    {
        // The settings are stored in the session before the request is built, so they are present
        // even if building or sending the request fails.
        UIUtilities.getSession().setAttribute(SessionAttributes.SSO_SETTINGS.getAttributeKey(),
                settings);
        try {
            FacesContext context = FacesContext.getCurrentInstance();
            ExternalContext exContext = context.getExternalContext();
            HttpServletRequest request = (HttpServletRequest)exContext.getRequest();

            // Relay state is the provider's base site URL followed by the fixed dashboard path, so
            // after IdP login the browser returns to the dashboard.
            String relayState = settings.getSsoBaseSiteUrl() + "/goanywhere" + 
            	"/Dashboard.xhtml";
            // POST binding renders an auto-submitting page with the encoded request; redirect
            // binding sends the browser straight to a URL built with the request locale. Any other
            // binding only stores the settings.
            if (settings.getSupportedBinding() == SingleSignOnSettings.FlowBinding.HTTP_POST) {
                String idpPostURL = settings.getIdentityProviderPostURL();
                String request2 = SAMLAPI.buildSAMLAuthenticationRequest(settings);
                request.setAttribute("ActionURL", idpPostURL);
                request.setAttribute("SAMLRequest", request2);
                request.setAttribute("RelayState", relayState);
                context.getApplication().getNavigationHandler().handleNavigation(
                		context, null, SSO_AUTOSUBMIT_PAGE);
            }
            else if (settings.getSupportedBinding() == SingleSignOnSettings.FlowBinding.HTTP_REDIRECT) {
                String redirectString = SAMLAPI.buildSAMLAuthenticationRequestURL(settings, relayState, 
                		UIUtilities.getRequest().getLocale());
                exContext.redirect(redirectString);
            }
        }
        catch(APIException e) {
        	// API errors go to the log through the resolver only; other failures also show a
        	// generic error to the user.
        	APIExceptionResolver.processForLog(e);
        }
        catch (Exception e) { 
            UIUtilities.addError(SecurityMessages.getUIString("error.other", UIUtilities.getRequest().getLocale()));
            LOGGER.error(getBundleString("error.saml.unknown", DPASettings.getCurrentSettings().getSystemLogLocale()), e);
        }
    }
    
    private boolean validateUserName() 
    {
        boolean valid = true;
        // An empty user name adds an error in the request locale and clears the password so it is
        // not echoed back on redisplay.
        if (StringUtilities.isEmpty(this.username)) {
	         valid = false;
	         UIUtilities.addError(getBundleString("error.username.required", UIUtilities.getRequest().getLocale()));
	         this.password = null;
         }
    	
        return valid;
    }
    
    public String nextStep() 
    {
    	if(!this.validateUserName())
    		return null;
    	
    	//get login method assigned to user
    	LoginRoutingRule rule = LoginSettings.getInstance().getAdminClientRoutingFilter().getRule(this.username);
    	// A user-defined rule defers to the login method stored on the user record; if the lookup
    	// throws DAOException the user simply gets the password step.
    	if (rule.isUserDefined()) {
    		try {
                UserVO user = UserAPI.findUserForLogin(new SystemSession(),this.username);
        		SingleSignOnSettings sso = LoginMethods.getCache().getSSOSettings(user.getLoginMethod());
        		if (sso != null) {
        			this.performSAMLLogin(sso);	
        			return null;
        		}
			} catch (DAOException e) {}
    	}
    	else {
    		SingleSignOnSettings sso = LoginMethods.getCache().getSSOSettings(rule.getLoginMethod());
    		if (sso != null) {
    			this.performSAMLLogin(sso);	
    			return null;
    		}
    	}
    
    	// The rule's method id is kept even for user-defined rules and later passed to the login
    	// context in login().
    	this.preferedLoginMethod = rule.getLoginMethod();
    	this.step = 2;		
    	this.focusField = "formPanel:loginGrid:value";
    	// Puts focus on the password input on the client, matched by an id ending in "value".
    	UIUtilities.executeScript("$(\"[id$='value']\").focus()");
    	
    	return "login";
    }
    
    public String cancelLogin() {
    	this.username = null;
    	this.password = null;
    	this.focusField = null;
		// Returns to step 1 only when routing is still enabled for this request, e.g. not bypassed
		// by ROUTINGRULES=false.
		if (this.isRoutingEnabled())
    		this.step = 1;
    	else
    		this.step = 2;
		return "login";
	}
    
    /**
     * Returns true if a session attribute containing external exception class
     * message exists
     */
    public Boolean getExternalExceptionMessagePresent() {
        try {
            HttpSession session = UIUtilities.getSession(false);
            // Only the class-name attribute decides presence; the message attribute may be absent.
            // Any exception is logged and reported as false.
            return (session != null && (String)session.getAttribute("saml.error.classname") != null);
        }
        catch (Exception ignore) {
            LOGGER.error(getBundleString("error.messageParse", 
            	DPASettings.getCurrentSettings().getSystemLogLocale()), ignore);
        }
        return false;
    }

    public String getExternalExceptionMessage() {
        String message = null;
        try {
            HttpSession session = UIUtilities.getSession(false);
            // Both attributes are read before the class name is checked; a null session throws,
            // which the catch logs and turns into a null result.
            String className = (String)session.getAttribute("saml.error.classname");
            String classMessage = (String)session.getAttribute("saml.error.message");
            if ( className != null) {
                // Prefers the message stored by the SAML flow; with an empty one the generic
                // internal-error text in the request locale is used. The class name is removed
                // either way so the error shows once.
                if (!StringUtilities.isEmpty(classMessage)) {
                    message = classMessage;
                    session.removeAttribute("saml.error.message");
                }
                else
                	message = getBundleString("error.login.internalError", UIUtilities.getRequest().getLocale());
                
                session.removeAttribute("saml.error.classname");
            }
        }
        catch (Exception ignore) {
            LOGGER.error(getBundleString("error.messageParse", 
            	DPASettings.getCurrentSettings().getSystemLogLocale()), ignore);
        }
        return message;
    }

    public boolean isErrorsExist() {
        boolean result = false;

        // One-shot: the first call adds the stored error and returns true, later calls return
        // false without adding it again.
        if (this.addErrorMessage) {
            result = true;
            UIUtilities.addError(this.errorMessage);
            this.addErrorMessage = false;
        }

        return result;
    }

    /**
     * Intentionally empty; calling it keeps the session alive
     */
    public void stayAlive() {
    }

    /**
     * Process logging in
     */
    public String login() {
    	return login(null);
    }
    
    public String login(AdminClientLoginContext loginContext) {
        HttpServletRequest request = UIUtilities.getRequest();
        // Built up front so failure events can be logged even before authentication; user name and
        // id are filled in as they become known.
        UserSession session = new UserSession(
                request.getSession().getId(),
                AdminService.getInstance().getTrackingId(request.getSession().getId()),
                0, this.username, request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(),
                SystemInfo.getAdminInterfaceLocale());

        try
        {
			UserVO user = null;
        	// A certificate-authenticated context from initializeLogin skips the user-name check
        	// and password login; any other path builds a fresh context from the typed
        	// credentials.
        	if (loginContext == null  || !loginContext.isCertificateAuthenticated())
        	{
	        	if (!this.validateUserName())
	        		return null;
        	
	        	loginContext = new AdminClientLoginContext(this.username, this.password, true);
	            
        		//when resubmitting a user/password after a challenge was initially thrown,
	            //be sure to include the previous response state
	            if (this.challengeRequested)
	            	loginContext.setState(this.challengeState);
        	}
            
            loginContext.setLoginMethodId(this.preferedLoginMethod);
            // For certificate logins the user comes from the context; on the password path it is
            // replaced after loginUser succeeds.
            user = loginContext.getAdminUser();
            if (!loginContext.isCertificateAuthenticated()) 
            {
                // Throws one of the login exceptions below on failure or when a challenge is
                // needed; nothing after it runs in that case.
                LoginMethods.getCache().loginUser(loginContext);                
	            user = LoginUtilities.getUserDetails(this.username);
	            user.setPassword(this.password);
	            // Accounts set to certificate authentication are refused a password login even
	            // when the password was correct.
	            if (user.getAuthType() == AdminUserAuthType.CERTIFICATE) 
                    throw new FailedLoginException(getBundleString("error.certificate.required",
                		UIUtilities.getRequest().getLocale()));
            }
            else
            	session.setUserName(user.getName());
            
        	HttpSession oldSession = UIUtilities.getRequest().getSession(false);	
            // Only attributes accepted by isAttributeToKeep (LicenseResponse and goToOutcome)
            // survive the session swap below; all others are dropped with the old session.
            Map<String,Object> preLoginAttributes = new HashMap<String,Object>();
            Enumeration<String> attrs = oldSession.getAttributeNames();
            while (attrs.hasMoreElements()){
            	String key = attrs.nextElement();
            	Object value = oldSession.getAttribute(key);
            	if (this.isAttributeToKeep(key))
            		preLoginAttributes.put(key,value);
            }
            
            // Certificate logins never go to a second factor.
            if (!loginContext.isCertificateAuthenticated() 
            		&& LoginUtilities.isTwoFactorAuthEnabled(user))
            {
            	TwoFactorLoginForm twoFactorLoginForm = this.getTwoFactorLoginFormForUser(user, preLoginAttributes); 
            	// Null when the user's two-factor type is not RADIUS, TOTP or GOTP; the login then
            	// completes as a single-factor login.
            	if(twoFactorLoginForm != null)
	            {
					String message;
					// Names compared ignoring case; when the typed name differs, e.g. typed
					// "jsmith" against user "john.smith", the alias message records both.
					if (this.username.equalsIgnoreCase(user.getName()))
						message = MessageFormat.format(SecurityMessages.getSystemString(
				                "log.successfulFirstFactorLogin"), this.username);
					else
						message = MessageFormat.format(SecurityMessages.getSystemString(
								"log.successfulFirstFactorLoginWithAlias"), user.getName(), this.username);
		            session.setUserId(user.getId());
		            AdminEventUtilities.fireAdminMFAInitiatedEvent(AdminService.getInstance(), session, message);
	            	
				    // The second-factor form travels in a request attribute; the session is not
				    // replaced until that flow succeeds.
				    UIUtilities.getRequest().setAttribute("twoFactorLoginForm",twoFactorLoginForm);
				    return "twoFactorLogin";
            	}
            }
            
            // Record successful login
            LoginUtilities.saveLastLoginDate(user.getId(),
                    new Timestamp(System.currentTimeMillis()));

            // Kill the old session
            String trackingId = null;
            // Invalidating and recreating gives the authenticated user a session id different from
            // the one issued before login, while the tracking id from the old session carries
            // over.
            if (oldSession != null) {
            	trackingId = AdminService.getInstance().getTrackingId(oldSession.getId());
                oldSession.invalidate();
            }

            // Create a new session
            HttpSession newSession = UIUtilities.getRequest().getSession(true);
            // A new tracking id is requested only when the old session had none.
            if (StringUtilities.isEmpty(trackingId))
            	trackingId = AdminService.getInstance().getTrackingId(newSession.getId());

            // Copy attributes from old session to new
            for (String s : preLoginAttributes.keySet())
            {
            	newSession.setAttribute(s, preLoginAttributes.get(s));
            }

            // Establish the user's principal
            newSession.setAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL,
                    getPrincipal(user));

            // Load authorized roles
            newSession.setAttribute(SecurityConstants.SESSION_KEY_USER_ROLES,
                    getAuthorizedRoles(user));

            // Load the user's preferences
            newSession.setAttribute(SessionAttributes.USER_PREFERENCES.getAttributeKey(),
                    getUserPreferences(user));

            // Not an HS1 session
            newSession.setAttribute(SessionAttributes.HS1_SESSION.getAttributeKey(), false);

            // Update session information
            HttpServletRequest req = UIUtilities.getRequest();
            AdminService service = AdminService.getInstance();
            service.updateSession(newSession, req.getRemoteAddr(), req.getRemotePort(),
            	req.getLocalAddr(), req.getLocalPort(), user.getName(), trackingId);

            service.setSessionSubmittedFrom(newSession.getId(), SubmittedFromType.ADMIN);
            // UIUtilities.getSession() now returns the new session, so domains are loaded onto it.
            DomainAPI.loadAvailableDomains(user, UIUtilities.getSession(), UIUtilities.getRequest().getLocale());

			String message;
			if (loginContext.isCertificateAuthenticated())
				message = MessageFormat.format(SecurityMessages.getSystemString(
	                "log.successfulCertificateLogin"), user.getName());
			else if (this.username.equalsIgnoreCase(user.getName()))
				message = MessageFormat.format(SecurityMessages.getSystemString(
		                "log.successfulLogin"), user.getName());
			else
				message = MessageFormat.format(SecurityMessages.getSystemString(
						"log.successfulLoginWithAlias"), user.getName(), this.username);
			
            // The event object gets the final user name, id and the new session id before the
            // success event fires.
            session.setUserName(user.getName());
            session.setUserId(user.getId());
            session.setId(newSession.getId());
            AdminEventUtilities.fireAdminLoginSuccessfulEvent(AdminService.getInstance(), session, message);
        	return this.processLoginSuccessful();
        }
        catch (UserPasswordExpiredException e)
        {
        	//Attempting to login with a user password that has expired
        	UIUtilities.addError(getBundleString("error.login.passwordExpired", 
        			UIUtilities.getRequest().getLocale()));

            // The user carried by the exception is reloaded in full through a system session for
            // the forced password-change form.
            UserVO u = e.getUser();
            try {
            	ForcePasswordChangeForm fpcForm = new ForcePasswordChangeForm(
            			UserAPI.getDetails(new SystemSession(), u, true));
	            UIUtilities.getRequest().setAttribute("forcePasswordChangeForm", fpcForm);
	            return "forcePasswordChange";
            } catch (DAOException ignore) {
            	// If that reload fails, the error is shown and the method falls through to return
            	// null on the login page.
            	UIUtilities.addError(ignore);
            	this.password = null;
        	} 
        }
        catch (ChallengeRequiredLoginException e) {
            // A challenge is not logged as a failure; the user name stays, the password is
            // cleared, and the page shows challengeText for the next submit.
            this.challengeRequested = true;
            this.challengeState = e.getState();
            this.challengeText = e.getChallenge();
            this.password = null;
            return null;
        }
        catch (FailedLoginException e) {
            // Each failure fires a failed-login event with the exception message, shows a message
            // keyed to the failure kind, and clears all credentials and challenge state.
            logLoginError(this.username, e, session);
            UIUtilities.addError(SecurityMessages.getUIString("error.loginFailed", UIUtilities.getRequest().getLocale()));
            clearFields();
        }
        catch (AccountConfigurationException e) {
            logLoginError(this.username, e, session);
            UIUtilities.addError(SecurityMessages.getUIString("error.credentialsFailed", UIUtilities.getRequest().getLocale()));
            clearFields();
        }
        catch (AccountDisabledException e) {
            logLoginError(this.username, e, session);
            UIUtilities.addError(SecurityMessages.getUIString("error.accountDisabled", UIUtilities.getRequest().getLocale()));
            clearFields();
        }
        catch (LoginException e) {
            logLoginError(this.username, e, session);
            UIUtilities.addError(SecurityMessages.getUIString("error.other", UIUtilities.getRequest().getLocale()));
            clearFields();
        }
        return null;
    }
    
    public String processLoginSuccessful() {
    	HttpSession session = UIUtilities.getRequest().getSession(false);
		// A stored outcome wins once and is removed; without one the user goes to the dashboard
		// with a JSF redirect, so the browser URL changes.
		String goToOutcome = (String)session.getAttribute("goToOutcome");
		if(!StringUtilities.isEmpty(goToOutcome)){
			session.removeAttribute("goToOutcome");
			return goToOutcome;
		}
		return "/Dashboard.xhtml?faces-redirect=true";
    }
    
    public String processLoginFailed() {
    	return "/auth/Login.xhtml";
    }

    /**
     * Process cancelling a response to a challenge
     */
    public String cancelChallenge() {
        // Unlike clearFields this is an action: it also returns the "login" outcome and leaves
        // step unchanged.
        this.challengeRequested = false;
        this.challengeState = null;
        this.challengeText = null;
        this.password = null;
        this.username = null;
        return "login";
    }

    private void clearFields() {
        this.username = null;
        this.challengeRequested = false;
        this.challengeState = null;
        this.challengeText = null;
        this.password = null;
    }
    
    
    public boolean isAttributeToKeep(String attribute) {
    	boolean isApiAttribute = false;
    	// Names are compared ignoring case; anything else returns false.
    	if (attribute.equalsIgnoreCase("LicenseResponse"))
    	{
    		isApiAttribute = true;
    	}
    	else if (attribute.equalsIgnoreCase("goToOutcome"))
    	{
    		isApiAttribute = true;
    	}
        return isApiAttribute;
    }
    
    public boolean isPollingEnabled() {
        // A timeout of 0 turns polling off.
        int interval = SettingsAPI.getAdminSecuritySettings().getSessionTimeout();
        return (interval != 0);
    }

    /**
     * Example: a timeout of 30 gives 28, in the same units as the timeout.
     */
    public int getPollingInterval() {
        // Subtract 2 from the timeout
        // This will cause the client refresh before the server session expires
        return SettingsAPI.getAdminSecuritySettings().getSessionTimeout() - 2;
    }

    public String getAllowSavingBrowserCredentialsText() {
    	// Returns the text "on" or "off" rather than a boolean, for use directly as a string in
    	// the page.
    	String status = "off";
    	if (SettingsAPI.getAdminSecuritySettings().isAllowSavingCredentials())
    		status = "on";
    	
    	return status;
    }

    public boolean isAllowSavingAdminCredentials() {
        return SettingsAPI.getAdminSecuritySettings().isAllowSavingCredentials();
    }

    public String getEnvironmentName() {
        return DPASettings.getCurrentSettings().getEnvironmentName();
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isChallengeRequested() {
        return this.challengeRequested;
    }

    public void setChallengeRequested(boolean challengeRequested) {
        this.challengeRequested = challengeRequested;
    }

    public String getChallengeText() {
        return this.challengeText;
    }

    public void setChallengeText(String challengeText) {
        this.challengeText = challengeText;
    }

    public String getInfoMessage() {
        String loginMsg = null;
        // Uses an existing session only; with none, null is returned.
        HttpSession session = UIUtilities.getSession(false);
        if (session != null) {
            // See if there's a logout message
            String key = (String)session.getAttribute(
                    SessionAttributes.LOGOUT_MESSAGE_KEY.getAttributeKey());
             // The logout key is always removed; when it was set it takes precedence and is
             // translated in the current UI language, otherwise the stored login info text is used
             // as is and removed.
             session.removeAttribute(
                    	SessionAttributes.LOGOUT_MESSAGE_KEY.getAttributeKey());
            if (StringUtilities.isNotEmpty(key))
				loginMsg = SecurityMessages.getUIString(key, 
						AdminClientUIUtilities.getCurrentLanguage());	
			else {    
	            // Get the login info message
				loginMsg = (String)session.getAttribute(
	                        SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey());
				session.removeAttribute(
	                    	SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey());
	        }
        }
        return loginMsg;
    }

    static DefaultUserPrincipal getPrincipal(UserVO user) {
    	// Shared by the login paths to build the session principal from the user record.
    	return LoginUtilities.toPrincipal(user);
    }

    static void logLoginError(String userName, Exception e, UserSession session) {
        // The user name is trimmed for the message, but the session gets it untrimmed.
        String messageTemplate = SecurityMessages.getSystemString("log.failedLogin");
        String message = MessageFormat.format(messageTemplate, StringUtilities.safeTrim(userName),
                e.getMessage());

        AdminService.getInstance().setSessionSubmittedFrom(session.getId(), SubmittedFromType.ADMIN);
        HttpServletRequest request = UIUtilities.getRequest();
        session.setLocalAddress(request.getLocalAddr());
        session.setLocalPort(request.getLocalPort());
        session.setRemoteAddress(request.getRemoteAddr());
        session.setRemotePort(request.getRemotePort());
        session.setUserName(userName);

        AdminEventUtilities.fireAdminLoginFailedEvent(AdminService.getInstance(), session, message);
    }

    /**
     * Wraps DAOException in UnexpectedLoginException so callers deal with login errors only.
     */
    static Set<String> getAuthorizedRoles(UserVO user) throws LoginException {
        try {
            return UserAPI.getAuthorizedRoles(user);
        }
        catch (DAOException e) {
            throw new UnexpectedLoginException(e.getMessage(), e);
        }
    }

    static UserPreferences getUserPreferences(UserVO user) {
        String userPrefs = null;
        try {
            // A DAO failure is logged and treated as having no stored preferences.
            userPrefs = UserAPI.getUserPeferencesXML(AdminClientUIUtilities.getAdminUserSession(), user);
        }
        catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        UserPreferences prefs = null;
        try {
            // No stored XML or XML that fails to decode both yield a default UserPreferences, so a
            // user always gets a preferences object.
            if (userPrefs == null)
                prefs = new UserPreferences();
            else {
				XMLBeanDecoder decoder = new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());            
		        prefs = (UserPreferences)decoder.decode(userPrefs);
	        }
        }
        catch (DecodingException e) {
            LOGGER.error(e.getMessage(), e);
            prefs = new UserPreferences();

       }
        return prefs;
    }
    
    public boolean isRoutingEnabled()
    {
    	// Global routing setting, overridden off for this request by ROUTINGRULES=false.
    	boolean routingEnabled = LoginSettings.getInstance().isAdminClientRoutingEnabled();
    	if (routingEnabled && this.isRoutingBypassed())
    		routingEnabled = false;
    	
    	return routingEnabled;
    }
    
	/**
	 * Return a string from the resource bundle
	 */
	public static String getBundleString(String name, Locale locale) {
		// ResourceBundle throws MissingResourceException if the bundle or key is absent; callers
		// here do not catch it except initializeLogin's Throwable handler.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auth.Login", locale);
		return bundle.getString(name);
	}
    
    private TwoFactorLoginForm getTwoFactorLoginFormForUser(UserVO user, 
    		Map<String,Object> preLoginAttributes)  
    {
    	TwoFactorLoginForm twoFactorLoginForm = null;
    	// The stored type string is parsed each time; unrecognized values fall past all branches
    	// and leave the result null.
    	TwoFactorAuthType authType = TwoFactorAuthType.parse(user.getTwoFactorAuthType()); 
    	if (authType == TwoFactorAuthType.RADIUS)
		{
			// Only the RADIUS form gets the entered password.
			twoFactorLoginForm = new RadiusTwoFactorLoginForm(user,password,
				this.processLoginSuccessful(), this.processLoginFailed(),preLoginAttributes);
		}
		else if (authType == TwoFactorAuthType.TOTP)
		{
			twoFactorLoginForm = new TOTPTwoFactorLoginForm(user,
					this.processLoginSuccessful(), this.processLoginFailed(), preLoginAttributes);
		}
		else if (authType == TwoFactorAuthType.GOTP)
		{
			twoFactorLoginForm = new GOTPTwoFactorLoginForm(user,
					this.processLoginSuccessful(), this.processLoginFailed(), preLoginAttributes);	
		}
    	return twoFactorLoginForm;
    }

    public int getStep()
    {
    	return this.step;
    }
    
    public String getFocusField()
    {
    	return this.focusField;
    }
    
    public boolean isHS1Mode(){
    	return HS1API.isHS1Mode();
    }
    
    public void hs1Redirect(){
    	try {
    		// Falls back to the login page under this context path when the route is empty;
    		// redirect errors are only logged.
    		String url = HS1API.getInfo(new SystemSession()).getProductUIRoute();
    		if (StringUtilities.isEmpty(url))
    			url = UIUtilities.getRequest().getContextPath() + "/auth/Login.xhtml";
			FacesContext.getCurrentInstance().getExternalContext().redirect(url);
		} 
    	catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
    }
    
    public boolean isLoginFormRendered()
    {
    	// The form is hidden only when both HS1 mode is on and the page is embedded in an iframe.
    	return !this.isHS1Mode() || !this.embeddedInIFrame;
    }
    
    private boolean isRoutingBypassed()
    {
    	boolean routingBypassed = false;
    	Enumeration<String> attributeList = UIUtilities.getRequest().getParameterNames();
		while (attributeList.hasMoreElements()) {
			String key = attributeList.nextElement();
			if (!key.equalsIgnoreCase(ROUTING_BYPASS_PARM)) continue;
			String value = UIUtilities.getRequest().getParameter(key);
			if (!StringUtilities.isEmpty(value)) {
				try {
					// Inverted: ROUTINGRULES=false (or any non-"true" value) bypasses routing,
					// "true" keeps it; an empty value leaves it unbypassed.
					routingBypassed = !Boolean.parseBoolean(value);
					break;
				}
				catch (Exception ignore) {}
			}
			break;
		}
		return routingBypassed;
    }
}

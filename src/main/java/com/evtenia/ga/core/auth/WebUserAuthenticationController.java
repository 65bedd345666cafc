/*
 * Decides whether a web user may log in, using a SAML response or a WS-Trust assertion.
 * authenticate decodes a Base64 response and passes it to authenticateAndAuthorize. That method
 * parses and validates the response and resolves the user through validateUser, which can create
 * or sync the account when settings allow. It then runs validateAccess, replaces the HTTP session
 * and fires a login event; each failure fires a failed-login event and is rethrown.
 * testAuthenticate runs the same checks without a request and gathers the problems into one
 * APIException. The inherited settings field drives auto-creation, syncing and attribute names,
 * and must be a GHTTPSSingleSignOnSettings for the casts in validateUser.
 */
package com.evtenia.ga.core.auth;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.GenericMessage;
import com.evtenia.ga.core.MessageType;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.preferences.PreferencesAPI;
import com.evtenia.ga.core.saml.SAMLResponseWorker;
import com.evtenia.ga.core.saml.SAMLUserCreationRuleFilter;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.admin.services.config.SingleSignOnMessages;

import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.opensaml.xml.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to detect whether a webUser is
 * allowed to login to the system, based on the assertion
 * attached to the incoming parameter.
 * 
 */
public class WebUserAuthenticationController extends AbstractUserAuthenticationController {
  private static final Logger LOGGER = LoggerFactory.getLogger(WebUserAuthenticationController.class);

  public WebUserAuthenticationController(SingleSignOnSettings settings) {
    super(settings);
  }

  /**
   * @param request
   * @param samlResponse
   *          - base64 encoded SAML Response
   * @param deviceId
   */
  public WebUserVO authenticate(HttpServletRequest request, String samlResponse, String deviceId) throws Exception {
    // Decoding happens outside the event-firing try blocks of authenticateAndAuthorize, so a
    // malformed encoding raises here without a failed-login event.
    samlResponse = new String(Base64.decode(samlResponse), "UTF-8");
    return authenticateAndAuthorize(request, samlResponse, deviceId);
  }

  /**
   * Builds and validates the WS-Trust assertion, then resolves the user through validateUser, with
   * its auto-create and sync rules; no HTTP session is set up and no login event is fired.
   */
  public WebUserVO authenticateWSTrust(String wstAssertion) throws Exception {
    SAMLResponseWorker responseWorker = null;
    responseWorker = constructResponseWorkerForWsTrust(wstAssertion);
    validateWSTrustAssertion(responseWorker);
    return validateUser(responseWorker);
  }

  /**
   * Dry run of the SAML checks for a given response, which may be plain XML or Base64 when
   * isEncoded is true. Problems from response validation and from the user lookup are collected
   * rather than thrown one at a time.
   */
  public WebUserVO testAuthenticate(String samlResponse, boolean isEncoded) throws Exception {
    WebUserVO webUserVO = null;
    List messages = new ArrayList();
    String username = null;
    if (isEncoded) {
      samlResponse = new String(Base64.decode(samlResponse), "UTF-8");
    }
    // The validateXML call below sits outside both try blocks, so a bad signature aborts at once
    // instead of joining the collected messages.
    SAMLResponseWorker responseWorker = constructResponseWorker(samlResponse);
    // the XML signature of the assertion must be always validated.
    responseWorker.validateXML();

    // validate the whole assertion and catch all exception
    try {
      validateResponse(responseWorker);
    } catch (APIException e) {
      messages.addAll(e.getMessages());
    }

    // Each path through this block adds a message: an INFO once the user is found, then any errors
    // from validateAccess, or a single error if the lookup fails.
    try {
      username = retrieveUsername(responseWorker);
      WebUserAPI.findWebUserForLogin(username);
      webUserVO = WebUserLoginUtilities.getWebUserDetails(username);
      messages.add(new AuthenticationMessage(MessageType.INFO, "info.authentication.webuser.found", username));
      // Null addresses skip the IP check and the domain-restriction check, since there is no
      // request to take them from.
      validateAccess(webUserVO, null, null);
    } catch (NoDataFoundException ndfe) {
      messages.add(new AuthenticationMessage("error.authentication.webuser.notfound", username));
    } catch (LoginException le) {
      messages.add(new GenericMessage(le.getMessage()));
    } catch (APIException e) {
      messages.addAll(e.getMessages());
    }
    // Any message, the INFO one included, makes the method throw, so callers read the outcome from
    // the APIException's messages.
    if (messages.size() > 0) {
      throw new APIException(messages);
    }
    return webUserVO;
  }

  /**
   * Returns the stored user named in the assertion, creating it on first login when auto-create is
   * on and the creation filters accept the assertion. Otherwise it updates changed attributes when
   * sync is on.
   */
  private WebUserVO validateUser(SAMLResponseWorker responseWorker) throws Exception {
    String username = retrieveUsername(responseWorker);
    WebUserVO webUserVO = null;
    boolean userCreated = false;
    try {
      // A FailedLoginException here is handled as an unknown user; any other exception from the
      // lookup propagates unchanged.
      webUserVO = WebUserLoginUtilities.getWebUserDetails(username);
    } catch (FailedLoginException le) {
      // if the system is configured to create user automatically, create the new webUser
      if (!settings.isAutoCreateUserAllowed()) {
        // The original exception is rethrown, both when auto-create is off and when the filters
        // reject the user.
        throw le;
      }
      if (!new SAMLUserCreationRuleFilter(settings.getCreationFilterSettings().getCreationFilters(), username).accept(responseWorker)) {
        throw le;
      }
      String email = responseWorker.retrieveUserAttribute(settings.getUserEmailAttr(), false);
      // These casts throw ClassCastException unless settings is a GHTTPSSingleSignOnSettings.
      String fName = responseWorker.retrieveUserAttribute(((GHTTPSSingleSignOnSettings)settings).getUserFirstNameAttr(), false);
      String lName = responseWorker.retrieveUserAttribute(((GHTTPSSingleSignOnSettings)settings).getUserLastNameAttr(), false);
      String phone = responseWorker.retrieveUserAttribute(((GHTTPSSingleSignOnSettings)settings).getUserPhoneAttr(), false);
      String alias = null;

      // A failure while reading the alias is only logged; the account is then created with a null
      // alias.
      try {
        alias = retrieveAlias(responseWorker);
      } catch (Exception e) {
        LOGGER.warn("Failed to parse the authentication alias element.");
      }

      addWebUser(username, fName, lName, email, phone, alias);
      // Marks the account as new so the sync block below is skipped, since it was just built from
      // these same attributes.
      userCreated = true;
    }

    // if the system is configured to automatically sync the users, during each login
    // read the user attributes from the assertion and set them to the system
    // if there is a different value from the current log-ed in webUser.
    if (settings.isSyncUserDuringLogin() && !userCreated) {
      String email = responseWorker.retrieveUserAttribute(settings.getUserEmailAttr(), true);
      String fName = responseWorker.retrieveUserAttribute(((GHTTPSSingleSignOnSettings)settings).getUserFirstNameAttr(), true);
      String lName = responseWorker.retrieveUserAttribute(((GHTTPSSingleSignOnSettings)settings).getUserLastNameAttr(), true);
      String phone = responseWorker.retrieveUserAttribute(((GHTTPSSingleSignOnSettings)settings).getUserPhoneAttr(), true);

      boolean valueChanged = false;

      // try to retrieve the webUser VO and compare values.
      WebUserVO internalVO = WebUserAPI.getDetails(new SystemSession(), webUserVO.getId(), true, true, true, false);
      // Only attributes present in the assertion that differ ignoring case overwrite stored
      // values. For example, an incoming first name "Ann" against a stored "ann" is left
      // unchanged, while "Ann" against "Bob" is replaced.
      if (email != null && !email.equalsIgnoreCase(internalVO.getEmail())) {
        internalVO.setEmail(email);
        valueChanged = true;
      }
      if (phone != null && !phone.equalsIgnoreCase(internalVO.getPhone())) {
        internalVO.setPhone(phone);
        valueChanged = true;
      }
      if (fName != null && !fName.equalsIgnoreCase(internalVO.getFirstName())) {
        internalVO.setFirstName(fName);
        valueChanged = true;
      }
      if (lName != null && !lName.equalsIgnoreCase(internalVO.getLastName())) {
        internalVO.setLastName(lName);
        valueChanged = true;
      }

      // The user is saved only when at least one field changed, but the sync info line below is
      // logged either way.
      if (valueChanged) {
        SystemSession session = new SystemSession();
        internalVO.setModifiedBy(session.getUserName());
        WebUserAPI.save(session, internalVO, false);
      }
      LOGGER.info(MessageFormat.format(SingleSignOnMessages.getSystemString("info.webUserSynced"), settings.getLoginMethodName(), username));
    }
    // Reads the user again so the caller gets the created or synced state rather than the earlier
    // webUserVO.
    return WebUserLoginUtilities.getWebUserDetails(username);
  }

  /**
   * Full login for the web service. A parse or validation failure fires a failed-login event and
   * rethrows; on success the user's new HTTP session is filled and a web or device login event is
   * fired.
   */
  private WebUserVO authenticateAndAuthorize(HttpServletRequest request, String samlResponse, String deviceId) throws Exception {
    SAMLResponseWorker responseWorker = null;
    // Stays "unknown" in the failed-login event when parsing fails before retrieveUsername runs.
    String username = "unknown";
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(MessageFormat.format(AuthenticationSystemMessages.getSystemString("debug.auth.saml.assertion.response"), samlResponse));
    }
    // construct the responseWorker from the samlResponse
    InetSocketAddress address = null;
    try {
      responseWorker = constructResponseWorker(samlResponse);
    
      // parse the samlResponse and make sure all its elements are valid
      validateResponse(responseWorker);
      username = retrieveUsername(responseWorker);
    } catch (Exception e) {
      long currentTimeMillis = System.currentTimeMillis();
      // Any parse failure is recorded in the event as an UnexpectedLoginException wrapping the
      // cause, while the original exception is rethrown.
      GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), request, currentTimeMillis, username, e.getMessage(), new UnexpectedLoginException(e));
      throw e;
    }

    try {
      // validate the existence of the webUser object and get the VO object.
      WebUserVO webUserVO = validateUser(responseWorker);
      // The client address feeds the IP check, and the local address on the next line is used to
      // find the listener for the domain-restriction check.
      address = new InetSocketAddress(request.getRemoteAddr(), request.getRemotePort());
      InetSocketAddress intSoc = new InetSocketAddress(request.getLocalAddr(), request.getLocalPort());
      // validate access to the system by the webUser.
      validateAccess(webUserVO, address, intSoc);

      // attach the principal to the webUser
      DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
      principal.setId(webUserVO.getId());
      principal.setName(webUserVO.getName());
      webUserVO.setDefaultWebUserPrincipal(principal);

      // if the user already has a log-ed in session, destroy it
      HttpSession sess = request.getSession(false);
      // Dropping an existing session keeps the attributes and id of any earlier session out of the
      // logged-in one.
      if (sess != null) {
        sess.invalidate();
      }

      // get a fresh session and keep the current user context in it
      sess = request.getSession(true);
      // Seeds the new session with the user, a root working directory and the user's preferences.
      sess.setAttribute("webUserVO", webUserVO);
      sess.setAttribute("cwd", "/");
      sess.setAttribute("preferences", PreferencesAPI.getWebUserPreferences(webUserVO.getId()));

      long loginTime = System.currentTimeMillis();
   
      // Without a device id, this is an ordinary web login; with one, the web user session is
      // updated and tagged with the device id before a device login event is fired.
      if (StringUtilities.isEmpty(deviceId)) {
        String message = MessageFormat.format(AuthenticationSystemMessages.getSystemString("log.successfulLogin"), webUserVO.getName());
        
        GHTTPSEventUtilities.fireGhttpsLoginSuccessfulEvent(GHTTPSService.getInstance(), request, webUserVO, loginTime, message);
        
      } else {
        
        WebUserSession wsession  = WebUserSessionUtilities.getWebUserSession(request);

        GHTTPSService.getInstance().updateSession(wsession);
        wsession.setDeviceId(deviceId);

        new GoDriveEventIssuer(wsession).fireDeviceLoginSuccessfulEvent(loginTime, System.currentTimeMillis(), webUserVO.getDomain().getId(), true);
      }
      return webUserVO;
    } catch (AccountDisabledException ade) {
      String systemFormatInfo = AuthenticationSystemMessages.getSystemString("log.account.disabled");
      long currentTimeMillis = System.currentTimeMillis();
      GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), request, currentTimeMillis, username, systemFormatInfo, ade);
      throw ade;
    } catch (LoginException le) {
      long currentTimeMillis = System.currentTimeMillis();
      GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), request, currentTimeMillis, username, le.getMessage(), le);
      throw le;
    } catch (Exception e) {
      long currentTimeMillis = System.currentTimeMillis();
      String systemFormatInfo = AuthenticationSystemMessages.getSystemString("log.unknown");
      // The event carries only a generic message, while the original exception is rethrown to the
      // caller.
      GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), request, currentTimeMillis, username, systemFormatInfo, new UnexpectedLoginException(systemFormatInfo));
      throw e;
    }
  }

  /**
   * Checks run in this order and the first one to throw stops the login: service permission, IP
   * address, session count, limits, then domain restriction for the listener reached.
   */
  private void validateAccess(WebUserVO webUserVO, InetSocketAddress clientAddress, InetSocketAddress serverAddress) throws LoginException {
    if (!webUserVO.isGHTTPSServiceAllowed())
      throw new GenericLoginException(AuthenticationSystemMessages.getSystemString("error.authentication.webuser.https.permission"));
    
    if (clientAddress != null)
      WebUserLoginUtilities.checkIP(webUserVO, clientAddress);
    
    WebUserLoginUtilities.checkSessions(webUserVO);
    WebUserLoginUtilities.checkLimits(webUserVO);

    if (serverAddress != null)
      WebUserLoginUtilities.checkDomainRestriction(webUserVO, GHTTPSListenerInfoCache.getInstance().findInfoByAddress(serverAddress.getAddress().getHostAddress(), serverAddress.getPort()));
  }

  /**
   * Add an new webUser according to the settings of this {@link AbstractUserAuthenticationController}
   */
  private void addWebUser(String username, String fName, String lName, String email, String phone, String alias) throws UnexpectedLoginException {
    try {
      // The username policy is checked before creation. Any failure in either step is logged and
      // rethrown as an UnexpectedLoginException that keeps the cause.
      WebUserSecuritySettings.getCurrentSettings().getUsernamePolicy().validate(username);
      WebUserCreationUtilities.createWebUserFromSAML(username, fName, lName, email, phone, alias, settings.getTemplateId());
      LOGGER.info(MessageFormat.format(SingleSignOnMessages.getSystemString("info.webUserAdded"), settings.getLoginMethodName(), username));
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      throw new UnexpectedLoginException(e.getMessage(), e);
    }
  }
}

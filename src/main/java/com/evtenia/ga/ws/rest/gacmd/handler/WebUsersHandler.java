/*
 * Handles POST requests that create web users, either one at a time from explicit fields or in
 * bulk from an encoded file. The JSON body is inflated into CreateWebUserParameters. Whichever
 * block is present is copied into a command-center action and run through the inherited execute,
 * and the response is marked 201 once that returns.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.AddWebUserAction;
import com.evtenia.dpa.commandcenter.action.ImportWebUserFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.AddWebUserParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.CreateWebUserParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webusers")
@SupportedMethods(methods = HTTPMethod.POST)
public class WebUsersHandler extends AbstractGACMDHandler {

  /*
   * Process the REST call
   */
  @Override
  public void process(HTTPMethod method, HttpServletRequest request,
      HttpServletResponse response, Map<String, String> pathParameters,
      Map<String, Object> context) throws AuthorizationException, Throwable {

    /* for now just process POST commands */
    process(request, response, pathParameters, context);

  }

  /**
   * Parse and populate the payload and invoke the command
   * 
   * @param request
   * @param response
   * @param pathParameters
   * @param context
   * @throws Throwable
   */
  private void process(HttpServletRequest request,
      HttpServletResponse response, Map<String, String> pathParameters,
      Map<String, Object> context) throws Throwable {

    // The content type is checked before the body is read.
    validateContentTypeIsJSON(request);

    CreateWebUserParameters parms = null;

    /* parse the request payload */
    try {
      parms = inflateJSON(request.getInputStream(), CreateWebUserParameters.class);
    } catch (IOException ioe) {
      throw new IllegalArgumentException("Invalid json request");
    }

    // The add block wins when both blocks are sent; a body with neither block is rejected.
    if (parms.getAddParameters() != null)
      processAdd(parms.getAddParameters(), context);
    else if (parms.getImportParameters() != null)
      processImport(parms.getImportParameters(), context);
    else
      throw new IllegalArgumentException("Invalid json request");

    // Reached only if the command ran without throwing, so any failure leaves the status to the
    // exception handling.
    response.setStatus(HttpServletResponse.SC_CREATED);
  }

  private void processAdd(AddWebUserParameters parms,
      Map<String, Object> context) throws Throwable {

    AddWebUserAction action = new AddWebUserAction();

    // Both userName and username spellings are accepted. userName is preferred: for example,
    // {"userName":"a","username":"b"} sets "a".
    if (!StringUtilities.isEmpty(parms.getUserName())) {
      action.setUserNameElement(parms.getUserName());
    } else if (!StringUtilities.isEmpty(parms.getUsername())) {
      action.setUserNameElement(parms.getUsername());
    }

    // Both password fields are copied. Since userPassword is applied second, it overrides password
    // when both are non-empty.
    if (!StringUtilities.isEmpty(parms.getPassword()))
      action.setUserPasswordElement(parms.getPassword());

    if (!StringUtilities.isEmpty(parms.getUserPassword()))
      action.setUserPasswordElement(parms.getUserPassword());

    // Each optional field below is copied only when non-empty, so blank strings leave the action's
    // element unset.
    if (!StringUtilities.isEmpty(parms.getPasswordAlgorithm()))
      action.setUserPasswordAlgorithmElement(parms.getPasswordAlgorithm());

    if (!StringUtilities.isEmpty(parms.getTemplate()))
      action.setWebUserTemplateElement(parms.getTemplate());

    if (!StringUtilities.isEmpty(parms.getHomeDirectory()))
      action.setHomeDirectoryElement(parms.getHomeDirectory());

    if (!StringUtilities.isEmpty(parms.getFirstName()))
      action.setFirstNameElement(parms.getFirstName());

    if (!StringUtilities.isEmpty(parms.getLastName()))
      action.setLastNameElement(parms.getLastName());

    if (!StringUtilities.isEmpty(parms.getEmail()))
      action.setEmailElement(parms.getEmail());

    if (!StringUtilities.isEmpty(parms.getOrganization()))
      action.setOrganizationElement(parms.getOrganization());

    if (!StringUtilities.isEmpty(parms.getPhone()))
      action.setPhoneElement(parms.getPhone());

    if (!StringUtilities.isEmpty(parms.getDescription()))
      action.setDescriptionElement(parms.getDescription());

    if (!StringUtilities.isEmpty(parms.getHttpsFingerprint()))
      action.setHttpsFingerprintElement(parms.getHttpsFingerprint());

    if (!StringUtilities.isEmpty(parms.getAs2Fingerprint()))
      action.setAs2FingerprintElement(parms.getAs2Fingerprint());

    if (!StringUtilities.isEmpty(parms.getAs4Fingerprint()))
      action.setAs4FingerprintElement(parms.getAs4Fingerprint());

    if (!StringUtilities.isEmpty(parms.getFtpesFingerprint()))
      action.setFtpesFingerprintElement(parms.getFtpesFingerprint());

    if (!StringUtilities.isEmpty(parms.getFtpsFingerprint()))
      action.setFtpsFingerprintElement(parms.getFtpsFingerprint());

    if (!StringUtilities.isEmpty(parms.getGoFastFingerprint()))
      action.setGofastFingerprintElement(parms.getGoFastFingerprint());

    if (!StringUtilities.isEmpty(parms.getPesitFingerprint()))
      action.setPesitFingerprintElement(parms.getPesitFingerprint());

    if (!StringUtilities.isEmpty(parms.getAuthenticationAlias()))
      action.setAuthenticationAliasElement(parms.getAuthenticationAlias());

    execute(SupportedCommand.ADD_WEB_USER, action, context);

  }

  private void processImport(ImportParameters parms,
      Map<String, Object> context) throws Throwable {

    ImportWebUserFileAction action = new ImportWebUserFileAction();

    // The file arrives as Base64 text and is decoded into bytes before being set on the action.
    if (!StringUtilities.isEmpty(parms.getFile()))
      action.setFile(Base64.decode(parms.getFile()));

    if (!StringUtilities.isEmpty(parms.getDomain()))
      action.setDomainElement(parms.getDomain());

    // The domain element is set only when non-empty; otherwise the action runs without it.
    execute(SupportedCommand.IMPORT_WEB_USER_FILE, action, context);

  }

}

/*
 * Promotes a named resource to another server on POST. The :type and :name path values select the
 * resource. A JSON body, read after a content-type check, supplies the target server, user,
 * password, domain and a replace flag. Each value goes onto a PromoteResourceAction only when
 * given, and the action runs through execute as PROMOTE_RESOURCE with the session.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteResourceAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteResourceParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/resources/:type/:name/promote")
@SupportedMethods(methods = { HTTPMethod.POST })
public class ResourcePromoteHandler extends AbstractGACMDHandler {

  @Override
  public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
      Map<String, String> mapArgs, Map<String, Object> mapSession) throws AuthorizationException, Throwable {
    processPromote(request, response, mapArgs, mapSession);
  }

  @SuppressWarnings("unchecked")
  public void processPromote(HttpServletRequest request, HttpServletResponse response, Map<String, String> mapArgs,
      Map<String, Object> mapSession) throws Throwable {
    PromoteResourceAction action = new PromoteResourceAction();
    PromoteResourceParameters promoteParams = null;

    if (mapArgs.containsKey("type"))
      action.setResourceTypeElement(mapArgs.get("type"));
    if (mapArgs.containsKey("name"))
      action.setResourceNameElement(mapArgs.get("name"));

    // The content type is checked before the input stream is read.
    validateContentTypeIsJSON(request);

    try {
      promoteParams = inflateJSON(request.getInputStream(), PromoteResourceParameters.class);
    } catch (IOException io) {
      throw new IllegalArgumentException("Invalid json request");
    }

    // Null or empty strings leave the matching element unset. For example, a body without
    // targetDomain sets no domain element.
    if (!StringUtilities.isEmpty(promoteParams.getTargetServer())) {
      action.setTargetServerElement(promoteParams.getTargetServer());
    }

    if (!StringUtilities.isEmpty(promoteParams.getTargetUser())) {
      action.setTargetUserElement(promoteParams.getTargetUser());
    }
    if (!StringUtilities.isEmpty(promoteParams.getTargetPassword())) {
      action.setTargetPasswordElement(promoteParams.getTargetPassword());
    }
    if (!StringUtilities.isEmpty(promoteParams.getTargetDomain())) {
      action.setTargetDomainElement(promoteParams.getTargetDomain());
    }
    // The replace flag is optional; when present it is passed in its toString form, such as
    // "true".
    if (promoteParams.getReplaceResource() != null) {
      action.setReplaceResourceElement(promoteParams.getReplaceResource().toString());
    }

    execute(SupportedCommand.PROMOTE_RESOURCE, action, mapSession);
    // Success answers 200 with no body.
    response.setStatus(HttpServletResponse.SC_OK);
  }
}

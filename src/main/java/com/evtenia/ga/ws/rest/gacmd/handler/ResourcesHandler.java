/*
 * Imports a resource file sent by POST to the collection path. After a content-type check, the
 * JSON body supplies the file as Base64 text, an optional domain and an optional replace flag. The
 * decoded bytes and the other values go onto an ImportResourceFileAction, which execute runs as
 * IMPORT_RESOURCE_FILE with the session. Success answers 201 Created.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportResourceFileAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportResourceParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/resources")
@SupportedMethods(methods = { HTTPMethod.POST })
public class ResourcesHandler extends AbstractGACMDHandler {
  @Override
  public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
      Map<String, String> mapArgs, Map<String, Object> mapSession) throws AuthorizationException, Throwable {
    // The public override delegates to the private four-argument overload, which drops the method
    // argument.
    process(request, response, mapArgs, mapSession);
  }

  @SuppressWarnings("unchecked")
  private void process(HttpServletRequest request, HttpServletResponse response, Map<String, String> mapArgs,
      Map<String, Object> mapSession) throws Throwable {
    ImportResourceParameters importParamenters = null;
    validateContentTypeIsJSON(request);

    try {
      // An IOException while reading or inflating the body becomes IllegalArgumentException with a
      // fixed message.
      importParamenters = inflateJSON(request.getInputStream(), ImportResourceParameters.class);
    } catch (IOException io) {
      // Bad request.. the request was invalid
      throw new IllegalArgumentException("Invalid json request");
    }

    ImportResourceFileAction action = new ImportResourceFileAction();
    // The file text is Base64-decoded only when non-empty; otherwise the action receives no file.
    if (!StringUtilities.isEmpty(importParamenters.getFile())) {
      action.setFile(Base64.decode(importParamenters.getFile()));
    }
    if (!StringUtilities.isEmpty(importParamenters.getDomain())) {
      action.setDomainElement(importParamenters.getDomain());
    }

    // The replace flag is set only when present, as its toString form.
    if (importParamenters.getReplaceResource() != null) {
      action.setReplaceResourceElement(importParamenters.getReplaceResource().toString());
    }

    execute(SupportedCommand.IMPORT_RESOURCE_FILE, action, mapSession);
    response.setStatus(HttpServletResponse.SC_CREATED);
  }
}

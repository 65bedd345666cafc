/*
 * Exposes one named resource of a given type: GET exports it and DELETE removes it. Both methods
 * copy the :type and :name path values into a command-center action and pass it to execute with
 * the session, under the matching SupportedCommand. Export then sends the action's "resource"
 * response property back as an XML body.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteResourceAction;
import com.evtenia.dpa.commandcenter.action.ExportResourceAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/resources/:type/:name")
@SupportedMethods(methods = { HTTPMethod.DELETE, HTTPMethod.GET })
public class ResourceHandler extends AbstractGACMDHandler {

  @Override
  public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
      Map<String, String> mapArgs, Map<String, Object> mapSession) throws AuthorizationException, Throwable {
    // Methods other than DELETE and GET reach the default branch, and nothing is written here.
    switch (method) {
    case DELETE:
      processDelete(response, mapArgs, mapSession);
      break;
    case GET:
      processExport(response, mapArgs, mapSession);
      break;
    default:
      break;
    }
  }

  @SuppressWarnings("unchecked")
  public void processExport(HttpServletResponse response, Map<String, String> mapArgs, Map<String, Object> mapSession)
      throws Throwable {
    ExportResourceAction action = new ExportResourceAction();

    // A path value is copied only when its key is present; a missing key leaves that action
    // element unset.
    if (mapArgs.containsKey("type"))
      action.setResourceTypeElement(mapArgs.get("type"));
    if (mapArgs.containsKey("name"))
      action.setResourceNameElement(mapArgs.get("name"));

    execute(SupportedCommand.EXPORT_RESOURCE, action, mapSession);

    // The exported text is read from the action after execute has run, under the "resource" key.
    Map<String, String> responseProps = action.getResponseProperties();
    String resultStr = responseProps.get("resource");

    response.setContentType("application/xml");
    response.setStatus(HttpServletResponse.SC_OK);
    RestHandlerServlet.writeOutput(response, resultStr);
  }

  @SuppressWarnings("unchecked")
  public void processDelete(HttpServletResponse response, Map<String, String> mapArgs, Map<String, Object> mapSession)
      throws Throwable {
    DeleteResourceAction action = new DeleteResourceAction();

    if (mapArgs.containsKey("type"))
      action.setResourceTypeElement(mapArgs.get("type"));
    if (mapArgs.containsKey("name"))
      action.setResourceNameElement(mapArgs.get("name"));

    execute(SupportedCommand.DELETE_RESOURCE, action, mapSession);

    // A completed deletion answers 200 with no body.
    response.setStatus(HttpServletResponse.SC_OK);
  }
}

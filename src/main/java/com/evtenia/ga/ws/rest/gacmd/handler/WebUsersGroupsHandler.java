/*
 * Handles POST requests that add a web user to a group or remove one from it. The JSON body gives
 * an action code and a group name. The user name comes from the path, and the work is handed to a
 * command-center action run through the inherited execute. getBundleString reads
 * CommandCenterMessages in the system log locale.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.AddWebUserToGroupAction;
import com.evtenia.dpa.commandcenter.action.RemoveWebUserFromGroupAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.WebUsersGroupsActions;
import com.evtenia.ga.ws.rest.gacmd.parameter.WebUsersGroupsParameters;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webusers/:username/groups")
@SupportedMethods(methods = HTTPMethod.POST)
public class WebUsersGroupsHandler extends AbstractGACMDHandler {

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

    // The content type is checked before the body is read, so a non-JSON request fails without
    // being parsed.
    validateContentTypeIsJSON(request);

    WebUsersGroupsParameters parms = null;

    /* parse the request payload */
    try {
      // Only an IOException is turned into "Invalid json request"; other failures from inflateJSON
      // propagate unchanged.
      parms = inflateJSON(request.getInputStream(), WebUsersGroupsParameters.class);
    } catch (IOException ioe) {
      throw new IllegalArgumentException("Invalid json request");
    }

    // Both fields must be present. An empty group name passes this check, but the later isEmpty
    // tests then leave the group element unset.
    if (parms.getAction() == null || parms.getGroupName() == null)
      throw new IllegalArgumentException("Invalid json request");

    // The action must equal one of the enum codes exactly under String.equals; any other value,
    // including a different case, gets the IllegalArgumentException.
    if (parms.getAction().equals(WebUsersGroupsActions.ADD.getCode())) {
      processAdd(parms, context, pathParameters);
    } else if (parms.getAction().equals(WebUsersGroupsActions.REMOVE.getCode())) {
      processRemove(parms, context, pathParameters);
    } else {
      throw new IllegalArgumentException(
          "Invalid action type.  Expecting 'add' or 'remove'");
    }

  }

  private void processAdd(WebUsersGroupsParameters parms,
      Map<String, Object> context, Map<String, String> pathParameters)
      throws Throwable {

    AddWebUserToGroupAction action = new AddWebUserToGroupAction();

    /* if present take the webuser name from the path parameters */
    if (pathParameters.containsKey("username")) {
      action.setUserNameElement(pathParameters.get("username"));
    }

    if (!StringUtilities.isEmpty(parms.getGroupName()))
      action.setGroupNameElement(parms.getGroupName());

    // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such as "yes"
    // sets the element to false.
    if (!StringUtilities.isEmpty(parms.getCreateVirtualFolders()))
      action.setCreateVirtualFoldersElement(Boolean.parseBoolean(parms.getCreateVirtualFolders()));

    execute(SupportedCommand.ADD_WEB_USER_TO_GROUP, action, context);

  }

  private void processRemove(WebUsersGroupsParameters parms,
      Map<String, Object> context, Map<String, String> pathParameters)
      throws Throwable {

    RemoveWebUserFromGroupAction action = new RemoveWebUserFromGroupAction();

    /* if present take the webuser name from the path parameters */
    if (pathParameters.containsKey("username")) {
      action.setUserNameElement(pathParameters.get("username"));
    }

    if (!StringUtilities.isEmpty(parms.getGroupName()))
      action.setGroupNameElement(parms.getGroupName());

    execute(SupportedCommand.REMOVE_WEB_USER_FROM_GROUP, action, context);

  }

  public static String getBundleString(String stringID) {

    // The bundle is looked up on every call, using the locale set in the current DPASettings.
    ResourceBundle bundle = ResourceBundle.getBundle(
        "com.evtenia.dpa.commandcenter.CommandCenterMessages",
        DPASettings.getCurrentSettings().getSystemLogLocale());

    return bundle.getString(stringID);
  }

}

/*
 * Serves GET requests for recent file-transfer log activity across the modules the caller may see.
 * getFileActivity checks authorization, resolves the module parameter to a module list and filters
 * it by the user's id. It then parses max_rows and the status parameter, which here maps to
 * severities. The audit log is queried within the user's domains only when at least one authorized
 * module remains. Each GlobalLogIndexVO becomes a RecentFileActivity row carrying labels rather
 * than raw values, and any malformed parameter ends the request with a 400.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.logs.JobFileAuditAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;
import com.evtenia.ga.ws.rest.gacmd.RestGlobalModule;
import com.evtenia.ga.ws.rest.gacmd.RestSeverities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/activity/file")
@SupportedMethods(methods=HTTPMethod.GET)
public class RecentFileActivityHandler
extends GadgetAbstractHandler
{
  /**
   * Actions declared for this handler, one per log kind plus job viewing. Which modules a user
   * actually gets is decided separately by getAuthorizedModuleList.
   */
  private static IAMAction[] authRoles =
  {
    IAMAction.AS2LOGS_VIEW,
    IAMAction.AS4LOGS_VIEW,
    IAMAction.FTPLOGS_VIEW,
    IAMAction.FTPSLOGS_VIEW,
    IAMAction.GODRIVELOGS_VIEW,
    IAMAction.GOFASTLOGS_VIEW,
    IAMAction.JOBS_VIEW,
    IAMAction.HTTPSLOGS_VIEW,
    IAMAction.SFTPLOGS_VIEW,
    IAMAction.TRIGGERLOGS_VIEW,
    IAMAction.PESITLOGS_VIEW
  }; 
  
  @Override
  public void processMethod(
    HTTPMethod method,
    HttpServletRequest request, 
    HttpServletResponse response, 
    Map<String, String> restParams,
    Map<String, Object> properties)
    throws BasicAuthenticationRequiredException, 
    LoginException, AuthorizationException, DAOException, RestException
  {
    // The HTTP method is not inspected, since GET is the only method declared for this path.
    getFileActivity(request, response, restParams, properties);
  }
  
  private void getFileActivity(HttpServletRequest request, 
    HttpServletResponse response, Map<String, String> restParams,
    Map<String, Object> properties)
    throws LoginException, BasicAuthenticationRequiredException,
      AuthorizationException, DAOException, RestException
  {
    UserVO user = (UserVO)properties.get("user");
    validateAuthorization(user);

    String module_str = restParams.get("module");
    String max_rows_str = restParams.get("max_rows");
    String status_str = restParams.get("status");

    // Raw lists: modules comes from RestGlobalModule, and authorized_module is the filtered result
    // for this user. Both are passed on without element type checks.
    List authorized_module = null; 
    List modules = null; 
    try {
      // A given module number selects its module list, while an absent or empty one selects every
      // module. A non-numeric value or any exception from the lookup becomes a 400.
      if(!StringUtilities.isEmpty(module_str)) {
        modules = RestGlobalModule.getGlobalIndexModule(
          Integer.parseInt(module_str));
      }
      else
        modules = RestGlobalModule.getAllModules();
    }
    catch(Exception ex) {
      throw new RestException(400, RESTMessages.getString("invalid.module.value"),
        RestErrorStatus.INVALID_ARGUMENT.name());
    }
  
    // Called outside the try, so errors here are not turned into the invalid-module 400. The list
    // returned decides whether the activity query runs at all.
    authorized_module = GlobalIndexUtilities.getAuthorizedModuleList(
      modules, user.getId());
    
    // Parsed after the module, so a request with both a bad module and a bad max_rows reports the
    // module error. The default is five, and only an absent parameter keeps it; an empty string
    // fails parseInt and gives a 400.
    int max_rows = 5; 
    try {
      if(max_rows_str!=null)
        max_rows = Integer.parseInt(max_rows_str);
    }
    catch(Exception ex) {
        throw new RestException(400, RESTMessages.getString("invalid.maxrows.value"), 
          RestErrorStatus.INVALID_ARGUMENT.name());
    }
  
    // Status here selects severities, not job statuses. Empty or absent means all severities, and
    // a bad number or a failed mapping gives a 400.
    List severity = null; 
    if(!StringUtilities.isEmpty(status_str))
    {
      try {
        severity = RestSeverities.getGlobalIndexSeverity(
          Integer.parseInt(status_str));
      }
      catch(Exception ex) {
        throw new RestException(400, RESTMessages.getString("invalid.status.value"),
          RestErrorStatus.INVALID_ARGUMENT.name());    
      }
    }
    else
      severity = RestSeverities.getAllSeverities();

    // When no authorized module remains, the query is skipped and an empty data list is written,
    // so the user gets an empty list rather than an error.
    List<GlobalLogIndexVO> recent_activity = new ArrayList<>();
    if(authorized_module.size() > 0)
    {
      // Not caught here, so exceptions from the audit lookup propagate out of processMethod.
      recent_activity = JobFileAuditAPI.getRecentFileActivity(
        authorized_module, severity, max_rows, user.getDomains());
    }

    List<RecentFileActivity> activities = new ArrayList<>();
    for(GlobalLogIndexVO current_event : recent_activity)
    {
      RecentFileActivity activity = new RecentFileActivity();
      // the source path wins when both paths are set
      if(StringUtilities.isNotEmpty(current_event.getSourcePath()) 
          && StringUtilities.isNotEmpty(current_event.getDestinationPath())) {
          
        activity.setFilePath(current_event.getSourcePath());
      }
      else if(StringUtilities.isNotEmpty(current_event.getDestinationPath())) {
        // Reached only when the source path is empty and the destination is set, so the
        // destination is used just in that case. For example, a null source with destination
        // /out/b.txt gives /out/b.txt. The else branch falls back to the source path, which may
        // itself be empty or null.
        activity.setFilePath(current_event.getDestinationPath());
      }
      else
        activity.setFilePath(current_event.getSourcePath());
        
      // Severity, event and module are stored as their labels, so each of these must be non-null
      // for getLabel to be called.
      activity.setStatus(current_event.getSeverity().getLabel());
      activity.setActivity(current_event.getIndexEvent().getLabel());
      activity.setModuleName(current_event.getIndexModule().getLabel());
      activity.setUserName(current_event.getUsername());
      activities.add(activity);
    }

    GadgetResponseHandler g_response = new GadgetResponseHandler();
    g_response.setData(activities);
    writeResponse(response, g_response);
  }

  /**
   * Returns authRoles as a fixed-size list view backed by the array.
   */
  @Override
  protected List<IAMAction> getHandlerActions() 
  {
    return Arrays.asList(authRoles);
  }

  
  /**
   * One row of file activity with only string fields; severity, event and module are flattened to
   * labels before they are stored here.
   */
  class RecentFileActivity
  {
    private String filePath = null;
    private String status = null;
    private String activity = null;
    private String moduleName = null;
    private String userName = null;

    public String getFilePath()
    {
      return filePath;
    }
    
    public void setFilePath(String path)
    {
      filePath = path;
    }
    
    public String getStatus()
    {
      return status;
    }
    
    public void setStatus(String stat)
    {
      status = stat;
    }
    
    public String getActivity()
    {
      return activity;
    }
    
    public void setActivity(String act)
    {
      activity = act;
    }
    
    public String getModuleName()
    {
      return moduleName;
    }
    
    public void setModuleName(String mname)
    {
      moduleName = mname;
    }
    
    public String getUserName()
    {
      return userName;
    }
    
    public void setUserName(String uname)
    {
      userName = uname;
    }

  }  
}

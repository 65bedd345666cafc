/*
 * Serves GET requests for recent trigger runs within the caller's domains. loadActivity checks
 * authorization and parses max_rows and the status filter the same way the job handler does. It
 * then reads trigger logs through the TriggerLogDAOImpl singleton, and each TriggerLogVO becomes a
 * TriggerActivity row. Bad parameters give a 400, while a failed lookup is logged and reported as
 * a 500. No user name is passed to the query, so results are bounded only by row count, status and
 * domains.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.dao.rdbms.TriggerLogDAOImpl;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.ws.RESTMessages;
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
import com.evtenia.ga.ws.rest.gacmd.RestStatuses;
import com.evtenia.gofast.common.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath(value="/v1/activity/triggers")
@SupportedMethods(methods=HTTPMethod.GET)
public class RecentTriggersHandler
extends GadgetAbstractHandler
{
  /**
   * Used only to log lookup failures before they are rethrown as a 500.
   */
  private static Logger LOGGER =  
      LoggerFactory.getLogger(RecentTriggersHandler.class);
  /**
   * Actions declared for this handler: trigger log viewing and trigger viewing.
   */
  private static IAMAction[] authRoles =
  {
    IAMAction.TRIGGERLOGS_VIEW,
    IAMAction.TRIGGERS_VIEW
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
    loadActivity(request, response, restParams, properties);
  }
  
  private void loadActivity(HttpServletRequest request, 
    HttpServletResponse response, Map<String, String> restParams,
    Map<String, Object> properties)
    throws LoginException, BasicAuthenticationRequiredException,
      AuthorizationException, DAOException, RestException
  {
    UserVO user = (UserVO)properties.get("user");
    validateAuthorization(user);

    String max_rows_str = restParams.get("max_rows");
    // Five rows unless max_rows is present. An empty or non-numeric string fails parseInt and
    // becomes a 400, while any integer, including zero or a negative one, is passed on.
    int max_rows = 5; 
    try {
      if(max_rows_str!=null)
        max_rows = Integer.parseInt(max_rows_str);
    }
    catch(Exception ex) {
        throw new RestException(400, RESTMessages.getString("invalid.maxrows.value"), 
          RestErrorStatus.INVALID_ARGUMENT.name());
    }
  
    // An absent or empty status selects every status. A bad number, or any exception while mapping
    // it, becomes a 400.
    String[] status = null; 
    String status_str = restParams.get("status");
    if(!StringUtilities.isEmpty(status_str))
    {
      try {
        status = RestStatuses.getStatuses(Integer.parseInt(status_str));
      }
      catch(Exception ex) {
        throw new RestException(400, RESTMessages.getString("invalid.status.value"),
          RestErrorStatus.INVALID_ARGUMENT.name());    
      }
    }
    else
      status = RestStatuses.getAllStatuses();
  
    // Every exception from the DAO is logged with its stack trace and replaced by a generic gadget
    // error, so the caller never sees the underlying message.
    List<TriggerLogVO> recent_triggers = new ArrayList<>();  
    try {
      recent_triggers = TriggerLogDAOImpl.getInstance().getRecentTriggers(
        max_rows, status, user.getDomains());
    }
    catch(Exception ex) {
      LOGGER.error(ex.getMessage(), ex);
      throw new RestException(500, RESTMessages.getString("error.gadget"), 
        RestErrorStatus.INTERNAL_ERROR.name());    
    }
    
    List<TriggerActivity> activities = new ArrayList<>();
    for(TriggerLogVO trigger : recent_triggers)
    {
      TriggerActivity activity = new TriggerActivity();
      // The start time, formatted by the inherited helper, serves as the row date. The status is
      // sent as the string form of whatever getStatus returns.
      activity.setDate(getDateAsString(trigger.getStartTime()));
      activity.setEvent(trigger.getEventTypeLabel());
      activity.setName(trigger.getTriggerName());
      activity.setStatus(String.valueOf(trigger.getStatus()));
      activities.add(activity);
    }

    GadgetResponseHandler g_response = new GadgetResponseHandler();
    g_response.setData(activities);
    writeResponse(response, g_response);
  }

  @Override
  protected List<IAMAction> getHandlerActions() 
  {
    // Returns authRoles as a fixed-size list view backed by the array.
    return Arrays.asList(authRoles);
  }

  
  /**
   * One trigger row; name starts empty and the others null, but each is set from the log entry
   * before the row is added.
   */
  class TriggerActivity
  {
    private String name = "";
    private String date = null;
    private String event = null;
    private String status = null;

    public String getName()
    {
      return name;
    }
    
    public void setName(String name_in)
    {
      name = name_in;
    }
    
    public String getEvent()
    {
      return event;
    }
    
    public void setEvent(String event_in)
    {
      event = event_in;
    }
    
    public String getDate()
    {
      return date;
    }
    
    public void setDate(String date_in)
    {
      date = date_in;
    }
    
    public String getStatus()
    {
      return status;
    }
    
    public void setStatus(String status_in)
    {
      status = status_in;
    }
  }  
}

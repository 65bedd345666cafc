/*
 * Serves GET requests for the caller's most recent completed jobs as a short list of rows.
 * processMethod hands every call to getJobs. getJobs checks authorization, reads the optional
 * max_rows and status parameters, and limits the query to the caller's own name unless they hold
 * the manage-all-jobs right. It then fetches jobs within the user's domains. Each JobVO is copied
 * into a RecentCompletedJob, and the list is written through a GadgetResponseHandler. A malformed
 * parameter ends the request with a 400, while a failed job lookup is only logged and yields an
 * empty list.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.job.JobVO;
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

@RestPath(value="/v1/activity/jobs/completed")
@SupportedMethods(methods=HTTPMethod.GET)
public class RecentCompletedJobsHandler
extends GadgetAbstractHandler
{
  private static Logger LOGGER =  
    LoggerFactory.getLogger(RecentCompletedJobsHandler.class);
  /**
   * Actions this handler declares through getHandlerActions; listing jobs needs only the job-view
   * right.
   */
  private static IAMAction[] authRoles =
  {
    IAMAction.JOBS_VIEW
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
    getJobs(request, response, restParams, properties);
  }
  
  private void getJobs(HttpServletRequest request, 
    HttpServletResponse response, Map<String, String> restParams,
    Map<String, Object> properties)
    throws LoginException, BasicAuthenticationRequiredException,
      AuthorizationException, DAOException, RestException
  {
    UserVO user = (UserVO)properties.get("user");
    // Authorization is checked before any parameter is parsed, so parameter errors are only
    // reported after this check.
    validateAuthorization(user);
  
    // Five rows unless max_rows is given. Any integer string is accepted as is, so zero or
    // negative values reach the query unchanged. Only an absent parameter keeps the default: an
    // empty or non-numeric string such as "" or "ten" makes parseInt throw, and the request ends
    // in a 400.
    int max_rows = 5; 
    String max_rows_str = restParams.get("max_rows");
    if(max_rows_str!=null)
    {
      try {
        max_rows = Integer.parseInt(max_rows_str);
      }
      catch(Exception ex) {
        throw new RestException(400, RESTMessages.getString("invalid.maxrows.value"), 
          RestErrorStatus.INVALID_ARGUMENT.name());
      }
    }
  
    // An absent or empty status selects every status. Otherwise the number is mapped to a status
    // array, and both a parse failure and any exception from that mapping become a 400.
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

    // users without the manage-all-jobs right only see their own jobs
    String userName = null; 
    // The right is checked against the caller's own id, not anything from the request; userName
    // stays null for holders of the right.
    AuthorizationContext c = new AuthorizationContext(user.getId());    
    if(!AuthorizationWorker.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS, c)){
      userName = user.getName();
    }
    
    // Starts as an empty list so that, if the lookup throws, the exception is logged and an empty
    // data list is still written instead of an error.
    List<JobVO> jobs = new ArrayList<>();
    try {
      jobs = JobAPI.getRecentCompletedJobs(
        max_rows, userName, status, user.getDomains());
    }
    catch(Exception ex) {
      LOGGER.error(ex.getMessage(), ex);
    }

    // Each JobVO maps to one RecentCompletedJob holding only five fields, with the end time
    // already formatted as text.
    List<RecentCompletedJob> recent_jobs = new ArrayList<>();
    for(JobVO current_job : jobs)
    {
      RecentCompletedJob temp_job = new RecentCompletedJob();
      temp_job.setEndTime(current_job.getFormattedEndTime());
      temp_job.setJobNumber(current_job.getId());
      temp_job.setProject(current_job.getProjectName());
      temp_job.setStatus(current_job.getStatus());
      temp_job.setUserName(current_job.getRunUser());
      recent_jobs.add(temp_job);
    }

    GadgetResponseHandler g_response = new GadgetResponseHandler();
    g_response.setData(recent_jobs);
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
   * One response row built from a single job; fields left unset would keep their zero or null
   * defaults, but the loop sets all five.
   */
  class RecentCompletedJob
  {
    private long jobNumber = 0;
    private String status = null;
    private String project = null;
    private String userName = null;
    private String endTime = null;
    
    public long getJobNumber()
    {
      return jobNumber;
    }
    
    public void setJobNumber(long jobNumber_in)
    {
      jobNumber = jobNumber_in;
    }
  
    public String getStatus()
    {
      return status;
    }
    
    public void setStatus(String status_in)
    {
      status = status_in;
    }
    
    public String getProject()
    {
      return project;
    }
    
    public void setProject(String proj)
    {
      project = proj;
    }
    
    public String getUserName()
    {
      return userName;
    }
    
    public void setUserName(String uname)
    {
      userName = uname;
    }
    
    public String getEndTime()
    {
      return endTime;
    }
    
    public void setEndTime(String end_time)
    {
      endTime = end_time;
    }
  }  
}

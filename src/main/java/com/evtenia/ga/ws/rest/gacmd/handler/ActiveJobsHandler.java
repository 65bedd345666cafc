/*
 * Serves GET requests for the jobs currently running. It reads the caller's user and session from
 * the attributes map and checks authorization. A caller without the manage-all right has the
 * search restricted to their own jobs. Each job from JobAPI is reduced to its number, project and
 * formatted start time, and the list is written back inside a GadgetResponseHandler.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/activity/jobs/active")
@SupportedMethods(methods = {HTTPMethod.GET} )
public class ActiveJobsHandler extends GadgetAbstractHandler
{
	private static IAMAction[] authRoles = new IAMAction[] { IAMAction.JOBS_VIEW };
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, 
			Map<String, String> urlParams, Map<String, Object> attributes) throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException
	{
		// Only GET is declared for this path, so the HTTP method is not examined.
		getActiveJobs(request, response, urlParams, attributes);
	}
	
	private void getActiveJobs(HttpServletRequest request, HttpServletResponse response, 
			Map<String, String> urlParams, Map<String, Object> attributes) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException
	{	
		// Both values must already be in the attributes map under these keys, because the code
		// below dereferences user without a null check.
		UserVO user = (UserVO)attributes.get("user");
		UserSession session = (UserSession)attributes.get("userSession");
		
		// This is called before any job data is read, so the query below runs only after this
		// check has returned.
		validateAuthorization(user);
		
		// Users who may not manage all jobs only see their own
		String jobOwner = null;
		if(!AuthorizationWorker.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS, new AuthorizationContext(user.getId())))
			jobOwner = user.getName();
		
		List<ActiveJobVO> jobs = new ArrayList<ActiveJobVO>();
		// jobOwner stays null for users allowed to manage all jobs, and the search is also bounded
		// by the user's domains.
		jobs = JobAPI.getActiveJobs(session, jobOwner, null, 0, user.getDomains(), 0, 0);
		
		List<ActiveJobInfo> list = new ArrayList<ActiveJobInfo>();		
		for(ActiveJobVO ajob : jobs)
		{
			ActiveJobInfo job = new ActiveJobInfo();
			job.setJobNumber(ajob.getId());
			job.setProject(ajob.getProjectName());
			// The start time is turned into text by the inherited getDateAsString before it goes
			// into the response.
			job.setStartTime(getDateAsString(ajob.getStartTime()));
		
			list.add(job);
		}
		
		GadgetResponseHandler gadget = new GadgetResponseHandler();
		gadget.setData(list);
		
		writeResponse(response,gadget);
	}
	
	@Override
	protected List<IAMAction> getHandlerActions()
	{
		return Arrays.asList(authRoles);
	}
	
	// Response row for one active job, filled only through its setters in getActiveJobs. jobNumber
	// defaults to 0 and the strings to null until they are set.
	class ActiveJobInfo
	{
		private long jobNumber = 0;
		private String startTime = null;
		private String project = null;

		public long getJobNumber()
		{
			return jobNumber;
		}

		public void setJobNumber(long jobNumber)
		{
			this.jobNumber = jobNumber;
		}

		public String getStartTime()
		{
			return startTime;
		}

		public void setStartTime(String startTime)
		{
			this.startTime = startTime;
		}

		public String getProject()
		{
			return project;
		}

		public void setProject(String project)
		{
			this.project = project;
		}
	}
}

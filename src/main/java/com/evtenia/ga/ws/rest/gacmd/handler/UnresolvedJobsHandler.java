/*
 * Returns the caller's unresolved jobs as a list of small records for GET requests. getJobs takes
 * the UserVO stored under "user" in the context and validates it, then reads date_range, max_rows
 * and status from pathParams. Each value has a default, and bad input becomes a 400 RestException.
 * Callers without JOBS_MANAGEALLJOBS are limited to their own name. JobAPI.getUnresolvedJobs runs
 * with the limit, statuses, time window and the user's domains, and each JobVO is copied into an
 * UnresolvedJob for the GadgetResponseHandler. getHandlerActions reports JOBS_VIEW.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.definitions.DateRange;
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
import com.evtenia.ga.ws.rest.gacmd.RestDateRangeType;
import com.evtenia.ga.ws.rest.gacmd.RestStatuses;
import com.evtenia.gofast.common.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/activity/jobs/unresolved")
@SupportedMethods(methods = {
		HTTPMethod.GET
})
public class UnresolvedJobsHandler extends GadgetAbstractHandler {
	// Returned through getHandlerActions as the actions this handler names to the base class.
	private static IAMAction[] authRoles = new IAMAction[]{IAMAction.JOBS_VIEW};
	// Passed with the day count to RestDateRangeType.getDateRangeType to choose the kind of range.
	private static String PAST_DATE_RANGE = "past";

	public UnresolvedJobsHandler() {
		super();
	}

	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest req,
	                          HttpServletResponse resp, Map<String, String> pathParams,
	                          Map<String, Object> context) throws BasicAuthenticationRequiredException,
			LoginException, AuthorizationException, DAOException, RestException {
		getJobs(req, resp, pathParams, context);
	}

	// Processing GET method
	private void getJobs(HttpServletRequest req, HttpServletResponse resp, Map<String, String> pathParams, Map<String, Object> context) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException {
		UserVO userVO;
		DateRange dateRange;
		String dateRangeStr;
		String maxJobs;
		String status;
		String userName = null;
		// Used as the row limit when max_rows is absent.
		int maxJobsVal = 5;
		List<JobVO> jobs;
		GadgetResponseHandler responseHandler;
		String unresolvedStatuses[] = null;

		// The context must hold a UserVO under "user"; authorization is validated before any
		// parameter is parsed, so a rejected caller never sees a parameter error.
		userVO = (UserVO) context.get("user");
		validateAuthorization(userVO);

		dateRangeStr = pathParams.get("date_range");
		maxJobs = pathParams.get("max_rows");
		status = pathParams.get("status");
		dateRange = null;

		// A missing or empty date_range falls back to "7".
		if ( StringUtilities.isEmpty(dateRangeStr)) dateRangeStr = "7";

		try {
			// Any exception here becomes a 400 invalid.daterange response: non-numeric text such
			// as "abc", or any failure from getDateRangeType or the DateRange constructor.
			dateRange = new DateRange(RestDateRangeType.getDateRangeType(Integer.parseInt(dateRangeStr), PAST_DATE_RANGE));
		}
		catch (Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.daterange.value"), RestErrorStatus.INVALID_ARGUMENT.name());
		}

		try {
			// Only null keeps the default of 5; an empty max_rows is not null, so parseInt("")
			// throws and the caller gets a 400 with PARSE_ERROR.
			if ( maxJobs != null) maxJobsVal = Integer.parseInt(maxJobs);
		}
		catch(Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.maxrows.value"), RestErrorStatus.PARSE_ERROR.name());
		}

		try {
			// With no status given, every unresolved status is queried. With a status that maps to
			// no statuses, the RestException thrown below is caught by the catch after this block
			// and rethrown.
			if ( !StringUtilities.isEmpty(status)) {
				unresolvedStatuses = RestStatuses.getUnresolvedStatuses(Integer.parseInt(status));
				if ( unresolvedStatuses.length == 0) {
					throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.unresolved.required"), RestErrorStatus.PARAMETER_REQUIRED.name());
				}
			}
			else {
				unresolvedStatuses = RestStatuses.getAllUnresolvedStatuses();
			}
		}
		catch (RestException e) {
			// The rethrow keeps the inner message behind an "Invalid status. " prefix and reports
			// INVALID_ARGUMENT. A non-numeric status raises NumberFormatException, which is not a
			// RestException, so it leaves this method without passing through here.
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "Invalid status. " + e.getMessage(), RestErrorStatus.INVALID_ARGUMENT.name());
		}

		// Without JOBS_MANAGEALLJOBS, userName is set to the caller's own name; with it, userName
		// stays null when passed to the query.
		if ( !AuthorizationWorker.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS, new AuthorizationContext(userVO.getId())) ) {
			userName = userVO.getName();
		}

		// The job query gets the row limit, user filter, status list, the start and end times of
		// the date range, and the caller's domains.
		jobs = JobAPI.getUnresolvedJobs(maxJobsVal, userName,  unresolvedStatuses, dateRange.getStartTime(), dateRange.getEndTime(), userVO.getDomains());
		List<UnresolvedJob> unresolvedJobs = new ArrayList<UnresolvedJob>();
		// Only end time, id, project name, status and run user are copied; every other JobVO field
		// stays out of the response.
		for (JobVO jobVO : jobs) {
			UnresolvedJob unresolvedJob = new UnresolvedJob();
			unresolvedJob.setEndTime(jobVO.getFormattedEndTime());
			unresolvedJob.setJobNumber(jobVO.getId());
			unresolvedJob.setProject(jobVO.getProjectName());
			unresolvedJob.setStatus(jobVO.getStatus());
			unresolvedJob.setUserName(jobVO.getRunUser());
			unresolvedJobs.add(unresolvedJob);
		}

		responseHandler = new GadgetResponseHandler();
		responseHandler.setData(unresolvedJobs);
		writeResponse(resp, responseHandler);
	}

	// Response row; unset fields stay 0 or null.
	class UnresolvedJob {
		private long jobNumber = 0L;
		private String status = null;
		private String project = null;
		private String userName = null;
		private String endTime = null;

		public long getJobNumber() {
			return jobNumber;
		}

		public void setJobNumber(long jobNumber) {
			this.jobNumber = jobNumber;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getProject() {
			return project;
		}

		public void setProject(String project) {
			this.project = project;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
	}

	@Override
	protected List<IAMAction> getHandlerActions() {
		return Arrays.asList(authRoles);
	}
}

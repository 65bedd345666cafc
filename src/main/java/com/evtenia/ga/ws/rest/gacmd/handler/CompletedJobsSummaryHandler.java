/*
 * Returns counts of completed jobs over a date range, grouped into labelled buckets, as gadget
 * data. getJobs checks the caller's authorization and turns the status, date_range and group_by
 * entries into a status list, a DateRange and a JobBarChartByType. It then queries JobAPI. Any
 * parse failure becomes a 400 RestException with PARSE_ERROR. Users without the manage-all-jobs
 * action have their own name passed to the query.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.JobBarChartItem;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;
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
import com.evtenia.ga.ws.rest.gacmd.RestGroupByType;
import com.evtenia.ga.ws.rest.gacmd.RestStatuses;
import com.evtenia.gofast.common.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/activity/jobs/completed/summary")
@SupportedMethods(methods={HTTPMethod.GET})
public class CompletedJobsSummaryHandler extends GadgetAbstractHandler {
	// Lists the actions returned by getHandlerActions; JOBS_VIEW is the only entry.
	private static IAMAction[] authRoles = {IAMAction.JOBS_VIEW};
	// Qualifier passed to RestDateRangeType together with the numeric date range code.
	private static String PAST_DATE_RANGE = "past";

	// Every method that reaches here runs the same query; the method argument is never consulted.
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> context) throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException {
		getJobs(request, response, pathParams, context);
	}

	
	private void getJobs(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> context) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException {
		// The user and session are taken from the request context under user and userSession, and
		// authorization is checked before any parameter is read.
		UserVO user = (UserVO)context.get("user");
		UserSession userSession = (UserSession)context.get("userSession");
        validateAuthorization(user);
		
		String statusParam = pathParams.get("status");
		String [] statuses = null;
		
		// The catch covers a non-numeric value and anything RestStatuses throws. For example,
		// status=abc makes parseInt throw, and the request fails with 400 invalid.status.value. An
		// empty status selects all statuses.
		try {
			if (!StringUtilities.isEmpty(statusParam)) {
				statuses = RestStatuses.getStatuses(Integer.parseInt(statusParam));
			} else {
				statuses = RestStatuses.getAllStatuses();
			}
		} catch(Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.status.value"),
                    RestErrorStatus.PARSE_ERROR.name());
		}
		
		String dateRangeParam = pathParams.get("date_range");
		String groupByParam = pathParams.get("group_by");
		
		// A missing date range defaults to code 1, and a missing group_by likewise defaults to 1
		// below.
		if (StringUtilities.isEmpty(dateRangeParam)) {
			dateRangeParam = "1";
		}
		
		DateRange range;
		
		try {
			range = new DateRange(RestDateRangeType.getDateRangeType(Integer.parseInt(dateRangeParam),PAST_DATE_RANGE));
		} catch(Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.daterange.value"),
                    RestErrorStatus.PARSE_ERROR.name());
		}
		
		if (StringUtilities.isEmpty(groupByParam)) {
			groupByParam = "1";
		}
		
		JobBarChartByType groupBy;
		
		try {
			// The group-by code is mapped twice: the number becomes a RestGroupByType, then that
			// type's code becomes a JobBarChartByType. A failure at either step yields 400
			// invalid.groupby.value.
			groupBy = JobBarChartByType.parse(RestGroupByType.getGroupByType(Integer.parseInt(groupByParam)).getCode());
		} catch(Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.groupby.value"),
                    RestErrorStatus.PARSE_ERROR.name());
		}
		
		String userName = null;
		//if they dont have permission to see all jobs set userName to username
		if (!AuthorizationWorker.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS, new AuthorizationContext(user.getId()))) {
			userName = user.getName();
		}

		java.util.List<JobBarChartItem> data = JobAPI.getJobCount(userSession, range.getStartTime(), range.getEndTime(), groupBy, userName, statuses, user.getDomains(), false);
		List<CompletedJob> returnJobs = new ArrayList<CompletedJob>();
		// Each chart item becomes a CompletedJob with its key as the label, so the output keeps
		// the order JobAPI returned.
		for (JobBarChartItem item : data) {
			CompletedJob job = new CompletedJob();
			job.setCount(item.getCount());
			job.setLabel(item.getKey());
			returnJobs.add(job);
		}
		
		GadgetResponseHandler handler = new GadgetResponseHandler();
		handler.setData(returnJobs);
		
		writeResponse(response, handler);
	}


    @Override
    protected List<IAMAction> getHandlerActions() {
		return Arrays.asList(authRoles);
    }
	
	// Element of the data list handed to GadgetResponseHandler; label and count start as null and
	// 0.
	class CompletedJob {
		private String label = null;
		private int count = 0;
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		
		
	}
}

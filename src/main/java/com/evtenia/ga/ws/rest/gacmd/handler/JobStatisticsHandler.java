/*
 * Returns counts of active, successful, failed and cancelled jobs for a date range chosen by the
 * date_range parameter. processMethod calls getJobStatistics, which authorizes the caller and
 * builds a DateRange from date_range, defaulting to "1", through RestDateRangeType with the "past"
 * qualifier. It then fetches JobStats from JobAPI within the caller's domains. Callers without
 * JOBS_MANAGEALLJOBS get stats filtered by their own user name, while the rest get no name filter.
 * The counts are copied into a JobStatistics and written as a gadget response.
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
import com.evtenia.ga.projects.JobStats;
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
import com.evtenia.gofast.common.StringUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/activity/jobs/statistics")
@SupportedMethods(methods = {HTTPMethod.GET})
public class JobStatisticsHandler
extends GadgetAbstractHandler
{
    // Records DAO failures that getJobStatistics replaces with a fresh JobStats.
    private static Logger LOGGER = LoggerFactory.getLogger(JobStatisticsHandler.class);
    
    // Actions this handler reports through getHandlerActions; the array holds only JOBS_VIEW.
    private static IAMAction[] authRoles = new IAMAction[] {
        IAMAction.JOBS_VIEW
    };
    
    // Passed with the numeric date_range to RestDateRangeType.getDateRangeType to pick the range
    // type.
    private static String PAST_DATE_RANGE = "past";
    
    public JobStatisticsHandler()
    {
        super();
    }
    
    @Override
    public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes)
    throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException
    {
        getJobStatistics(request, response, params, attributes);
    }

    private void getJobStatistics(HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes)
    throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException 
    {      
       UserVO vo = (UserVO)attributes.get("user");
       // The session from the "userSession" attribute is handed unchanged to JobAPI.
       UserSession session = (UserSession)attributes.get("userSession");
       validateAuthorization(vo);
        
       String strDR = params.get("date_range");
        
       // A missing or empty date_range is treated as "1".
       if(StringUtilities.isEmpty(strDR)) {
           strDR = "1";
       }
        
        DateRange range = null;
        // A non-numeric value such as "week", and any exception from getDateRangeType or the
        // DateRange constructor, become a 400 with the INVALID_ARGUMENT status name.
        try {
            range = new DateRange(RestDateRangeType.getDateRangeType(Integer.parseInt(strDR), PAST_DATE_RANGE));
        } catch (Exception e) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.daterange.value"), RestErrorStatus.INVALID_ARGUMENT.name());
        }
        
        JobStats stats = null;
        try {
            // Without JOBS_MANAGEALLJOBS the caller's name is passed as a filter. With it, null is
            // passed in that position. Both calls limit the results to the caller's domains.
            if(! AuthorizationWorker.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS, new AuthorizationContext(vo.getId()))) {
                stats = JobAPI.getJobStats(session, range, vo.getName(), vo.getDomains());
            } else {
                stats = JobAPI.getJobStats(session, range, null, vo.getDomains());
            }
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            stats = new JobStats();
        }
        
        // The counts are copied field by field. A count JobStats gains later shows up in the
        // response only if a line is added here.
        JobStatistics jobStats = new JobStatistics();
        jobStats.setActiveCount(stats.getActive());
        jobStats.setCanceledCount(stats.getCancelled());
        jobStats.setFailedCount(stats.getFailed());
        jobStats.setSuccessfulCount(stats.getSuccessful());
        
        GadgetResponseHandler handler = new GadgetResponseHandler();
        handler.setData(jobStats);
        writeResponse(response, handler);
    }

    @Override
    protected List<IAMAction>
    getHandlerActions()
    {
        return Arrays.asList(authRoles);
    }
    
    // Response payload: four int counts, each 0 until set.
    class JobStatistics
    {

        private int activeCount = 0;
        private int successfulCount = 0;
        private int failedCount = 0;
        private int canceledCount = 0;
        
        public JobStatistics() {
            super();
        }
        
        public int
        getActiveCount()
        {
            return activeCount;
        }

        public void
        setActiveCount(int activeCount)
        {
            this.activeCount = activeCount;
        }

        public int
        getSuccessfulCount()
        {
            return successfulCount;
        }

        public void
        setSuccessfulCount(int successfulCount)
        {
            this.successfulCount = successfulCount;
        }

        public int
        getFailedCount()
        {
            return failedCount;
        }

        public void
        setFailedCount(int failedCount)
        {
            this.failedCount = failedCount;
        }

        public int
        getCanceledCount()
        {
            return canceledCount;
        }

        public void
        setCanceledCount(int canceledCount)
        {
            this.canceledCount = canceledCount;
        }
    }
}

/*
 * Serves a GET summary of file transfer counts over a "past" date window, grouped by a chosen time
 * bucket. getFileTransferSummary reads three URL arguments, each with a fallback: date_range
 * defaults to "1", module to every module, and group_by to "1". Each one is turned into its domain
 * type, and any parse or lookup failure becomes a 400 with INVALID_ARGUMENT. The module list is
 * narrowed to what the user may see. GlobalSearchAPI is then asked for counts in the bucket that
 * JobBarChartByType names, using the session and domains from the context. Each result becomes a
 * label and count pair in SummaryInfo.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.auditlog.FileTransferItem;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.user.UserVO;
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
import com.evtenia.ga.ws.rest.gacmd.RestGlobalModule;
import com.evtenia.ga.ws.rest.gacmd.RestGroupByType;
import com.evtenia.gofast.common.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/activity/filetransfers/summary")
@SupportedMethods(methods = { HTTPMethod.GET })
/**
 * The REST Service handler, The HttpRequest from the REST Servlet will be delegated to this handler class.
 */
public class FileTransferSummaryHandler extends GadgetAbstractHandler 
{
	// Eleven IAM view actions covering the transfer log types and jobs; getHandlerActions reports
	// these for this endpoint.
	private static IAMAction authRoles[] = { IAMAction.AS2LOGS_VIEW, IAMAction.AS4LOGS_VIEW, IAMAction.FTPLOGS_VIEW, IAMAction.FTPSLOGS_VIEW, 
		                                     IAMAction.GODRIVELOGS_VIEW, IAMAction.GOFASTLOGS_VIEW, IAMAction.JOBS_VIEW, 
			                                 IAMAction.HTTPSLOGS_VIEW, IAMAction.SFTPLOGS_VIEW, IAMAction.TRIGGERLOGS_VIEW, IAMAction.PESITLOGS_VIEW};
	// Selects the past range types in RestDateRangeType, so the window runs back from the present
	// rather than forward.
	private static String PAST_DATE_RANGE = "past";

	public FileTransferSummaryHandler() {}

	@Override
	protected List<IAMAction> getHandlerActions() 
	{
		return Arrays.asList(authRoles);
	}

	public void processMethod(HTTPMethod pMethod, HttpServletRequest pRequest, HttpServletResponse pResponse, Map<String,String> pArgs, Map<String,Object> pContext)
	throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException 
	{
		// pMethod is ignored; all requests go to the summary builder.
		getFileTransferSummary(pRequest, pResponse, pArgs, pContext);
	}

	/**
	 * 
	 * @param pRequest - The servlet request - will contain query parameter, etc
	 * @param pResponse - The servlet response - used to return data back to client 
	 * @param pArgs - The arguments passed in the url.
	 * @param pContext - Contains key information such as 'user' and 'userSession'
	 * @throws LoginException
	 * @throws BasicAuthenticationRequiredException
	 * @throws AuthorizationException
	 * @throws DAOException
	 * @throws RestException
	 */
	private void getFileTransferSummary(HttpServletRequest pRequest, HttpServletResponse pResponse,Map<String,String> pArgs,Map<String,Object> pContext)
			throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException 
	{
		UserVO user = (UserVO)pContext.get("user");
		// The session is needed only by the GlobalSearchAPI count calls.
		UserSession userSession = (UserSession)pContext.get("userSession");

		// Checked before any argument is read or parsed.
		validateAuthorization(user);

		String dataRange = pArgs.get("date_range");
		String module = pArgs.get("module");
		String groupBy = pArgs.get("group_by");

		// A missing or empty date_range becomes "1". Here the fallback is 1, not the 30 used by
		// the expiring-key handlers.
		if(StringUtilities.isEmpty(dataRange)) 
		{
			// set a default value
			dataRange = "1";
		}

		DateRange dr = null;
		try
		{ 		
			// Same parsing as the expiring handlers, but against the past range types, and
			// failures are reported with INVALID_ARGUMENT instead of PARSE_ERROR.
			DateRangeType drt = RestDateRangeType.getDateRangeType(Integer.parseInt(dataRange), PAST_DATE_RANGE);
			dr = new DateRange(drt);  
		}
		catch(Exception e)
		{
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST,RESTMessages.getString("invalid.daterange.value"), RestErrorStatus.INVALID_ARGUMENT.name());			
		}

		List globalIndexModuleValues = null;

		// A supplied module must parse as an integer that RestGlobalModule can resolve; otherwise
		// it is a 400. Whichever branch runs, the list is then filtered by the user's
		// authorization.
		if(! StringUtilities.isEmpty(module))
		{
			try
			{ 		
				globalIndexModuleValues = RestGlobalModule.getGlobalIndexModule(Integer.parseInt(module));
			}
			catch(Exception e)
			{
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST,RESTMessages.getString("invalid.module.value"), RestErrorStatus.INVALID_ARGUMENT.name());			
			}
		}
		else // if no value is provided include all modules
		{
			// With no module argument, every module starts as a candidate before the authorization
			// filter.
			globalIndexModuleValues = RestGlobalModule.getAllModules();
		}

		// make sure that the authenticated user has the proper authorization on global search modules
		globalIndexModuleValues = GlobalIndexUtilities.getAuthorizedModuleList(globalIndexModuleValues, user.getId());

		// A missing or empty group_by becomes "1" before the two-step lookup below.
		if(StringUtilities.isEmpty(groupBy)) 
		{
			// set a default value
			groupBy = "1";
		}

		JobBarChartByType jbt = null;
		try
		{ 		
			// Two steps: the integer maps to a RestGroupByType, whose code is then parsed by
			// JobBarChartByType.parse. A failure at either step, including a null result being
			// dereferenced, gives a 400 with invalid.groupby.value.
			jbt = JobBarChartByType.parse(RestGroupByType.getGroupByType(Integer.parseInt(groupBy)).getCode());
		}
		catch(Exception e)
		{
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST,RESTMessages.getString("invalid.groupby.value"), RestErrorStatus.INVALID_ARGUMENT.name());			
		}

		// Starts empty, so when no search runs, the response carries an empty data list rather
		// than an error.
		List<FileTransferItem> itemList = new ArrayList<FileTransferItem>();

		// If the authorization filter removed every module, no search is made.
		if(globalIndexModuleValues.size() > 0)
		{
			// The group type is compared by identity against four buckets. A parsed type other
			// than HOUR, DAY_OF_MONTH, DAY_OF_WEEK or MONTH leaves itemList empty.
			if(JobBarChartByType.HOUR == jbt)
				itemList = GlobalSearchAPI.getTransferCountByHour(userSession, dr.getStartTime(), dr.getEndTime(), globalIndexModuleValues, user.getDomains());
			else if(JobBarChartByType.DAY_OF_MONTH == jbt)
				itemList = GlobalSearchAPI.getTransferCountByDayOfMonth(userSession, dr.getStartTime(), dr.getEndTime(), globalIndexModuleValues, user.getDomains());
			else if(JobBarChartByType.DAY_OF_WEEK == jbt)
				itemList = GlobalSearchAPI.getTransferCountByDayOfWeek(userSession, dr.getStartTime(), dr.getEndTime(), globalIndexModuleValues, user.getDomains());
			else if(JobBarChartByType.MONTH == jbt)
				itemList = GlobalSearchAPI.getTransferCountByMonth(userSession, dr.getStartTime(), dr.getEndTime(), globalIndexModuleValues, user.getDomains());
		}

		List<SummaryInfo> infoList = new ArrayList<SummaryInfo>();

		// Each FileTransferItem's key becomes the label, and its count is copied as is, so the
		// output keeps the order GlobalSearchAPI returned.
		for(FileTransferItem jobStatusInfo: itemList)
		{
			SummaryInfo si = new SummaryInfo();
			si.setLabel(jobStatusInfo.getKey());
			si.setCount(jobStatusInfo.getCount());
			infoList.add(si);
		}

		GadgetResponseHandler grh = new GadgetResponseHandler();
		grh.setData(infoList);

		// The response holds only the SummaryInfo list; the resolved range, modules and grouping
		// are not echoed back.
		writeResponse(pResponse,grh);
	}

	// POJO's that gets converted to json
	class SummaryInfo
	{
		/**
		 * label holds the bucket key from FileTransferItem, and count defaults to 0 until set.
		 */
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

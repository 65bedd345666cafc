/*
 * Counts upload-type and download-type transfer events for a date range across the protocols the
 * caller is allowed to see. The caller is authorized first. date_range picks the range, and
 * service optionally picks the protocols; otherwise all protocols are used. That list is then
 * narrowed to the caller's authorized protocols. GlobalSearchAPI returns counts per event code,
 * and these are folded into two totals that are written as a StatInfo gadget response.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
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
import com.evtenia.ga.ws.rest.gacmd.RestDateRangeType;
import com.evtenia.ga.ws.rest.gacmd.RestGlobalProtocol;
import com.evtenia.gofast.common.StringUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath(value = "/v1/services/statistics")
@SupportedMethods(methods = { HTTPMethod.GET })
public class ServiceStatisticsHandler extends GadgetAbstractHandler {

	// Used only when fetching or totalling the event counts fails.
	private static Logger LOGGER = LoggerFactory.getLogger(ServiceStatisticsHandler.class);

	// The endpoint declares one log-view action for each of eight protocols.
	private static IAMAction[] authRoles = {IAMAction.AS2LOGS_VIEW,
											IAMAction.AS4LOGS_VIEW,
											IAMAction.FTPLOGS_VIEW,
											IAMAction.FTPSLOGS_VIEW,
											IAMAction.GOFASTLOGS_VIEW,
											IAMAction.HTTPSLOGS_VIEW,
											IAMAction.SFTPLOGS_VIEW,
											IAMAction.PESITLOGS_VIEW};
	
	// Passed along with the numeric range code, so that RestDateRangeType reads the code as a
	// range in the past.
	private static String PAST_DATE_RANGE = "past";
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> params, Map<String, Object> attributes)
			throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException {
		getServiceStatistics(request, response, params,attributes);
	}

	private void getServiceStatistics(HttpServletRequest request, HttpServletResponse response,
			Map<String, String> params,Map<String, Object> attributes) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException {
		
		UserVO u = (UserVO)attributes.get("user");
		validateAuthorization(u);

		String dr = params.get("date_range");
		String service = params.get("service");

		// A missing or empty date_range falls back to range code 1.
		if(StringUtilities.isEmpty(dr)) {
			dr = "1";
		}
		
		DateRange dateRange = null;		
		try {
			// A non-numeric code such as "abc", or any failure while building the range, produces
			// a 400 with the INVALID_ARGUMENT status name.
			dateRange = new DateRange(RestDateRangeType.getDateRangeType(Integer.parseInt(dr),PAST_DATE_RANGE));
		} catch(Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.daterange.value"), RestErrorStatus.INVALID_ARGUMENT.name());
		}
		
		List<GlobalIndexProtocol> services = null;
		// Only a null service selects all protocols; an empty string still goes through parseInt
		// and produces a 400.
		if (service != null) {
			try {
				services = RestGlobalProtocol.getGlobalIndexProtocol(Integer.parseInt(service));
			}catch(Exception e) {
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.service.value"), RestErrorStatus.INVALID_ARGUMENT.name());
			}
		} else
			services = RestGlobalProtocol.getAllProtocols();
		
		// The list is narrowed to what the caller's user id may see, so the totals never include
		// protocols outside that list.
		services = GlobalIndexUtilities.getAuthorizedProtocolList(services, u.getId());
		
		int uploads = 0;
		int downloads = 0;
		
		// When no authorized protocols remain, the count query is skipped, and the response
		// reports zero uploads and zero downloads.
		if(services.size() > 0) {
			try {
				Map<String,Integer> results = GlobalSearchAPI.getEventCount(dateRange.getStartTime(),dateRange.getEndTime(), services, u.getDomains());				
				// Codes are compared without regard to case. UPLOAD, PUSH and SEND are added to
				// uploads, and DOWNLOAD, PULL and RECEIVE to downloads; any other code is ignored.
				// For example, counts of upload 3, push 2 and receive 4 give uploads 5 and
				// downloads 4.
				for(String event: results.keySet()) {
					if (event.equalsIgnoreCase(GlobalIndexEvent.UPLOAD.getCode())){
						uploads = uploads + results.get(event);
					}
					if (event.equalsIgnoreCase(GlobalIndexEvent.DOWNLOAD.getCode())){
						downloads = downloads + results.get(event);
					}
					if (event.equalsIgnoreCase(GlobalIndexEvent.PUSH.getCode())){
						uploads = uploads + results.get(event);
					}
					if (event.equalsIgnoreCase(GlobalIndexEvent.PULL.getCode())){
						downloads = downloads + results.get(event);
					}		
					if (event.equalsIgnoreCase(GlobalIndexEvent.SEND.getCode())) {
						uploads = uploads + results.get(event);
					}
					if (event.equalsIgnoreCase(GlobalIndexEvent.RECEIVE.getCode())) {
						downloads = downloads + results.get(event);
					}
					
				}
			}catch(Exception e) {
				LOGGER.error("Error retrieving event counts",e);
				// Any failure while counting or totalling is logged with its cause and returned as
				// a generic 500 with the INTERNAL_ERROR status name.
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RESTMessages.getString("error.gadget"), RestErrorStatus.INTERNAL_ERROR.name());
			}
		}
		
		StatInfo i = new StatInfo();
		i.setDownloads(downloads);
		i.setUploads(uploads);
		
		GadgetResponseHandler gh = new GadgetResponseHandler();
		gh.setData(i);
		writeResponse(response,gh);
	}

	@Override
	protected List<IAMAction> getHandlerActions() {
		return Arrays.asList(authRoles);
	}
	
	// Response body holding the two totals; both start at zero.
	class StatInfo{
		private int uploads = 0;
		private int downloads = 0;
		/**
		 * @return the uploads
		 */
		public int getUploads() {
			return uploads;
		}
		/**
		 * @param uploads the uploads to set
		 */
		public void setUploads(int uploads) {
			this.uploads = uploads;
		}
		/**
		 * @return the downloads
		 */
		public int getDownloads() {
			return downloads;
		}
		/**
		 * @param downloads the downloads to set
		 */
		public void setDownloads(int downloads) {
			this.downloads = downloads;
		}
	}
}

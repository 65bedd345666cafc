/*
 * Lists system blacklist entries created within a date range as gadget data, capped at a row
 * count. processMethod delegates to getDetails, which authorizes the user taken from the request
 * context and turns the date_range and max_rows parameters into a DateRange and a limit. It then
 * reads entries from the DAO singleton, sorts them, maps the first ones to BlackListedIP rows and
 * writes them through a GadgetResponseHandler. getHandlerActions supplies the single IAM action
 * tied to this handler.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.dao.rdbms.SystemBlacklistDAOImpl;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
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
import com.evtenia.ga.ws.rest.gacmd.RestDateRangeType;
import com.evtenia.gofast.common.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/system/ips/blocked")
@SupportedMethods(methods = { HTTPMethod.GET })
public class BlockedIpsHandler extends GadgetAbstractHandler
{
	// Static array whose fixed-size list view is what getHandlerActions returns.
	private static IAMAction[] authRoles = { IAMAction.AUTOIPBLACKLIST_VIEW };

	// Mode string handed to RestDateRangeType together with the numeric date_range.
	private static String PAST_DATE_RANGE = "past";

	@Override
	public void processMethod(HTTPMethod aMethod, HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
			throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException
	{
		getDetails(aRequest, aResponse, aPathParams, aContext);
	}

	void getDetails(HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException
	{

		// The user is read from the context under the key user and checked by
		// validateAuthorization before any parameter is parsed, so a caller that fails
		// authorization never sees parameter errors.
		UserVO usrvo = (UserVO) aContext.get("user");

		validateAuthorization(usrvo);

		String date_range = aPathParams.get("date_range");
		String top_number = aPathParams.get("max_rows");

		DateRange dr = null;
		// Defaults: a missing or empty date_range becomes 7, and a missing max_rows keeps the
		// limit at 5.
		int top = 5;

		if (StringUtilities.isEmpty(date_range))
			date_range = "7";

		try
		{
			// Any exception while parsing or resolving the range, for example
			// NumberFormatException for date_range abc, becomes a 400 with the
			// invalid.daterange.value message, so dr is non-null past this block.
			DateRangeType _range = RestDateRangeType.getDateRangeType(Integer.parseInt(date_range), PAST_DATE_RANGE);

			dr = new DateRange(_range);
		}
		catch (Exception e)
		{
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.daterange.value"), RestErrorStatus.INVALID_ARGUMENT.name());
		}

		try
		{
			if (top_number != null)
			{
				// A non-numeric max_rows such as ten yields a 400; zero or a negative number is
				// accepted and produces an empty list, because res.size() < top never holds.
				top = Integer.parseInt(top_number);
			}
		}
		catch (Exception e)
		{
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.maxrows.value"), RestErrorStatus.INVALID_ARGUMENT.name());
		}

		List<SystemBlacklistVO> listvo = SystemBlacklistDAOImpl.getInstance().getEntries(dr.getStartTime(), dr.getEndTime());

		// Sorting uses SystemBlacklistVO's natural order, and that order decides which entries
		// survive the row cap.
		Collections.sort(listvo);

		List<BlackListedIP> res = new ArrayList<BlackListedIP>();

		for (SystemBlacklistVO vo : listvo)
		{

			BlackListedIP bips = new BlackListedIP();

			bips.setDate(getDateAsString(vo.getCreatedOn()));

			bips.setReason(vo.getRemarks());

			bips.setRemoteAddress(vo.getAddress());

			// Every entry is converted, but only the first top are kept; with 12 entries and
			// max_rows 3, rows 4 to 12 are built and then dropped.
			if (res.size() < top)
				res.add(bips);

		}

		GadgetResponseHandler handler = new GadgetResponseHandler();
		handler.setData(res);
		writeResponse(aResponse, handler);
	}

	// Row shape for the response data: remote address, the entry's remarks as reason, and the
	// creation time formatted by getDateAsString.
	class BlackListedIP
	{
		private String remoteAddress = null;

		private String reason = null;

		private String date = null;

		public String getRemoteAddress()
		{
			return remoteAddress;
		}

		public void setRemoteAddress(String remoteAddress)
		{
			this.remoteAddress = remoteAddress;
		}

		public String getReason()
		{
			return reason;
		}

		public void setReason(String reason)
		{
			this.reason = reason;
		}

		public String getDate()
		{
			return date;
		}

		public void setDate(String date)
		{
			this.date = date;
		}

	}

	@Override
	protected List<IAMAction> getHandlerActions()
	{
		// Returns a fixed-size list backed by authRoles.
		return Arrays.asList(authRoles);
	}
}

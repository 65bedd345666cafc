/*
 * Answers GET requests on the sessions summary path with one count of active sessions per service
 * code. processMethod hands off to getSessionsSummary, which checks the user from the request
 * context, then loads either all active sessions or only those matching the codes mapToList pulls
 * out of the optional "service" bit mask. Sessions are grouped in a map keyed by service code into
 * SessionSummary rows labelled by getServiceName, and the map's values are written out through
 * GadgetResponseHandler.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.util.SessionUtilities;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/services/sessions/summary")
@SupportedMethods(methods={HTTPMethod.GET})
public class SessionsSummaryHandler extends GadgetAbstractHandler
{
	// The single action this handler reports through getHandlerActions.
	private static IAMAction[] authRoles = new IAMAction[] {IAMAction.ACTIVESESSIONS_VIEW};
	
	// Matches exact codes only, so a combined mask such as 3, or any code not listed, yields
	// "Unknown".
	private String getServiceName (int sc)
	{
		if (sc == 1)
			return "HTTPS";
		if (sc == 8)
			return "SFTP";
		if (sc == 16)
			return "AS2";
		if (sc == 256)
			return "AS4";
		if (sc == 2)
			return "FTP";
		if (sc == 4)
			return "FTPS";
		if (sc == 32)
			return "GoFast";
		if (sc == 64)
			return "Agents";
		if (sc == 128)
			return "Admin";
		if (sc == 512)
			return "PeSIT";
		return "Unknown";
	}
	
	// splits a bit mask of service codes into the individual codes
	private List<String> mapToList (int sc)
	{
		// Capacity 10 matches the ten bits tested below; the codes come out in this test order,
		// not numeric order, e.g. a mask of 20 gives ["16", "4"] and 0 gives an empty list.
		List<String> ll = new ArrayList<String> (10);
		// Each test isolates one bit and, when it is set, adds that bit's value as a decimal
		// string.
		if ((sc & 1) > 0)
			ll.add (String.valueOf (1));
		if ((sc & 16) > 0)
			ll.add (String.valueOf (16));
		if ((sc & 256) > 0)
			ll.add (String.valueOf (256));
		if ((sc & 2) > 0)
			ll.add (String.valueOf (2));
		if ((sc & 4) > 0)
			ll.add (String.valueOf (4));
		if ((sc & 8) > 0)
			ll.add (String.valueOf (8));
		if ((sc & 32) > 0)
			ll.add (String.valueOf (32));
		if ((sc & 64) > 0)
			ll.add (String.valueOf (64));
		if ((sc & 128) > 0)
			ll.add (String.valueOf (128));
		if ((sc & 512) > 0)
			ll.add (String.valueOf (512));
		return ll;
	}
	
	@Override
	protected List<IAMAction> getHandlerActions() 
	{								
		return Arrays.asList (authRoles);
	}
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest req, HttpServletResponse resp, 
							  Map<String, String> params, Map<String, Object> context) 
	throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException
	{									
		getSessionsSummary (req, resp, params, context);
	}
	
	private void getSessionsSummary (HttpServletRequest req, HttpServletResponse resp, 
							   Map<String, String> params, Map<String, Object> context) 
	throws  LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException 
	{							
		UserVO user = (UserVO) context.get("user");		
							
		validateAuthorization (user);	
		
		// Without the parameter every active session is counted; with it, the value must parse as
		// a decimal int holding the mask.
		String service = params.get ("service");
		List<ActiveSession> activeSessions = new ArrayList<> ();
		if (service == null)
			activeSessions = SessionUtilities.getActiveSessions ();
		else
		{
			// The catch covers the filtered lookup as well as the parse, so any failure in either,
			// such as "abc", becomes a 400 response with PARSE_ERROR.
			try
			{
				activeSessions = SessionUtilities.getActiveSessions (mapToList (Integer.parseInt (service)), null);
			}
			catch (Exception e)
			{
				throw new RestException (HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString ("invalid.service.value"),
						RestErrorStatus.PARSE_ERROR.name ());
			}
		}		
						
		// Keyed by each session's own service code, so rows group by exact code.
		Map<Integer, SessionSummary> sessionsSummary = new HashMap<> ();		
		for (ActiveSession activeSession : activeSessions)			
		{
			SessionSummary summary = sessionsSummary.get (activeSession.getServiceCode ());
			// The first session seen for a code creates its row with count 1 and later ones
			// increment it, e.g. codes 1, 1, 8 give HTTPS 2 and SFTP 1.
			if (summary == null)
			{					
				summary = new SessionSummary ();
				String svcName = getServiceName (activeSession.getServiceCode ());
				summary.setServiceName (svcName);
				summary.setSessionCount (1);
				sessionsSummary.put (activeSession.getServiceCode (), summary);
			}
			else
			{
				summary.incrementSessionCount ();
			}
		}
		GadgetResponseHandler handler = new GadgetResponseHandler ();
		// Rows come out in HashMap order, unsorted; no sessions gives an empty collection.
		handler.setData (sessionsSummary.values ());
		writeResponse (resp, handler);
	}
	
	// One response row: a service label and the number of sessions seen for it.
	class SessionSummary
	{
		private int	sessionCount = 0;
		private String serviceName = "";

		public int getSessionCount()
		{
			return sessionCount;
		}
		public void setSessionCount(int sessionCount)
		{
			this.sessionCount = sessionCount;
		}
		
		public String getServiceName() 
		{
			return serviceName;
		}
		public void setServiceName(String serviceName) 
		{
			this.serviceName = serviceName;
		}
		
		public void incrementSessionCount ()
		{
			++sessionCount;
		}
	}
}

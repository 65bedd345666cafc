/*
 * Serves GET requests for the list of open service sessions. After the authorization check it
 * reads two optional URL parameters. The first is max_rows, which defaults to 5. The second is
 * services, a bitmask that mapToList turns into service codes to filter on. A non-numeric value
 * for either is answered with a 400 RestException. The sessions are sorted and copied into
 * SessionInfo rows, and only the first max_rows rows are wrapped in a GadgetResponseHandler and
 * written out.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/services/sessions")
@SupportedMethods(methods = {HTTPMethod.GET} )
public class ActiveSessionsHandler extends GadgetAbstractHandler
{
	private static IAMAction[] authRoles = new IAMAction[] { IAMAction.ACTIVESESSIONS_VIEW };
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, 
			Map<String, String> urlParams, Map<String, Object> attributes) throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException
	{
		// The HTTP method is not examined because GET is the only one declared.
		getActiveSessionsInfo(request, response, urlParams, attributes);
	}
	
	private void getActiveSessionsInfo(HttpServletRequest request, HttpServletResponse response, 
			Map<String, String> urlParams, Map<String, Object> attributes) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException
	{
		UserVO userVO = (UserVO)attributes.get("user");		
		// This runs before either URL parameter is parsed and before any session is read.
		validateAuthorization(userVO);
		
		String servicesParam = urlParams.get("services");
		String maxRowsParam = urlParams.get("max_rows");		
		int max_rows = 5;
		
		// A max_rows value is parsed only when present. "abc" yields a 400 with PARSE_ERROR, while
		// "0" or a negative number parses and leads to an empty response.
		if(maxRowsParam != null)
		try{ 
			max_rows = Integer.parseInt(maxRowsParam);
			}catch(Exception e){
				throw new RestException(400, RESTMessages.getString("invalid.maxrows.value"), RestErrorStatus.PARSE_ERROR.name());
			}

		List<ActiveSession> sessions = new ArrayList<ActiveSession>();
		// Without a services parameter, every active session is listed unfiltered.
		if(servicesParam == null)
		{
			sessions = SessionUtilities.getActiveSessions();
		}
		else
		{
			int serviceLabels = 0;
			// The services value must be an integer bitmask, so "1,2" fails here and becomes a
			// 400.
			try{ 
				serviceLabels = Integer.parseInt(servicesParam);
				}catch(Exception e){
					throw new RestException(400, RESTMessages.getString("invalid.services.value"), RestErrorStatus.PARSE_ERROR.name());
				}
			
			// Only the first argument narrows the search; null is passed as the second.
			sessions = SessionUtilities.getActiveSessions(mapToList(serviceLabels),null);
		}
		
		List<SessionInfo> infoList = new ArrayList<SessionInfo>();
		// Sorting happens before the row limit, so the rows kept are the first in ActiveSession's
		// natural order rather than in retrieval order.
		Collections.sort(sessions);
		
		for(ActiveSession session : sessions)
		{
			SessionInfo info = new SessionInfo();		
			
			// Byte counts are copied only when positive, so a zero or negative count reports as 0.
			if(session.getBytesReceived() > 0)
			info.setBytesReceived(session.getBytesReceived());
			
			if(session.getBytesSent() > 0)
			info.setBytesSent(session.getBytesSent());

			info.setDevice(session.getDeviceId());
			info.setGateway(session.isThroughGateway());			
			info.setLocalAddress(session.getLocalAddress());
			info.setLocalPort(session.getLocalPort());
			info.setRemoteAddress(session.getRemoteAddress());
			info.setService(session.getProtocol());
			info.setUserName(session.getUser());
		
			// Every session is still converted, but once infoList holds max_rows entries the rest
			// are dropped. With 12 sessions and the default of 5, rows 6 to 12 are discarded.
			if(infoList.size() < max_rows)
			infoList.add(info);
		}
		
		GadgetResponseHandler gadget = new GadgetResponseHandler();
		gadget.setData(infoList);
		
		writeResponse(response,gadget);
	}
	
	@Override
	protected List<IAMAction> getHandlerActions()
	{	
		return Arrays.asList(authRoles);
	}
	
	// Response row for one session. bytesSent and bytesReceived stay 0 unless the session reported
	// a positive count.
	class SessionInfo
	{		
		private String service = null;
		private String userName = null;
		private String device = null;
		private String remoteAddress = null;
		private boolean gateway = false;		
		private String localAddress = null;
		private int localPort = 0;
		private long bytesSent = 0;
		private long bytesReceived = 0;

		public String getService()
		{
			return service;
		}

		public void setService(String service)
		{
			this.service = service;
		}

		public String getUserName()
		{
			return userName;
		}

		public void setUserName(String userName)
		{
			this.userName = userName;
		}

		public String getDevice()
		{
			return device;
		}

		public void setDevice(String device)
		{
			this.device = device;
		}

		public String getRemoteAddress()
		{
			return remoteAddress;
		}

		public void setRemoteAddress(String remoteAddress)
		{
			this.remoteAddress = remoteAddress;
		}

		public boolean isGateway()
		{
			return gateway;
		}

		public void setGateway(boolean gateway)
		{
			this.gateway = gateway;
		}

		public String getLocalAddress()
		{
			return localAddress;
		}

		public void setLocalAddress(String localAddress)
		{
			this.localAddress = localAddress;
		}

		public int getLocalPort()
		{
			return localPort;
		}

		public void setLocalPort(int localPort)
		{
			this.localPort = localPort;
		}

		public long getBytesSent()
		{
			return bytesSent;
		}

		public void setBytesSent(long bytesSent)
		{
			this.bytesSent = bytesSent;
		}

		public long getBytesReceived()
		{
			return bytesReceived;
		}

		public void setBytesReceived(long bytesReceived)
		{
			this.bytesReceived = bytesReceived;
		}		
	}
	
	// Turns the services bitmask into the list of service codes it contains
	private List<String> mapToList(int bitmask)
	{
		List<String> list= new ArrayList<String>(10);
		// Bits are tested in the order 1, 16, 256, 2, 4, 8, 32, 64, 128, 512, and that order sets
		// the order of the codes: bitmask 21 (1+4+16) gives ["1", "16", "4"]. Bits 1024 and above
		// are ignored, and 0 gives an empty list.
		if ((bitmask & 1) > 0)
			list.add(String.valueOf(1));
		if ((bitmask & 16) > 0)
			list.add(String.valueOf(16));
		if ((bitmask & 256) > 0)
			list.add(String.valueOf(256));
		if ((bitmask & 2) > 0)
			list.add(String.valueOf(2));
		if ((bitmask & 4) > 0)
			list.add(String.valueOf(4));
		if ((bitmask & 8) > 0)
			list.add(String.valueOf(8));
		if ((bitmask & 32) > 0)
			list.add(String.valueOf(32));
		if ((bitmask & 64) > 0)
			list.add(String.valueOf(64));
		if ((bitmask & 128) > 0)
			list.add(String.valueOf(128));
		if ((bitmask & 512) > 0)
			list.add(String.valueOf(512));
				
		return list;
	}
}

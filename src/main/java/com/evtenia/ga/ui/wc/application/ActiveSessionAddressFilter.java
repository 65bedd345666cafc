/*
 * Records each existing HTTP session's client and server address and port with GHTTPSService once,
 * then passes the request down the chain. A session attribute holding the string "true" marks the
 * update as done, so later requests on the same session skip it.
 */
package com.evtenia.ga.ui.wc.application;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.GHTTPSService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ActiveSessionAddressFilter implements Filter
{

	@Override
	public void destroy()
	{

	}

	@Override
	public void doFilter(ServletRequest req , ServletResponse resp , FilterChain chain) throws IOException , ServletException
	{
		// getSession(false) never creates a session, so a request without one skips the update and
		// goes straight to the chain.
		HttpSession session = ((HttpServletRequest)req).getSession(false);
		
		if( session != null )
		{
			// Locking on the session keeps two concurrent requests of one session from both
			// finding the flag unset and both calling updateSession.
			synchronized( session )
			{
				// The flag is stored as a String, and parseBoolean turns a missing attribute
				// (null) into false, so a fresh session runs the update.
				boolean done = Boolean.parseBoolean((String)session.getAttribute(SessionAttributes.ADDRESS_INFO_LOADED
																										.getAttributeKey()));
				if( !done )
				{
					Boolean wcThroughGateway = (Boolean)session.getAttribute(SessionAttributes.WC_THROUGH_GATEWAY
																						 		  .getAttributeKey());
					// A missing gateway attribute counts as not coming through the gateway.
					boolean throughGateway = wcThroughGateway != null ? wcThroughGateway.booleanValue() : false;
					GHTTPSService.getInstance().updateSession(session.getId(),
															  req.getRemoteAddr(),
															  req.getRemotePort(),
															  req.getLocalAddr(),
															  req.getLocalPort(),
															  throughGateway );
					session.setAttribute(SessionAttributes.ADDRESS_INFO_LOADED.getAttributeKey(), "true");
				}
			}
		}
			
		chain.doFilter(req, resp);
	}

	@Override
	public void init(FilterConfig config) throws ServletException
	{
	}
	
}

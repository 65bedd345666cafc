/*
 * Servlet filter that sends a redirect for requests that arrive on a port configured for
 * redirection in AdminRedirectSettings. Every other request goes down the chain unchanged.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.dpa.services.RedirectInfo;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminRedirectFilter implements Filter
{
	public void init(FilterConfig filterConfig) throws ServletException
	{}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException 
	{
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;		
		AdminRedirectSettings settings = AdminRedirectSettings.getInstance();
		
		if(settings.isRedirectEnabled())
		{
			// Looked up by the local port the request came in on. The map is non-null here because
			// the settings create it whenever they turn redirection on.
			RedirectInfo info = settings.getRedirectSettings().get(request.getLocalPort());
			if(info != null)
			{
				String redirectRequest = info.getRedirectURL(request);
				// A null URL from the redirect info lets the request through.
				if(redirectRequest != null)
				{
					response.sendRedirect(redirectRequest);
					return;
				}
			}
		}
		
		filterChain.doFilter(servletRequest, servletResponse);
	}

	public void destroy()
	{}
}

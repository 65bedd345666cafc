package com.evtenia.dpa.j2ee;

import com.evtenia.dpa.services.GHTTPSService;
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

/**
 * Redirects requests arriving on an HTTPS service listener marked with gaRedirect, by the redirect
 * settings the service keeps per listener port since its start, as AdminRedirectFilter does for
 * the admin server. All other requests pass through unchanged.
 */
public class GHTTPSRedirectFilter implements Filter
{
	public void init(FilterConfig filterConfig) throws ServletException
	{}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		GHTTPSService service = GHTTPSService.getInstance();

		if(service.isRedirectEnabled())
		{
			// Settings are keyed by the local port the request arrived on. A port with no entry
			// lets the request pass through.
			RedirectInfo info = service.getRedirectSettings().get(request.getLocalPort());
			// A null URL from the settings means this request is not redirected and goes on down
			// the chain.
			String redirectRequest = info == null ? null : info.getRedirectURL(request);
			if(redirectRequest != null)
			{
				((HttpServletResponse)servletResponse).sendRedirect(redirectRequest);
				// Returns without calling the chain, so no servlet runs for a redirected request.
				return;
			}
		}

		filterChain.doFilter(servletRequest, servletResponse);
	}

	public void destroy()
	{}
}

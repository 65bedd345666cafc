package com.evtenia.ga.core.webservices;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Rewrites "/soap/<action>/<formName>" requests to a fixed internal processing path. Requests
 * already under "/soap/process/" pass straight through.
 */
public class SOAPFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Works on the path without the context path and ";" parameters, so deployment context and
		// session ids do not affect matching.
		String path = getContextRelativeURI((HttpServletRequest)request);

		// Case-insensitive prefix test. The forward target below starts with this prefix, so a
		// forwarded request is not rewritten again.
		if(!path.toLowerCase().startsWith("/soap/process/")) {
			System.out.println(path);
			// Strip the leading "/soap/" to get "<actionType>/<formName>"
			path = path.substring("/soap/".length(), path.length());
			// For example, "/soap/form/Orders" becomes "form/Orders" and then ["form", "Orders"].
			String[] parts = path.split("/");
			// Throws IllegalArgumentException when the first segment is not a known action code.
			SOAPActionType actionType = SOAPActionType.parse(parts[0]);
			// The form name is handed to the forward target as a request attribute, not as a
			// parameter.
			request.setAttribute("formName", parts[1]);
			
			switch(actionType) {
				case FORM:
					request.getRequestDispatcher("/soap/process/secureForm").forward(request, response);
					break;
				default:
					break;
			}
		} else {
			// Only paths already under the processing prefix reach the rest of the chain.
			chain.doFilter(request, response);
		}
	}

	@Override
	public void destroy() {
		}

	/**
     * Returns the request URI relative to the context path, with any ";"
     * appendices such as ";jsessionid" cut off.
     * @param request current HTTP request
     * @return the context-relative request URI
     */
    private static String getContextRelativeURI(HttpServletRequest request) {
        // For example, URI "/app/soap/form/x;jsessionid=1" with context "/app" gives
        // "/soap/form/x".
        String uri = request.getRequestURI();
        String contextPath = request.getContextPath();
        // If the URI does not start with the context path, it is kept whole.
        if (uri.startsWith(contextPath)) {
            uri = uri.substring(contextPath.length());
        }
        // Cut off ;jsessionid or ;a=b appendices.
        int semicolonIndex = uri.indexOf(";");
        // Everything from the first ";" onward is dropped, including any later path segments.
        if (semicolonIndex != -1) {
            uri = uri.substring(0, semicolonIndex);
        }
        return uri;
    }
}

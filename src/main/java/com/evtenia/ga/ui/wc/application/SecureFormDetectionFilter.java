package com.evtenia.ga.ui.wc.application;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.wc.secureform.SecureFormRenderUtility;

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
 * Filters incoming HTTP requests and forwards to a new destination the ones that start with '/form/'.
 */
public class SecureFormDetectionFilter implements Filter
{
    /* (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy()
    {
    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        String uri = getContextRelativeURI(httpRequest);
        // Only paths under "/form/" are handled here; every other request goes on down the chain
        // unchanged.
        if (!uri.startsWith("/form/"))
        {
            chain.doFilter(httpRequest, httpResponse);
            return;
        }

        String subURI = uri.substring("/form/".length());
        // Example: "/form/abc" stores "abc" for the renderer pages to read.
        httpRequest.setAttribute("SECURE_FORM_REQUEST", subURI);

        // If there are any errors with the secure form URL, there's nothing more to do.
        if ("GET".equalsIgnoreCase(httpRequest.getMethod()))
        {
            // Only GET requests are checked; a false result means the utility has already written
            // the response, so the request stops here.
            if (SecureFormsSettings.getInstance().isEnabled() &&
                    !SecureFormRenderUtility.processSecureFormURI(httpRequest, httpResponse, subURI))
            {
                return;
            }
        }

        // Apply iframe embedding handling for the secure form stored in the session.
        SecureFormVO secureForm = (SecureFormVO) httpRequest.getSession().getAttribute(
                SessionAttributes.SECURE_FORM.getAttributeKey());
        if (secureForm != null)
        {
            SecureFormRenderUtility.handleIFrameEmbedding(httpRequest, httpResponse, secureForm);
        }

        String formRenderer = "/webclient/secureform/SecureFormRenderer.xhtml";
        // The presence of the parameter alone picks the response page; its value is ignored.
        if (httpRequest.getParameter("SecureFormResponse") != null)
        {
            formRenderer = "/webclient/secureform/SecureFormResponse.xhtml";
        }
        // Forwarded without calling the chain, so later filters do not see form requests.
        httpRequest.getRequestDispatcher(formRenderer).forward(httpRequest, httpResponse);
    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig config) throws ServletException
    {
    }

    private static String getContextRelativeURI(HttpServletRequest request)
    {
        // Get the URI and remove the context root.
        String uri = request.getRequestURI();
        String contextRoot = request.getContextPath();
        // A URI starting with '//' keeps its context root.
        if (!uri.startsWith("//"))
        {
            if (uri.startsWith(contextRoot))
            {
                uri = uri.substring(contextRoot.length());
            }
        }

        // Check for a URI that includes session ID in the path (;jsessionid...) and get rid of it.
        int sessionIDIndex = uri.indexOf(";");
        if (sessionIDIndex != -1)
        {
            uri = uri.substring(0, sessionIDIndex);
        }
        return uri;
    }
}

/*
 * After login, sends a user to the details page of a package whose id was left in the session,
 * either as a package id or as a package-recipient id. doFilter checks the path against a short
 * bypass list, then reads both session tokens for an authenticated user; the package token wins if
 * both are set. loadByPackage or loadByPackageRecipient resolves the user's InboxPackage.
 * redirectToViewInboxDetails then redirects to the details page, forwards to the inbox with an
 * error flag, or redirects to the inbox. Requests that take no redirect continue down the chain.
 */
package com.evtenia.ga.ui.wc.application;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.packages.InboxPackage;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Calendar;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters incoming HTTP requests and redirects to relevant pages based on
 * parameters set on the HTTP session.
 */
public class ForwardingFilter implements Filter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ForwardingFilter.class);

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
        // Bypassed paths skip all redirect logic, even for an authenticated user with a pending
        // token.
        if (!bypassFilter(getContextRelativeURI(httpRequest)))
        {
            if (GHTTPSServletUtilities.isAuthenticated(httpRequest))
            {
                WebUserVO user = GHTTPSServletUtilities.getCurrentUser(httpRequest);

                // An authenticated request is expected to carry a session here, so none is
                // created.
                HttpSession session = httpRequest.getSession(false);
                String redirectPackageId = (String) session.getAttribute(SessionAttributes.PACKAGE_REDIRECT_TOKEN
                        .getAttributeKey());

                String redirectPackageRecipientId = (String) session
                        .getAttribute(SessionAttributes.PACKAGE_RECIPIENT_REDIRECT_TOKEN.getAttributeKey());
                if (redirectPackageId != null)
                {
                    // The token is removed before loading, so a failed load or an invalid package
                    // is not retried on the next request.
                    session.removeAttribute(SessionAttributes.PACKAGE_REDIRECT_TOKEN.getAttributeKey());
                    InboxPackage inboxPackage = loadByPackage(redirectPackageId, user);
                    redirectToViewInboxDetails(inboxPackage, user, request, response);
                    // Returning without calling the chain is required, because the response has
                    // already been redirected or forwarded.
                    return;
                }
                else if (redirectPackageRecipientId != null)
                {
                    session.removeAttribute(SessionAttributes.PACKAGE_RECIPIENT_REDIRECT_TOKEN.getAttributeKey());
                    InboxPackage inboxPackage = loadByPackageRecipient(redirectPackageRecipientId, user);
                    redirectToViewInboxDetails(inboxPackage, user, request, response);
                    return;
                }
            }
        }
        chain.doFilter(request, response);
    }


    /* (non-Javadoc)
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig config) throws ServletException
    {
    }

    /**
     * Returns true if the supplied path indicates that the filter should be bypassed.
     * 
     * @param path The path.
     * @return True to bypass the filter for the supplied path.
     */
    private boolean bypassFilter(String path)
    {
        // The first two pages match by prefix, so any URI that begins with them is bypassed; the
        // public GoDrive page must match exactly.
        if (path.startsWith("/webclient/ReplyAnonymous.xhtml") ||
                path.startsWith("/webclient/RequestFiles.xhtml") ||
                path.equals("/webclient/godrive/PublicGoDrive.xhtml"))
        {
            return true;
        }

        return false;
    }

    /**
     * Strips the context path and any ";jsessionid=..." path parameter; for example
     * "/app/webclient/Inbox.xhtml;jsessionid=AB" with context "/app" becomes
     * "/webclient/Inbox.xhtml".
     */
    private static String getContextRelativeURI(HttpServletRequest request)
    {
        // Get the URI and remove the context root.
        String uri = request.getRequestURI();
        String contextRoot = request.getContextPath();
        if (uri.startsWith(contextRoot))
        {
            uri = uri.substring(contextRoot.length());
        }

        // Check for a URI that includes session ID in the path (;jsessionid...) and get rid of it.
        int sessionIDIndex = uri.indexOf(";");
        if (sessionIDIndex != -1)
        {
            uri = uri.substring(0, sessionIDIndex);
        }
        return uri;
    }

    private void redirectToViewInboxDetails(InboxPackage inboxPackage, WebUserVO user, ServletRequest request, ServletResponse response)
            throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpSession session = httpRequest.getSession(false);
        // The inbox is set as the landing page before the outcome is chosen, so it applies in all
        // three cases below.
        session.setAttribute(SessionAttributes.WEB_CLIENT_LANDING_PAGE.getAttributeKey(), "/webclient/Inbox.xhtml");
        if (inboxPackage != null)
        {
            if (isPackageValidToView(inboxPackage))
            {
                // The package and the user's recipient record go into the session because the
                // redirect starts a new request, which cannot see request attributes.
                session.setAttribute(SessionAttributes.PACKAGE_TO_VIEW.getAttributeKey(), inboxPackage.getPkg());
                session.setAttribute(SessionAttributes.PACKAGE_RECIPIENT_TO_VIEW.getAttributeKey(),
                        inboxPackage.getRecipient());
                ((HttpServletResponse) response).sendRedirect(httpRequest.getContextPath() +
                		"/webclient/ViewInboxDetails.xhtml");	
            }
            else
            {
            	// The package was found but failed isPackageValidToView; a forward keeps the same
            	// request, so this request attribute reaches the inbox page.
            	httpRequest.setAttribute("packageRedirectError", "true");
                httpRequest.getRequestDispatcher("/webclient/Inbox.xhtml").forward(request, response);
            }
        }
        else
        {
        	// A null package means the lookup failed, no recipient matched the user, or the
        	// recipient belongs to another user; a warning with the user's name is logged and the
        	// user is sent to the inbox.
        	String logMessage = WebClientMessages.getEnglishString("log.warn.skipRedirect");
        	logMessage = MessageFormat.format(logMessage, user.getName());
			LOGGER.warn(logMessage);
            ((HttpServletResponse) response).sendRedirect(httpRequest.getContextPath() +
            		"/webclient/Inbox.xhtml");	
        }
    }

    /**
     * Loads the recipient first, checks that it belongs to the current user, then loads its
     * package; returns null on a foreign recipient or a DAOException.
     */
    private InboxPackage loadByPackageRecipient(String packageRecipientId, WebUserVO user)
    {
        InboxPackage inboxPackage = null;
        PackageVO pkg = new PackageVO();
        try
        {
            PackageRecipientVO recipient = SecureMailAPI.getRecipient(packageRecipientId);
            if (recipient.getUserId() != user.getId())
            {
                // Only the recipient belonging to the current user may be viewed.
                return null;
            }
            pkg = SecureMailAPI.getPackageDetails(recipient.getPackageId(), true);
            inboxPackage = new InboxPackage(pkg, recipient);
            return inboxPackage;
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Loads the package and returns it paired with the first recipient whose user id matches the
     * current user; returns null when none matches or a DAOException is logged.
     */
    private InboxPackage loadByPackage(String packageId, WebUserVO user)
    {
        PackageVO pkg = new PackageVO();
        try
        {
            pkg = SecureMailAPI.getPackageDetails(packageId, true);
            // Determine user recipient
            for (PackageRecipientVO recipient : pkg.getRecipients())
            {
                if (recipient.getUserId() == user.getId())
                {
                    return new InboxPackage(pkg, recipient);
                }
            }
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * A package is viewable only when both parts are present, its status is ACTIVE, it has not
     * expired, and the user's copy is not DELETED in the inbox.
     */
    private static boolean isPackageValidToView(InboxPackage inboxPackage)
    {
        PackageVO pkg = inboxPackage.getPkg();
        PackageRecipientVO recipient = inboxPackage.getRecipient();
        if (pkg == null)
        {
            return false;
        }
        if (recipient == null)
        {
            return false;
        }
        if (PackageStatus.ACTIVE != pkg.getStatus())
        {
            return false;
        }
        // A null expiry means no expiry; before() is strict, so an expiry equal to the current
        // instant still passes.
        if (pkg.getExpiresOn() != null && pkg.getExpiresOn().before(Calendar.getInstance().getTime()))
        {
            return false;
        }
        if (PackageInboxStatus.DELETED == recipient.getInboxStatus())
        {
            return false;
        }
        return true;
    }
}

/*
 * Decides, for each admin web request, whether it reaches the page, is redirected or is refused.
 * doFilter runs the checks in a fixed order: license and first-account redirects, then session
 * commands carried as request parameters or beacon paths, then the login-page bypass, logout,
 * login and authorization. The helpers read session attributes for the principal, agent mode and
 * domain lists, and doFilter passes the wrapped request down the chain only when a check lets it
 * through. protectedTools is shared by all requests and grows as tool paths are found on disk.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.addon.BulkAddonStateTracker;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.system.RestrictedMode;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.projects.explorer.ProjectListForm;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityFilter implements Filter {

	private static final Logger LOGGER = LoggerFactory.getLogger(SecurityFilter.class);
	private static final String LOGIN_PAGE = "/auth/Login.xhtml";
	private static final String LOGOUT_URL = "/logout";
	private static final String BEACON_PREFIX = "/beacon/";
	/**
	 * Holds lower-cased tool URIs already seen to exist under adminroot, so the file check runs
	 * once per URI. It is created in init, so doFilter depends on init having run first.
	 */
	private Set<String> protectedTools = null;

	public void init(FilterConfig config) throws ServletException {
		this.protectedTools = new HashSet<>();
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The servlet API applies the request encoding only if it is set before any parameter is
		// read, so this must stay ahead of the getParameter calls below.
		request.setCharacterEncoding(DPASettings.getCurrentSettings().getCharacterEncoding());

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		SecurityFilterRequestWrapper secureRequest = new SecurityFilterRequestWrapper(httpRequest);

		// Every URI test below works on this form: context path and ";" session suffix removed,
		// then percent-decoded.
		String requestURI = getContextRelativeURI(httpRequest);

		//		LICENSE CONFIRMATION/VERIFICATION:
		boolean bIsDeadEndOfLicense = requestURI.equalsIgnoreCase("/license/Unlicensed.xhtml") || requestURI.equalsIgnoreCase("/license/ManualLicense.xhtml");
		boolean hasAdmin = DPASettings.getCurrentSettings().isAdminUserCreated();

		boolean bAdminRedirect;
		// bAdminRedirect is false only for the two license dead-end pages and static resource
		// prefixes. Those can load while the product is unlicensed. The "/lic" prefix also covers
		// every "/license/..." page.
		if(!bIsDeadEndOfLicense && !requestURI.startsWith("/javax.faces.resource") && !requestURI.startsWith("/images") && !requestURI.startsWith("/scripts") && !requestURI.startsWith("/styles") && !requestURI.startsWith("/lic")) {
			bAdminRedirect = true;
		} else {
			bAdminRedirect = false;
		}

		if(bAdminRedirect) {
			if(!ProductLicenseAPI.isLicensed()) {
				httpResponse.sendRedirect(httpResponse.encodeRedirectURL(((HttpServletRequest)request).getContextPath() + "/license/Unlicensed.xhtml"));
				return;
			}

			// The wizard page itself is exempt here, or the redirect would loop.
			if(!hasAdmin && !requestURI.equalsIgnoreCase("/wizard/InitialAccountSetup.xhtml")) {
				httpResponse.sendRedirect(httpResponse.encodeRedirectURL(((HttpServletRequest)request).getContextPath() + "/wizard/InitialAccountSetup.xhtml"));
				return;
			}
		} else if(bIsDeadEndOfLicense && ProductLicenseAPI.isLicensed()) {
			// A licensed install has no reason to show a dead-end license page, so it goes to
			// login instead.
			httpResponse.sendRedirect(httpResponse.encodeRedirectURL(((HttpServletRequest)request).getContextPath() + "/auth/Login.xhtml"));
			return;
		}

		// Once an admin exists the setup wizard is closed, so any later visit to it lands on the
		// dashboard.
		if(requestURI.equalsIgnoreCase("/wizard/InitialAccountSetup.xhtml") && hasAdmin) {
			httpResponse.sendRedirect(httpResponse.encodeRedirectURL(((HttpServletRequest)request).getContextPath() + "/Dashboard.xhtml"));
			return;
		}

		//		Capture closeProject param
		if(!ServletFileUpload.isMultipartContent(httpRequest)) {
			// Multipart requests skip this whole block, so CloseProject, ExitAgent and beacon
			// paths are only acted on for non-upload requests.
			HttpSession session = httpRequest.getSession();
			// Boolean.valueOf is true only for "true" in any case. A missing parameter (null) or
			// any other value gives false.
			Boolean closeProject = Boolean.valueOf(request.getParameter("CloseProject"));

			if (closeProject) {
				SessionUtilities.closeProject(session);
				ProjectListForm activeForm = (ProjectListForm) request
						.getAttribute("projectListForm");
				if (activeForm != null) {
					activeForm.setJobNumber(0L);
				}

				// The request is redirected back to the same page without its query string, so the
				// parameter is not sent again. replaceFirst collapses leading slashes or
				// backslashes to one, e.g. "//Jobs.xhtml" becomes "/Jobs.xhtml".
				httpResponse.sendRedirect(((HttpServletRequest) request).getContextPath()
						+ requestURI.replaceFirst("^[/\\\\]+", "/"));
				return;
			}

			// Handle browser beacon calls
			if (requestURI.toLowerCase().startsWith(BEACON_PREFIX)) {
				handleBeacon(secureRequest, httpResponse, requestURI);
				return;
			}

			//		Capture exit param
			Boolean exitAgent = Boolean.valueOf(request.getParameter("ExitAgent"));

			if (exitAgent) {
				exitAgent((HttpServletRequest) request, httpResponse, false);

				// Set flag so we know the session is no longer in agent mode even
				// though we haven't served up a page yet
				if (session != null) {
					// This flag is read and cleared on the next request by the else branch below,
					// which restores the agent manager form then.
					session.setAttribute("Agent-AgentClosed", "true");
				}

				httpResponse.sendRedirect(((HttpServletRequest) request).getContextPath() + requestURI.replaceFirst("^[/\\\\]+", "/"));
				return;
			} else if(session != null && session.getAttribute("Agent-AgentClosed") != null) {
				session.removeAttribute("Agent-AgentClosed");
				// Put the agent manager form back
				Object form = session.getAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM.getAttributeKey());
				Object name = session.getAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM_NAME.getAttributeKey());
				if (form != null && name != null) {
					request.setAttribute((String) name, form);
				}

				session.removeAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM.getAttributeKey());
				session.removeAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM_NAME.getAttributeKey());
			}

		}

		// Only the login page skips the checks that follow. It still passed through the license
		// and parameter handling above.
		if (bypassSecurity(requestURI)) {
			chain.doFilter(secureRequest, response);
			return;
		}

		if (requestURI.equals(LOGOUT_URL)) {
			processLogout(secureRequest, httpResponse);
			return;
		}

		// A URI still holding an empty segment after decoding, e.g. "/a//b" or "/a/%2Fb", is sent
		// to the dashboard instead of being matched.
		if (requestURI.contains("//")) {
			httpResponse.sendRedirect(httpResponse.encodeRedirectURL(((HttpServletRequest)request).getContextPath() + "/Dashboard.xhtml"));
			return;
		}

		// Static resources need no login once past the license checks.
		if (requestURI.startsWith("/javax.faces.resource") || requestURI.startsWith("/images")
				|| requestURI.startsWith("/scripts") || requestURI.startsWith("/styles")) {
			chain.doFilter(secureRequest, response);
			return;
		}

		boolean agentMode = isAgentMode(secureRequest);
		boolean tool = false;
		if(requestURI.startsWith("/tools")) {
			if(!protectedTools.contains(requestURI.toLowerCase())) {
				// A /tools URI counts as a tool only if the matching file exists under adminroot.
				// A missing file leaves tool false, so the request is handled like any other URI.
				if(GAFileUtilities.resolveFile("adminroot" + requestURI).exists()) {	// Otherwise no authorization checks to perform
					tool = true;
					protectedTools.add(requestURI.toLowerCase());
				}
			} else {
				tool = true;
			}
		}

		// A URI with no authorization actions is open to everyone, unless it is a tool. A tool
		// without actions still needs a login, and is then let through by isAccessAllowed because
		// tool stays true.
		if (CollectionsUtilities.isEmpty(AuthorizationAPI.getActionsByRequestURI(requestURI, agentMode))) { //If there are no authorization settings
			if (!tool) {
				chain.doFilter(secureRequest, response);
				return;
			}
		} else {
			// Clearing tool makes isAccessAllowed check the configured actions instead of passing
			// the tool straight through.
			tool = false;	// Whether this is a tool or not, it has authorization settings, so ignore that
		}

		// The wrapper reads the principal from a session attribute, so a user with no logged-in
		// session is sent to the login page here.
		if (secureRequest.getUserPrincipal() == null) {

			String loginUrl = httpResponse.encodeRedirectURL(
					((HttpServletRequest) request).getContextPath() + LOGIN_PAGE);

			// A JSF ajax call gets the redirect as a partial-response XML document, which the JSF
			// client script follows. A plain 302 is used for normal page requests.
			if (isAJAXRequest(httpRequest)) {
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(
						"<partial-response><redirect url=\"")
						.append(loginUrl).append("\"></redirect></partial-response>");

				httpResponse.setHeader("Cache-Control", "no-cache");
				httpResponse.setCharacterEncoding("UTF-8");
				httpResponse.setContentType("text/xml");

				PrintWriter pw = httpResponse.getWriter();
				pw.println(sb.toString());
				pw.flush();
				pw.close();
			} else {
				httpResponse.sendRedirect(loginUrl);
			}

			return;
		}

		if (SystemInfo.isRestrictedMode()) {
			// Don't allow admins to go to URLs that are not allowed for restricted mode instances
			if (RestrictedMode.getInstance().isUrlRestricted(requestURI)) {
				httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}

		if (isAccessAllowed(secureRequest, agentMode, requestURI, tool)) {
			// All allowed URIs pass at once except those under /keyman/, which also need a
			// non-empty list of available domains. A missing or empty list falls through to the
			// not-authorized handling.
			if (!requestURI.startsWith("/keyman/")) {
				//	Authorized, forward request on to next link in filter chain
				chain.doFilter(secureRequest, response);
				return;
			}

			//	Key management also requires the user to be assigned to at least one domain
			@SuppressWarnings("unchecked")
			List<DomainVO> assignedDomains = (List<DomainVO>) httpRequest.getSession().getAttribute(
					SessionAttributes.AVAILABLE_DOMAINS.getAttributeKey());

			if (assignedDomains != null && assignedDomains.size() > 0) {
				chain.doFilter(secureRequest, response);
				return;
			}
		} else {
			// If we were unauthorized and we're in agent mode, then exit agent mode and enforce again
			if (agentMode) {
				// A failed check in agent mode forces the agent console closed and retries as the
				// plain admin. If that passes, the request continues outside agent mode.
				exitAgent((HttpServletRequest) request, httpResponse, true); // Force the exit of agent mode
				agentMode = false;
				if (isAccessAllowed(secureRequest, agentMode, requestURI, tool)) {
					chain.doFilter(secureRequest, response);
					return;
				}
			}
		}

		//	Not authorized
		String msg = MessageFormat.format(SecurityMessages.getSystemString("log.notAuthorized"),
				secureRequest.getRemoteUser(), secureRequest.getRequestURI());
		LOGGER.warn(msg);

		// agentMode is false after a forced exit, so a failed retry also lands on the login page
		// with the message, not the agent dashboard.
		if (!agentMode) {
			request.setAttribute("message", SecurityMessages.getSystemString("error.notAuthorized"));
			request.setAttribute("loginPage", true);
			request.getRequestDispatcher(LOGIN_PAGE).forward(request, response);
		} else {
			request.getRequestDispatcher("/agent/Dashboard.xhtml").forward(request, response);
		}
	}

	private boolean bypassSecurity(String requestURI) {
		if(requestURI.equals(LOGIN_PAGE))
			return true;

		return false;
	}

	/**
	 * Returns the constraint of the first pattern in list order that matches, so earlier patterns
	 * take precedence. Returns null when none match.
	 */
	public SecurityConstraint getSecurityConstraint(HttpServletRequest request, List<J2EEURLPattern> urlPatterns, String reqContextRelativePath) {

		for(J2EEURLPattern urlPattern : urlPatterns) {
			if(urlPattern.matches(reqContextRelativePath)) {
				return urlPattern.getSecurityConstraint();
			}
		}
		return null;

	}

	public void destroy() { }

	/**
	 * JSF ajax requests carry the header Faces-Request: partial/ajax, and only that exact value
	 * counts.
	 */
	private boolean isAJAXRequest(HttpServletRequest request) {
		boolean check = false;
		String facesRequest = request.getHeader("Faces-Request");
		if (facesRequest != null && facesRequest.equals("partial/ajax")) {
			check = true;
		}
		return check;
	}

	/**
	 * Trace with context "/app" and URI "/app/Jobs%20List.xhtml;jsessionid=X": the context is
	 * removed, the ";" suffix is cut, and decoding gives "/Jobs List.xhtml". A URI that starts
	 * with "//" keeps its context, so the "//" check in doFilter still catches it. The catch is
	 * empty because the platform always supports UTF-8.
	 */
	private static String getContextRelativeURI(HttpServletRequest request) {

		String uri = request.getRequestURI();
		// Remove the context path from this request
		String contextPath = request.getContextPath();
		if (!uri.startsWith("//") && uri.startsWith(contextPath))
			uri = uri.substring(contextPath.length());

		// Remove any trailing session identifier
		int semicolon = uri.indexOf(';');
		if (semicolon != -1)
			uri = uri.substring(0, semicolon);

		try {
			// Decode any percent-encoded characters
			uri = java.net.URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException e) {}

		return uri;
	}

	/**
	 * Relies on a session existing; by now the wrapper's getSession() call has created one. The
	 * domain cache is refreshed first. A user with no available domains is denied unless they hold
	 * one of the two admin roles. The final decision comes from AuthorizationAPI, using a context
	 * and domain list built from agent or normal mode.
	 */
	private static boolean isAccessAllowed(HttpServletRequest request, boolean agentMode, String requestUri, boolean tool) {
		// Tools without authorization settings are always allowed
		if (tool) {
			return true;
		}

		HttpSession session = request.getSession(false);

		// Reload the available domains if the cache is stale
		Integer cacheVersion = (Integer)session.getAttribute(SessionAttributes.DOMAIN_CACHE_VERSION.getAttributeKey());
		// Domains are reloaded when no cache version is stored in the session or when it differs
		// from DomainAPI's current version, so changes to domains reach sessions that are already
		// open.
		if (cacheVersion == null || cacheVersion.intValue() != DomainAPI.getCacheVersion()) {
			DomainAPI.loadAvailableDomains(ServletUtilities.getCurrentUserVO(request), session, request.getLocale());
		}

		if (session.getAttribute(SessionAttributes.AVAILABLE_DOMAINS.getAttributeKey()) == null
				&& !request.isUserInRole(AdminRoleType.SECURITY_OFFICER.getName())
				&& !request.isUserInRole(AdminRoleType.PRODUCT_ADMINISTRATOR.getName())) {
			return false;
		}

		AuthorizationContext context; 
		List<DomainVO> selectedDomains;
		// In agent mode the check uses the console's agent flag and id, and only the console's one
		// domain.
		if (agentMode) {
			// In agent mode, authorize against the agent console's domain
			AgentConsoleSession agentConsoleSession = (AgentConsoleSession) session.getAttribute(
							SessionAttributes.AGENT_CONSOLE.getAttributeKey());
			context = new AuthorizationContext(ServletUtilities.getCurrentUserVO(request).getId(),
				agentConsoleSession.isAgent(), agentConsoleSession.getId());
			selectedDomains = new ArrayList<>();
			selectedDomains.add(agentConsoleSession.getDomain());
		} else {
			context = new AuthorizationContext(ServletUtilities.getCurrentUserVO(request).getId());

			//	Check the selected domains
			selectedDomains = getSelectedDomains(session);
		}

		//	Check the authorization settings
		return AuthorizationAPI.isAccessAllowed(requestUri, context, selectedDomains);
	}

	/**
	 * A selected domain with id above zero is the only one checked. Otherwise every available
	 * domain is checked, after removing the selected placeholder (id zero or less) if an equal
	 * entry is in the list. With no selection, remove(null) drops a null entry if one is present.
	 * Returns an empty list when the session has neither attribute.
	 */
	private static List<DomainVO> getSelectedDomains(HttpSession session) {
		List<DomainVO> selectedDomains = new ArrayList<>();
		DomainVO selectedDomain = (DomainVO) session.getAttribute(SessionAttributes.SELECTED_DOMAIN.getAttributeKey());
		if (selectedDomain != null && selectedDomain.getId() > 0) {
			//	If a domain has been specifically selected, then only authorize against that one
			selectedDomains.add(selectedDomain);
		} else {
			@SuppressWarnings("unchecked") List<DomainVO> availableDomains =
							(List<DomainVO>) session.getAttribute(SessionAttributes.AVAILABLE_DOMAINS.getAttributeKey());

			if (availableDomains != null) {
				//	Load up the list of domains for which we'll check authorization settings
				selectedDomains.addAll(availableDomains);
				selectedDomains.remove(selectedDomain);
			}
		}

		return selectedDomains;
	}

	/**
	 * SSO settings are read before the session is invalidated, because they come from the session.
	 * A non-empty SSO logout URL wins; if redirecting to it throws, the error is logged and
	 * control falls through to the login redirect. Otherwise a fresh session carries the logout
	 * outcome and message key to the login page.
	 */
	private void processLogout(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession(false);
		AdminSingleSignOnSettings ssoSettings = null;

		if (session != null) {
			ssoSettings = LoginUtilities.getSessionSSOSettings(request);

			DefaultUserPrincipal principal = (DefaultUserPrincipal) session.getAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL);
			if (principal != null) {
				String message = MessageFormat.format(SecurityMessages.getSystemString("log.logout"), principal.getName());

				AdminService adminService = AdminService.getInstance();
				// The logout event is built from the live session id, so this must run before
				// invalidate below.
				UserSession userSession = new UserSession(session.getId(), adminService.getTrackingId(session.getId()), principal.getId(), principal.getName(), request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(), SystemInfo.getAdminInterfaceLocale());

				AdminEventUtilities.fireAdminLogoutEvent(adminService, userSession, message);
			}

			session.invalidate();
		}

		if (ssoSettings != null && !StringUtilities.isEmpty(ssoSettings.getLogoutURL())) {
			try {
				response.sendRedirect(response.encodeRedirectURL(ssoSettings.getLogoutURL()));
				return;
			} catch (Exception e) {
				LOGGER.error(SecurityMessages.getSystemString("error.sso.logoutRedirect"), e);
			}
		} else {
			// Require creating the session to track a message on the login page
			session = request.getSession(true);
			// A non-empty timeout parameter marks the logout as a session expiry; otherwise it is
			// shown as a user logout.
			session.setAttribute("outcome", "logout");

			String timeout = request.getParameter("timeout");
			if (StringUtilities.isNotEmpty(timeout)) {
				//	Set the session expiration message
				session.setAttribute(SessionAttributes.LOGOUT_MESSAGE_KEY.getAttributeKey(), "info.sessionExpired");
			} else {
				//	If logout was a user action, set the logout message
				session.setAttribute(SessionAttributes.LOGOUT_MESSAGE_KEY.getAttributeKey(), "info.logout.success");
			}
		}

		response.sendRedirect(response.encodeRedirectURL(
				request.getContextPath() + LOGIN_PAGE));
	}

	/**
	 * Uses getSession(false) so the check never creates a session. A missing session or attribute
	 * means not in agent mode.
	 */
	private boolean isAgentMode(HttpServletRequest request) {
		boolean agentMode = false;

		HttpSession session = request.getSession(false);
		if (session != null) {
			Boolean agentModeAttr = (Boolean) session
							.getAttribute(SessionAttributes.AGENT_MODE.getAttributeKey());

			if (agentModeAttr != null) {
				agentMode = agentModeAttr.booleanValue();
			}
		}

		return agentMode;
	}

	/**
	 *	Puts the agent console manager form back on the request and closes the agent console.
	 */
	private void exitAgent(HttpServletRequest request, HttpServletResponse response, boolean force) throws IOException {
		// force is passed straight to closeAgentConsole. doFilter passes true only when access
		// failed in agent mode. The manager form is put back on the request before the console is
		// closed.
		HttpSession session = request.getSession(false);
		if (session != null) {
			// Put the agent manager form back
			Object form = session.getAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM.getAttributeKey());
			Object name = session.getAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM_NAME.getAttributeKey());
			if (form != null && name != null) {
				request.setAttribute((String) name, form);
			}

			SessionUtilities.closeAgentConsole(session, force);
		}
	}

	/**
	 * The command is the lower-cased rest of the path, e.g. "/beacon/CancelAddonInstall" gives
	 * "canceladdoninstall". Unknown commands, and a session with no tracker, are ignored. No
	 * response body is written.
	 */
	private void handleBeacon(HttpServletRequest request, HttpServletResponse response, String uri) {
		String beaconCommand = uri.toLowerCase().substring(BEACON_PREFIX.length());
		HttpSession session = request.getSession();
		switch (beaconCommand) {
			case "canceladdoninstall":
				// Cancel a running bulk add-on install
				if (session != null) {
					BulkAddonStateTracker bast =
							 (BulkAddonStateTracker) session.getAttribute(SessionAttributes.BULK_ADDON_STATE_TRACKER.getAttributeKey());
					if (bast != null) {
						bast.cancelInstall();
					}
				}
				break;
			default:
				break;
		}
	}
}

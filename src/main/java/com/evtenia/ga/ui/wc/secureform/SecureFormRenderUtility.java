package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.EmbeddingPermission;
import com.evtenia.ga.ui.wc.WebClientLocaleUtilities;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses how a request for a secure form URI is answered, in the cases listed in
 * processSecureFormURI.
 */
public class SecureFormRenderUtility {
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormRenderUtility.class);

	/**
	 * Returns true when the caller should go on rendering the page itself, and false when a
	 * redirect has already been sent.
	 */
	public static boolean processSecureFormURI(HttpServletRequest request, HttpServletResponse response, String formURI)
			throws ServletException, IOException {

		// Check if this is a secure form request

		HttpSession session = request.getSession();
		// Cases:
		// 1: no secure form
		// 1a: Do nothing, render login screen

		// 2: secure form
		// 2a: form is NOT WebClient enabled
		// 2aa: Do nothing, render login screen
		// 2b: form is WebClient enabled
		// 2ba: form doesn't require login
		// 2baa: render form
		// 2bb: form requires login
		// 2bba: user is logged in
		// 2bbaa: send to secure form render page
		// 2bbb: user is NOT logged in
		// 2bbba: redirect to login screen

		// Clear out any stale attribute from a previous login
		session.removeAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());

		SecureFormVO secureForm = null;
		try {

			// Throws NoDataFoundException when no form has this URI, so secureForm is non-null
			// below.
			secureForm = SecureFormAPI.getFormByURI(formURI);
		} catch (NoDataFoundException exc) {
			// Case 1a: there is no form, so render the default login page
			return true;

		} catch (DAOException exc) {

			// A lookup failure is logged and the login page is shown, as if no form matched.
			LOGGER.error(exc.getMessage(), exc);
			// there is a problem getting the form, so render the default login page
			return true;
		}
		if (!secureForm.isWebClientEnabled())
			// Case 2a: the form is not WebClient enabled, so render the default Login page
			return true;

		// Case 2b: form is WebClient enabled
		session.setAttribute(SessionAttributes.SECURE_FORM.getAttributeKey(), secureForm);
		// Remove any stored payload ID's as we are starting a new form
		session.removeAttribute("sfPayloadId");
		// Set before the public or private split so both paths, and the renderer, read the form
		// from the session.
		if (!secureForm.isPublicAccess()) {
			// Form requires login
			WebUserVO webUserVO = (WebUserVO) session.getAttribute("webUserVO");
			// Case 2bba: user is already logged in
			if (webUserVO != null)
				response.sendRedirect(processPrivateForm(secureForm, webUserVO, request, response));
			else
				// Case 2bbb: This is a secure form, but the user is not logged in, so redirect to
				// the login screen
				try {
					response.sendRedirect("/webclient/Login.xhtml");
				} catch (IOException exc) {
					LOGGER.error(exc.getMessage(), exc);
				}
			// Both private branches have started a redirect, so the caller must stop rendering.
			return false;
		}
		// Form does not require login, so render it
		processPublicForm(request, response, secureForm);
		return true;
	}

	/**
	 * Returns the redirect target: the renderer if the user may use this form, the form list with
	 * an error flag if not, or the dashboard if secure forms are off for the user; null on a login
	 * error.
	 */
	public static String processPrivateForm(SecureFormVO secureForm, WebUserVO user, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		String URL = null;
		try {
			// We got the form, so check the user to make sure they have access
			if (user.isSecureFormAllowed())
				// check that they have access to this form
				if (WebUserLoginUtilities.hasFormAccess(user, secureForm.getId())) {
					// this is a secure form, and you have access to this form, so go there
					session.setAttribute(SessionAttributes.SECURE_FORM.getAttributeKey(), secureForm);
					session.setAttribute("privateSecureForm", true);
					URL = "/webclient/secureform/SecureFormRenderer.xhtml";
				} else {
					// this is a secure form, and you do NOT have access to this form, so go to
					// the form list with an error
					session.setAttribute(SessionAttributes.SECURE_FORM_UNAVAILABLE.getAttributeKey(), "true");
					session.setAttribute(SessionAttributes.WEB_CLIENT_LANDING_PAGE.getAttributeKey(),
							"/webclient/secureform/SecureFormList.xhtml");
					URL = "/webclient/secureform/SecureFormList.xhtml";
				}
			else
				// the user may not use secure forms, so go to the dashboard
				URL = "/webclient/Dashboard.xhtml";

			return URL;
		} catch (UnexpectedLoginException exc) {
			LOGGER.error(exc.getMessage(), exc);
			addUIErrorMessage("error.projectFailed", session);
			return null;
		}

	}

	public static void processPublicForm(HttpServletRequest request, HttpServletResponse response,
			SecureFormVO secureForm) throws ServletException, IOException {
		
		//apply the session timeout for unauthenticated users
		HttpSession session = request.getSession();
		if (session.getAttribute("webUserVO") == null) {
			// Anonymous sessions get the shorter secure form timeout; a session with a logged-in
			// user keeps its own timeout.
			session.setMaxInactiveInterval(SecureFormsSettings.getInstance().getSessionTimeoutForUnauthenticatedUsers());
		}
		SecureFormRendererForm bean = new SecureFormRendererForm(secureForm);
		request.setAttribute("secureFormRendererForm", bean);
	}

	/**
	 * Prefills component values from query parameters whose names match a component's variable
	 * name, ignoring case; does nothing when the query string, the form or the request encoding is
	 * null.
	 */
	public static void handleQueryParams(SecureFormVO secureForm, HttpServletRequest request) {
		String queryString = request.getQueryString();
		String encoding = request.getCharacterEncoding();
		// No Query String or Form, so do nothing
		if (queryString == null || secureForm == null || encoding == null)
			return;
		// Pull all of the Query String params out
		List<NameValuePair> pairs = URLEncodedUtils.parse(queryString, Charset.forName(encoding));
		// Get all the components for this Form
		List<ComponentVO> components = SFComponentFactory.getComponentVOs(secureForm);
		for (NameValuePair param : pairs)
			for (ComponentVO component : components) {
				String variableName = component.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey());
				if (param.getName().equalsIgnoreCase(variableName)) {
					// Check for a valid value, and set it
					String[] value = null;
					// A checkbox list takes a comma-separated value, for example "a,b" gives two
					// selections.
					if (component.getType() == SFComponentType.MULTI_CHECKBOX) {
						value = StringUtilities.csvToStringArray(param.getValue(), false);
					} else if (component.getType() == SFComponentType.FILE_UPLOAD) {
						// File uploads can never be prefilled from the URL.
						value = new String[] {};
					} else if (component.getType() == SFComponentType.NUMBER) {
						// The min, max and default settings must be integer strings, or
						// Integer.valueOf throws out of this method.
						int max = Integer.valueOf(component.getSettings().get(SFPropertyKey.MAX_VALUE.getKey()));
						int min = Integer.valueOf(component.getSettings().get(SFPropertyKey.MIN_VALUE.getKey()));
						int newVal = 0;
						try {
							newVal = Integer.parseInt(param.getValue());
						} catch (Exception exc) {
							// Exception, so use the Component's default value
							newVal = Integer
									.valueOf(component.getSettings().get(SFPropertyKey.DEFAULT_VALUE.getKey()));
						}
						// Bounds are inclusive: with min 1 and max 10, "10" is kept and "11" falls
						// back to the default value.
						if (newVal <= max && newVal >= min)
							value = new String[] { String.valueOf(newVal) };
						else
							// not within range
							value = new String[] {
									component.getSettings().get(SFPropertyKey.DEFAULT_VALUE.getKey()) };

					} else if (component.getType() == SFComponentType.TEXT_AREA) {
						int maxLength = Integer
								.valueOf(component.getSettings().get(SFPropertyKey.MAX_LENGTH.getKey()));
						// Longer values are cut to the maximum length, for example max 5 turns
						// "abcdefg" into "abcde".
						if (param.getValue().length() > maxLength)
							value = new String[] { param.getValue().substring(0, maxLength) };
						else
							value = new String[] { param.getValue() };
					} else
						value = new String[] { param.getValue() };

					component.setValues(value);
				}
			}
		try {
			List<Exception> exceptions = new ArrayList<>();
			// Components are rebuilt from the edited VOs so the prefilled values reach the form; a
			// failure is only logged, and the form keeps its earlier components.
			secureForm.setComponents(SFComponentFactory.getVOsAsComponents(components, secureForm, true, true, true,
					exceptions, WebClientLocaleUtilities.getBrowserLocale(request)));
			if (exceptions.size() > 0)
				for (Exception exc : exceptions)
					LOGGER.error(secureForm.getName() + ":", exc);
		} catch (Exception exc) {
			LOGGER.error(exc.getMessage(), exc);
		}
	}

	/**
	 * Sets frame headers from the form's embedding setting; the Web Server setting must allow at
	 * least as much, otherwise an error is flagged and the form is removed from the session.
	 */
	public static void handleIFrameEmbedding(HttpServletRequest request, HttpServletResponse response,
			SecureFormVO secureForm) {
		// The form's embedding setting must be permitted by the Web Server settings
		EmbeddingPermission webServerSettings = GHTTPSSettings.getCurrentSettings().getAllowSecureFormsEmbedding();
		switch (secureForm.getAllowEmbedding()) {
		case ANY_WEBSITE:
			// Web Server settings MUST be any website
			if (webServerSettings != EmbeddingPermission.ANY_WEBSITE) {
				// do not show link, and log message
				addUIErrorMessage("error.misconfigured", request.getSession());
				String pattern = getEnglishString("log.formMisconfigured");
				LOGGER.error(MessageFormat.format(pattern, secureForm.getName()));
				request.getSession().removeAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());
			}
			break;
		case NO_WEBSITE:
			// Limit to same origin
			response.setHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
			response.setHeader("Content-Security-Policy", "frame-ancestors 'self'");
			break;
		case SPECIFIC_WEBSITE:
			// Web Server settings must not be No Website
			if (webServerSettings == EmbeddingPermission.NO_WEBSITE) {
				// do not show link, and log message
				addUIErrorMessage("error.misconfigured", request.getSession());
				String pattern = getEnglishString("log.formMisconfigured");
				LOGGER.error(MessageFormat.format(pattern, secureForm.getName()));
				request.getSession().removeAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());
			} else {
				// The allowed origin is trimmed before being put into both headers; a null value
				// would throw here.
				String ancestor = secureForm.getAllowEmbeddingFrom().trim();
				response.setHeader("X-FRAME-OPTIONS", "ALLOW-FROM " + ancestor);
				response.setHeader("Content-Security-Policy", "frame-ancestors " + ancestor);
			}
			break;
		default:
			break;
		}
	}

	private static void addUIErrorMessage(String errorMessageKey, HttpSession session) {
		// Only the message key is stored; the page resolves it to text later.
		session.setAttribute("secureFormErrorMessageKey", errorMessageKey);
	}

	private static String getEnglishString(String key) {
		// Log text uses the admin interface locale rather than the visitor's browser locale.
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.PayloadMessages",
				SystemInfo.getAdminInterfaceLocale()).getString(key);
	}
}

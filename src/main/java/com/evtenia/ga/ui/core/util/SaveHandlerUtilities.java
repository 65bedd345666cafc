package com.evtenia.ga.ui.core.util;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides generic helper methods for save handler classes.
 *
 *
 *
 */
public class SaveHandlerUtilities {

	private static final Logger LOGGER = LoggerFactory.getLogger(SaveHandlerUtilities.class);

	/**
	 * String literal "continueNav" is added to session attribute to let
	 * admin users continue edit current object after saving.
	 */
	public final static String CONTINUE_NAVIGATION = "continueNav";

	/**
	 * Returns the return path after saving a settings.
	 *
	 * @param returnPath
	 * @return
	 */
	public static String getReturnPath(String returnPath) {
		// Removes the 11 characters of "/goanywhere". A null returnPath throws
		// NullPointerException.
		if (returnPath.startsWith("/goanywhere"))
			// strip off servlet context and leave path
			returnPath = returnPath.substring(11);

		if (returnPath.equals("/logout")) {
			FacesContext ctx = FacesContext.getCurrentInstance();
			// Marks the JSF response complete, so the lifecycle does not render a view over the
			// redirect.
			ctx.responseComplete();
			HttpServletResponse response = (HttpServletResponse) ctx.getExternalContext().getResponse();
			try {
				response.sendRedirect(
						response.encodeRedirectURL(UIUtilities.getRequest().getContextPath() + "/logout"));
				// Null tells JSF not to navigate, because the redirect has already been sent. If
				// the redirect throws, the code logs it and goes on to return "/logout" with a
				// redirect flag.
				return null;

			} catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		// Keeping flash messages lets them survive the redirect that the next line asks for.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);

		// For "/goanywhere/settings" this gives "/settings?faces-redirect=true".
		return returnPath + "?faces-redirect=true";
	}

	/**
	 * Adds FacesMessages to Session Attribute so that messages can be used across
	 * different views.
	 */
	public static void addMessagesToSession() {
		FacesContext context = FacesContext.getCurrentInstance();
		// Get any generated messages and save them and remove them from context
		List<FacesMessage> sessionMsg = getMessages();
		for (Iterator<FacesMessage> it = context.getMessages(); it.hasNext();) {
			sessionMsg.add(it.next());
			// Each message is removed from the context once copied, so it is not shown twice.
			it.remove();
		}
	}

	/**
	 * Adds DPA messages to Session Attribute so that messages can be used across
	 * different views.
	 *
	 * @param messages
	 */
	public static void addMessagesToSession(List<Message> messages) {

		List<FacesMessage> sessionMsg = getMessages();

		for (Message msg : messages) {
			// A severity other than ERROR, WARN or INFO leaves this null, and the message is added
			// with a null severity.
			FacesMessage.Severity severity = null;

			switch (msg.getSeverity()) {
			case ERROR:
				severity = FacesMessage.SEVERITY_ERROR;
				break;
			case WARN:
				severity = FacesMessage.SEVERITY_WARN;
				break;
			case INFO:
				severity = FacesMessage.SEVERITY_INFO;
				break;
			default:
				break;
			}
			sessionMsg.add(new FacesMessage(severity, msg.getSummary(), msg.getDetail()));
		}
	}

	/**
	 * Helper method to get messages from Session Attribute.
	 *
	 * @return
	 */
	private static List<FacesMessage> getMessages() {
		// The list is created and stored lazily, so later additions to it change the session
		// attribute directly.
		List<FacesMessage> sessionMsg = (List<FacesMessage>) UIUtilities.getSession()
				.getAttribute(SessionAttributes.MESSAGES.getAttributeKey());
		if (sessionMsg == null) {
			sessionMsg = new ArrayList<FacesMessage>();
			UIUtilities.getSession().setAttribute(SessionAttributes.MESSAGES.getAttributeKey(), sessionMsg);
		}
		return sessionMsg;
	}

}

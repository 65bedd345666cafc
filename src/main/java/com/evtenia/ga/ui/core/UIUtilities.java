/*
 * Static helpers for a JSF and PrimeFaces UI layer. They reach the current FacesContext to get the
 * servlet session, request and response, queue FacesMessages at error, warning or info severity,
 * and drive PrimeFaces features such as dialogs, Ajax callback params, table states and scripts.
 * Each method reads FacesContext.getCurrentInstance() or PrimeFaces.current(), so calls only work
 * on a thread that is serving a JSF request. The validate methods check values and, on failure,
 * format a localized error from the CommonMessages bundle with MessageFormat, queue it through
 * addError and return false. Shared session state touched here includes the clipboard attribute, a
 * list of pending messages and PrimeFaces' table-state map.
 */
package com.evtenia.ga.ui.core;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.j2ee.Clipboard;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.primefaces.PrimeFaces;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.datatable.TableState;

public class UIUtilities
{
	/**
	 * Base name of the resource bundle that getUIString loads per locale. The keys read from it
	 * are error.valueRequired, error.range, error.valueGreaterThanField and error.valueMinLength.
	 */
	private static final String BUNDLE = "com.evtenia.ga.ui.CommonMessages";

	/**
	 * Utilized to get the session without having to convert.<br>
	 * Create is false and will return null if session is currently not created.
	 * 
	 * @return The HttpSession from the FacesContext
	 */
	public static HttpSession getSession()
	{
		return (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
	}

	/**
	 * Utilized to get the session without having to convert.
	 * 
	 * @return The HttpSession from the FacesContext
	 */
	public static HttpSession getSession(boolean create)
	{
		// With create true the container makes a session when none exists; with false the result
		// may be null.
		return (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(create);
	}

	/**
	 * Utilized to get the request without having to convert.
	 * 
	 * @return The HttpServletRequest from the FacesContext
	 */
	public static HttpServletRequest getRequest()
	{
		return (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
	}

	/**
	 * Clears every table state PrimeFaces keeps for the user, not only this table's, then rewinds
	 * the given table to its first row. A null table only skips the rewind.
	 */
	public static void clearTableState(DataTable table)
	{
		PrimeFaces.current().clearTableStates();
		if (table != null)
			table.setFirst(0);
	}

	/**
	 * Clear row key values on Tables. PrimeFaces stores row keys of selections in the table
	 * states kept in the session; this method resets those row keys.
	 */
	public static void clearCachedTableStateRows()
	{
		Map<String, Object> sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		final String tableStateKey = "primefaces.TABLE_STATE";

		// Unchecked cast: the session entry is taken as a map whose values may be TableState
		// objects. Values of any other type are passed over by the instanceof check below.
		Map<String, Object> tableStates = (Map<String, Object>) sessionMap.get(tableStateKey);

		if (tableStates != null)
		{
			Iterator<Object> it = tableStates.values().iterator();
			while (it.hasNext())
			{
				Object next = it.next();
				// Only the row keys of each state are reset; the rest of each state object is left
				// as it was.
				if (next instanceof TableState)
				{
					((TableState) next).setRowKeys(null);
				}
			}
		}
	}

	/**
	 * Adds an error message (FacesMessage)
	 * 
	 * @param msg the message
	 */
	public static void addError(String msg)
	{
		addError(null, msg, false);
	}

	/**
	 * Adds an error message (FacesMessage) with optional "fail validation" parameter
	 * 
	 * @param msg the message
	 * @param failValidation set to true (validationFailed) when used in
	 *        validaton, otherwise set to false.
	 */
	public static void addError(String msg, boolean failValidation)
	{
		addError(null, msg, failValidation);
	}

	/**
	 * Adds an error message (FacesMessage) to a specific clientId.
	 * 
	 * @param clientId the client ID
	 * @param msg the message
	 */
	public static void addError(String clientId, String msg)
	{
		addError(clientId, msg, false);
	}

	/**
	 * Adds an error message (FacesMessage)
	 * 
	 * @param e Exception
	 */
	public static void addError(Throwable e)
	{
		String msg = e.getMessage();

		// An exception made with no message, or with only blanks, falls back to
		// Throwable.toString(), which gives at least the class name, so the user never sees an
		// empty error.
		if (msg == null || msg.trim().length() < 1)
			msg = e.toString();

		addError(null, msg, false);
	}

	/**
	 * Adds an error message (FacesMessage)
	 * 
	 * @param e Exception
	 * @param failValidation pass true when used in validation.
	 */
	public static void addError(Throwable e, boolean failValidation)
	{
		String msg = e.getMessage();

		if (msg == null || msg.trim().length() < 1)
			msg = e.toString();

		addError(null, msg, failValidation);
	}

	/**
	 * Adds an error message (FacesMessage) to a specific clientID with "fail validation"
	 * parameter
	 * 
	 * @param clientId the client ID
	 * @param msg the message
	 * @param failValidation pass true when used in validation.
	 */
	public static void addError(String clientId, String msg, boolean failValidation)
	{
		// Every addError overload ends here. A null clientId makes the message global, and the
		// detail is null, so the summary carries the whole text.
		FacesContext.getCurrentInstance().addMessage(clientId, new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));

		// Flags the current FacesContext so that isValidationFailed() reads true for the rest of
		// this request.
		if (failValidation)
			FacesContext.getCurrentInstance().validationFailed();
	}

	/**
	 * Adds an info message (FacesMessage)
	 * 
	 * @param msg the message
	 */
	public static void addInfo(String msg)
	{
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, msg, null));
	}

	/**
	 * Adds a warn message (FacesMessage)
	 * 
	 * @param msg the message
	 */
	public static void addWarn(String msg)
	{
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_WARN, msg, null));
	}

	/**
	 * Adds an info message (FacesMessage) to a specific clientId
	 * 
	 * @param clientId the client ID
	 * @param msg the message
	 */
	public static void addInfo(String clientId, String msg)
	{
		FacesContext.getCurrentInstance().addMessage(clientId, new FacesMessage(FacesMessage.SEVERITY_INFO, msg, null));
	}

	public static void addInfoDialog(String summary, String detail)
	{
		// Shows summary and detail in a PrimeFaces dialog instead of a messages component.
		PrimeFaces.current().dialog().showMessageDynamic(new FacesMessage(FacesMessage.SEVERITY_INFO, summary, detail));
	}

	public static void addFileUploadInfo(String fileName, String msg)
	{
		// The status has the form "[name-info]text". For example, file "a.csv" with msg "done"
		// gives "[a.csv-info]done". The text part is escaped for JavaScript because the client
		// reads it from the Ajax callback param "status".
		String processedMsg = "[" + fileName + "-info]";
		processedMsg += StringUtilities.escapeJavaScript(msg);
		addCallbackParam("status", processedMsg);
		// A form posted without Ajax has no upload widget to read the status from: the message goes
		// to the page's messages (likewise below)
		if (!isAjaxRequest())
			addInfo(fileName + ": " + msg);
	}

	public static void addFileUploadError(String fileName, String msg)
	{
		// Same format as the info case, with the tag "-error".
		String processedMsg = "[" + fileName + "-error]";
		processedMsg += StringUtilities.escapeJavaScript(msg);
		addCallbackParam("status", processedMsg);
		if (!isAjaxRequest())
			addError(fileName + ": " + msg);
	}

	public static void addFileUploadWarn(String fileName, String msg)
	{
		// Same format, with the tag "-warn".
		String processedMsg = "[" + fileName + "-warn]";
		processedMsg += StringUtilities.escapeJavaScript(msg);
		addCallbackParam("status", processedMsg);
		if (!isAjaxRequest())
			addWarn(fileName + ": " + msg);
	}

	public static void showDialog(String outcome, Map<String, Object> options, Map<String, List<String>> params)
	{
		// Opens the outcome's view in a PrimeFaces dialog, passing options and params through
		// unchanged.
		PrimeFaces.current().dialog().openDynamic(outcome, options, params);
	}

	public static void closeDialog(Object data)
	{
		// Closes the dialog shown by showDialog and hands data back to the page that opened it.
		PrimeFaces.current().dialog().closeDynamic(data);
	}

	public static void addMessage(Message msg)
	{
		addMessage(msg, false);
	}

	public static void addMessage(Message msg, boolean failValidation)
	{
		FacesMessage message = null;
		// Maps the Message's own severity onto the matching FacesMessage severity, carrying
		// summary and detail across unchanged.
		switch (msg.getSeverity())
		{
			case ERROR:
				message = new FacesMessage(FacesMessage.SEVERITY_ERROR, msg.getSummary(), msg.getDetail());
				break;
			case WARN:
				message = new FacesMessage(FacesMessage.SEVERITY_WARN, msg.getSummary(), msg.getDetail());
				break;
			case INFO:
				message = new FacesMessage(FacesMessage.SEVERITY_INFO, msg.getSummary(), msg.getDetail());
				break;
		}

		FacesContext.getCurrentInstance().addMessage(null, message);

		if (failValidation)
			FacesContext.getCurrentInstance().validationFailed();
	}

	public static void addMessage(WorkerResponse response)
	{
		// A null response adds nothing. A message wins over an exception, and when both are null
		// nothing is added. The exception branch uses only getMessage(), so it lacks the toString
		// fallback of addError(Throwable).
		if (response == null)
			return;

		if (response.getMessage() != null)
			addMessage(response.getMessage());
		else if (response.getException() != null)
			addError(response.getException().getMessage());
	}

	public static void addMessages(List<Message> messages)
	{
		// Returns early whenever CollectionsUtilities reports the list empty.
		if (CollectionsUtilities.isEmpty(messages))
			return;

		for (Message message : messages)
			addMessage(message);
	}

	public static void addMessages(List<Message> messages, boolean failValidation)
	{
		// Unlike the one-argument form there is no emptiness check here. With failValidation true,
		// each message marks validation failed.
		for (Message message : messages)
			addMessage(message, failValidation);
	}

	public static UserSession getUnAuthenticatedSession()
	{
		UserSession session = null;
		HttpServletRequest request = getRequest();
		HttpSession httpSession = getSession();

		// Needs an existing HTTP session: getSession() does not create one, and its id is read
		// straight away. The tracking id is looked up from AdminService by that same id. The fixed
		// -1 and empty string fill the constructor slots after it, and the locale comes from
		// SystemInfo.
		session = new UserSession(httpSession.getId(), AdminService.getInstance().getTrackingId(httpSession.getId()), -1, "", request.getLocalAddr(), request.getLocalPort(),
				request.getRemoteAddr(), request.getRemotePort(), SystemInfo.getAdminInterfaceLocale());

		return session;
	}

	public static void sendRedirect(String viewId)
	{
		ConfigurableNavigationHandler nav = (ConfigurableNavigationHandler) FacesContext.getCurrentInstance().getApplication().getNavigationHandler();
		// Appending faces-redirect=true makes JSF redirect to the view instead of forwarding, so
		// "/home.xhtml" becomes "/home.xhtml?faces-redirect=true". The viewId is therefore
		// expected to carry no query string of its own.
		nav.performNavigation(viewId + "?faces-redirect=true");
	}

	/**
	 * Adds a warning message (FacesMessage)
	 * 
	 * @param msg the message
	 */
	public static void addWarning(String msg)
	{
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_WARN, msg, null));
	}

	public static Clipboard getClipboard()
	{
		// Needs an existing session. The Clipboard is created on the first call and stored, so
		// later calls in the same session return that same instance.
		HttpSession session = getSession();
		Clipboard clipboard = (Clipboard) session.getAttribute(SessionAttributes.CLIPBOARD.getAttributeKey());

		if (clipboard == null)
		{
			clipboard = new Clipboard();
			session.setAttribute(SessionAttributes.CLIPBOARD.getAttributeKey(), clipboard);
		}

		return clipboard;
	}

	public static void addMessagesFromSession()
	{
		// With no session there is nothing to copy, so the method returns without touching the
		// FacesContext.
		HttpSession session = getSession();
		if (session == null)
			return;

		@SuppressWarnings("unchecked")
		List<FacesMessage> facesMessages = (List<FacesMessage>) session.getAttribute(SessionAttributes.MESSAGES.getAttributeKey());
		if (facesMessages != null)
		{
			for (FacesMessage facesMessage : facesMessages)
			{
				FacesContext.getCurrentInstance().addMessage(null, facesMessage);
			}
		}

		// Removing the attribute after copying means each stored message is shown only once.
		// Removal also runs when the attribute was absent, which changes nothing.
		session.removeAttribute(SessionAttributes.MESSAGES.getAttributeKey());
	}

	public static HttpServletResponse getResponse()
	{
		HttpServletResponse resp = null;

		Object response = FacesContext.getCurrentInstance().getExternalContext().getResponse();
		// Returns null when the external response is not a servlet response, instead of failing
		// with a ClassCastException.
		if (response != null && response instanceof HttpServletResponse)
			resp = (HttpServletResponse) response;

		return resp;
	}

	public static void executeScript(String script)
	{
		PrimeFaces.current().executeScript(script);
	}

	public static void resetInputs(String... ids)
	{
		PrimeFaces.current().resetInputs(ids);
	}

	public static void addCallbackParam(String key, Object value)
	{
		// Values added here reach the client in the args of the current Ajax request's completion
		// callbacks.
		PrimeFaces.current().ajax().addCallbackParam(key, value);
	}

	public static void update(String... ids)
	{
		PrimeFaces.current().ajax().update(ids);
	}

	public static boolean isAjaxRequest()
	{
		return PrimeFaces.current().isAjaxRequest();
	}

	public static boolean validateRequiredField(String label, Object valueToValidate, Locale locale)
	{
		boolean retVal = true;

		// valueToValidate must not be null, since toString() is called on it directly. The label
		// fills placeholder {0} of error.valueRequired.
		String value = valueToValidate.toString();
		if (StringUtilities.isEmpty(value))
		{
			addError(MessageFormat.format(getUIString("error.valueRequired", locale), new Object[] { label }));
			retVal = false;
		}
		return retVal;
	}

	public static boolean validateLongRange(String label, String valueAsString, Long minimum, Long maximum, Locale locale)
	{
		boolean retVal = true;
		try
		{
			// Unparseable text such as "12a", "" or a number beyond the long range goes down the
			// same path as an out-of-range value, so the user sees the range message. Bounds are
			// inclusive: with min 1 and max 10, "10" passes and "11" fails.
			Long value = Long.parseLong(valueAsString);
			if (!isLongInRange(value, minimum, maximum))
				retVal = false;
		}
		catch (NumberFormatException e)
		{
			retVal = false;
		}

		if (!retVal)
			addRangeError(label, minimum.toString(), maximum.toString(), locale);
		return retVal;
	}

	public static boolean validateLongRange(String label, Long value, Long minimum, Long maximum, Locale locale)
	{
		boolean retVal = true;
		if (!isLongInRange(value, minimum, maximum))
		{
			retVal = false;
			addRangeError(label, minimum.toString(), maximum.toString(), locale);
		}
		return retVal;
	}

	public static boolean validateLongMinimum(String label, String valueAsString, Long minimum, Locale locale)
	{
		boolean retVal = true;
		try
		{
			// Text that fails to parse is reported with the same minimum message as a value that
			// is too small.
			Long value = Long.parseLong(valueAsString);
			if (!isLongGreaterThanMinimum(value, minimum))
				retVal = false;
		}
		catch (NumberFormatException e)
		{
			retVal = false;
		}

		if (!retVal)
			addMinimumError(label, minimum.toString(), locale);
		return retVal;
	}

	public static boolean validateLongMinimum(String label, Long value, Long minimum, Locale locale)
	{
		boolean retVal = true;
		if (!isLongGreaterThanMinimum(value, minimum))
		{
			addMinimumError(label, minimum.toString(), locale);
			retVal = false;
		}
		return retVal;
	}

	public static boolean validateIntegerRange(String label, String valueAsString, Integer minimum, Integer maximum, Locale locale)
	{
		boolean retVal = true;
		try
		{
			// Integer.parseInt throws on "3000000000" because it overflows int, so that input is
			// reported as a range error.
			Integer value = Integer.parseInt(valueAsString);
			if (!isIntegerInRange(value, minimum, maximum))
				retVal = false;
		}
		catch (NumberFormatException e)
		{
			retVal = false;
		}

		if (!retVal)
			addRangeError(label, minimum.toString(), maximum.toString(), locale);
		return retVal;
	}

	public static boolean validateIntegerNotGreaterThanField(String label, String labelToCompareTo, Integer valueToValidate, Integer valueToCompareTo, Locale locale)
	{
		// Equal values pass. With a compared value of 5, an input of 5 returns true, while 6
		// returns false and queues an error quoting 5.
		boolean retVal = valueToValidate.intValue() <= valueToCompareTo.intValue();
		if (!retVal)
			addGreaterThanOtherFieldError(label, labelToCompareTo, valueToCompareTo.toString(), locale);
		return retVal;
	}

	public static boolean validateIntegerRange(String label, Integer value, Integer minimum, Integer maximum, Locale locale)
	{
		boolean retVal = true;
		if (!isIntegerInRange(value, minimum, maximum))
		{
			retVal = false;
			addRangeError(label, minimum.toString(), maximum.toString(), locale);
		}
		return retVal;
	}

	private static boolean isIntegerInRange(Integer value, Integer minimum, Integer maximum)
	{
		boolean retVal = true;
		// Both bounds are inclusive. Any null argument throws NullPointerException on unboxing.
		if (value.intValue() < minimum.intValue() || value.intValue() > maximum.intValue())
			retVal = false;
		return retVal;
	}

	private static boolean isLongInRange(Long value, Long minimum, Long maximum)
	{
		boolean retVal = true;
		// The Long comparisons unbox, so a null value or bound throws NullPointerException.
		if (value < minimum || value > maximum)
			retVal = false;
		return retVal;
	}

	private static boolean isLongGreaterThanMinimum(Long value, Long minimum)
	{
		boolean retVal = true;
		// A value equal to the minimum passes: value 5 with minimum 5 returns true.
		if (value < minimum)
			retVal = false;
		return retVal;
	}

	private static void addRangeError(String label, String minimum, String maximum, Locale locale)
	{
		// Placeholders are {0} label, {1} minimum and {2} maximum. For example, "Port", "1",
		// "65535" fill error.range.
		addError(MessageFormat.format(getUIString("error.range", locale), new Object[] { label, minimum, maximum }));
	}

	private static void addGreaterThanOtherFieldError(String label, String labelToCompareTo, String valueToCompareTo, Locale locale)
	{
		// Placeholders are {0} the field's label, {1} the other field's label and {2} the other
		// field's value.
		addError(MessageFormat.format(getUIString("error.valueGreaterThanField", locale), new Object[] { label, labelToCompareTo, valueToCompareTo }));
	}

	private static void addMinimumError(String label, String minimum, Locale locale)
	{
		// Placeholders are {0} label and {1} minimum, used for a numeric minimum check.
		addError(MessageFormat.format(getUIString("error.valueMinLength", locale), new Object[] { label, minimum }));
	}

	private static String getUIString(String key, Locale locale)
	{
		// Loads the bundle for the locale on each call; ResourceBundle caches loaded bundles. A
		// missing key throws MissingResourceException.
		return (ResourceBundle.getBundle(BUNDLE, locale)).getString(key);
	}
}

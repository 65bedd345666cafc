package com.evtenia.ga.core.sla.action;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.core.PopupVariable;
import com.evtenia.ga.core.sla.ServiceLevelAgreementMessages;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable;
import com.evtenia.ga.ui.core.datamodel.list.PopupVariableDataModel;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Root of an action tree: what a service level agreement does once its outcome (met or not met)
 * is known. Attribute values may reference the agreement event as ${event.xxx}; those are
 * resolved against the ServiceLevelAgreementRunnable at run time.
 */
public abstract class Action extends ActionComponent {

	/**
	 * Kept fixed so action trees serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -5571334204761245380L;

	/**
	 * Matches references such as ${event.name}: a letter, then letters, digits, dots or underscores.
	 */
	public static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}", Pattern.CASE_INSENSITIVE);

	/**
	 * First path segment of every variable; the rest of the path names getters on the runnable.
	 */
	public static final String EVENT_PREFIX = "event";

	/**
	 * The event values offered in the variable popup, as path and default description.
	 */
	private static final String[][] EVENT_VARIABLES = {
			{ "event.name", "The name of the Service Level Agreement." },
			{ "event.status", "The outcome of the Service Level Agreement (met or not met)." },
			{ "event.source", "The type of item the Service Level Agreement watches." },
			{ "event.sourceName", "The name of the item the Service Level Agreement watches." },
			{ "event.formattedEventTime", "The time the Service Level Agreement was checked." },
			{ "event.eventStartTime", "The start of the time window that was checked." },
			{ "event.eventEndTime", "The end of the time window that was checked." },
			{ "event.slaId", "The ID of the Service Level Agreement." },
			{ "event.id", "The ID of the Service Level Agreement log entry." } };

	protected int domainId = 0;

	private List<PopupVariable> popupVariables = new ArrayList<PopupVariable>();

	/**
	 * Not serialized: after deserialization it is null and getPopupVariablesDataModel rebuilds it
	 * from popupVariables.
	 */
	private transient PopupVariableDataModel popupVariablesDataModel = null;

	public Action(ActionComponent parent, int domainId) {
		super(parent);
		this.domainId = domainId;
	}

	public int getDomainId() {
		return domainId;
	}

	/**
	 * Runs the action for the agreement the runnable processed.
	 */
	public abstract void execute(ServiceLevelAgreementRunnable runnable) throws ExecutionException;

	/**
	 * Rebuilds the list of variables the UI offers for this action.
	 */
	public void loadPopupVariables() {
		// The list and the data model are replaced together, so the model always wraps the current
		// list.
		List<PopupVariable> list = new ArrayList<PopupVariable>(EVENT_VARIABLES.length);
		for (String[] v : EVENT_VARIABLES) {
			// The description comes from the key "variable.event.name" and so on, with the
			// built-in text as fallback.
			list.add(new EventVariable(v[0], getDescription(v[0], v[1])));
		}
		popupVariables = list;
		popupVariablesDataModel = new PopupVariableDataModel(popupVariables);
	}

	public List<PopupVariable> getPopupVariables() {
		return popupVariables;
	}

	public PopupVariableDataModel getPopupVariablesDataModel() {
		// Built lazily, which also covers a deserialized action whose model was not kept.
		if (popupVariablesDataModel == null) {
			popupVariablesDataModel = new PopupVariableDataModel(popupVariables);
		}
		return popupVariablesDataModel;
	}

	/**
	 * Replaces every ${event.xxx} reference with the text of its value ("" for null). "$$" stands
	 * for a literal "$", so "$${event.name}" is left as the text "${event.name}".
	 * 
	 * @throws VariableNotFoundException for a reference that is not an event value
	 */
	public String expandStringVariables(String value, ServiceLevelAgreementRunnable runnable) {
		// The limit -1 keeps trailing empty parts, so "a$$" gives ["a", ""] and the join below
		// restores "a$". "$${event.name}" gives ["", "{event.name}"], and the second part no
		// longer matches the pattern.
		String[] parts = value.split("\\$\\$", -1);
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				// Each split point was a "$$" and becomes one "$".
				result.append('$');
			}
			// References are expanded per part, so a reference never spans a "$$".
			result.append(replaceStringVariableReferences(parts[i], runnable));
		}
		return result.toString();
	}

	/**
	 * Resolves a value that is wholly one reference, such as "${event.eventEndTime}", to the
	 * object itself so it keeps its type.
	 * 
	 * @throws IllegalArgumentException when the value is not a single ${...} reference
	 */
	public Object expandObjectVariables(String value, ServiceLevelAgreementRunnable runnable) {
		// Only the outer "${" and "}" are checked here; resolve rejects anything that is not an
		// event path.
		String trimmed = value.trim();
		if (!trimmed.startsWith("${") || !trimmed.endsWith("}")) {
			throw new IllegalArgumentException("Invalid variable reference: " + value);
		}
		return resolve(trimmed.substring(2, trimmed.length() - 1), runnable);
	}

	public PopupVariable getVariableByName(String name) {
		for (PopupVariable v : popupVariables) {
			if (v.getName().equals(name)) {
				return v;
			}
		}
		// An unknown name throws instead of returning null.
		throw new VariableNotFoundException("Variable not found: " + name);
	}

	private String replaceStringVariableReferences(String value, ServiceLevelAgreementRunnable runnable) {
		Matcher matcher = PROPERTY_PATTERN.matcher(value);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			// +2 and -1 strip the "${" and the "}".
			String name = value.substring(matcher.start() + 2, matcher.end() - 1);
			Object resolved = resolve(name, runnable);
			String replacement = resolved == null ? "" : resolved.toString();
			// Quoted, so a "$" or "\" in a value is copied as text and not read as a group
			// reference.
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * "event.a.b" calls getA().getB() on the runnable; the first segment must be "event".
	 */
	private Object resolve(String name, ServiceLevelAgreementRunnable runnable) {
		int dot = name.indexOf('.');
		String first = dot < 0 ? name : name.substring(0, dot);
		// The prefix is compared ignoring case, as the pattern is. At least one segment must
		// follow it, so "event" and "event." are rejected.
		if (!EVENT_PREFIX.equalsIgnoreCase(first) || dot < 0 || dot == name.length() - 1) {
			throw new VariableNotFoundException("Variable not found: " + name);
		}
		try {
			return runnable.getAttributeValue(name);
		} catch (NoSuchMethodException e) {
			throw new VariableNotFoundException("Variable not found: " + name, e);
		} catch (InvocationTargetException e) {
			// The getter's own exception is reported, not the reflection wrapper around it.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			throw new VariableNotFoundException(cause.getMessage(), cause);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new VariableNotFoundException(e.getMessage(), e);
		}
	}

	private static String getDescription(String name, String fallback) {
		try {
			return ServiceLevelAgreementMessages.getSystemString("variable." + name);
		} catch (MissingResourceException e) {
			return fallback;
		} catch (RuntimeException e) {
			// No settings loaded yet (such as in a unit test): the built-in text is used.
			return fallback;
		}
	}

	/**
	 * A variable the popup offers: name and description only, its value comes from the runnable.
	 */
	public static class EventVariable implements PopupVariable, Serializable {

		private static final long serialVersionUID = 1416019331071284335L;

		private final String name;

		private final String description;

		public EventVariable(String name, String description) {
			this.name = name;
			this.description = description;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}
}

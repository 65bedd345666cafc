package com.evtenia.ga.projects.tasks.retrievemail.v2;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

/**
 * A filter of the retrieve mail task (version 2): a message passes when the value the filter reads
 * from it (subject, sender, recipient...) meets the condition. The "condition" attribute is the
 * comparison (equals, notEquals, contains, notContains, startsWith, endsWith, matches), not a
 * project condition expression, so project upgrades leave it alone; "value" is what the message
 * value is compared with and "caseSensitive" (default false) how.
 */
public abstract class AbstractFilter extends ProjectComponent
{
	private static final long serialVersionUID = -2287135504381109921L;

	public static final String ATTR_CONDITION = "condition";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_CASE_SENSITIVE = "caseSensitive";

	public static final String[] CONDITIONS = { "equals", "notEquals", "contains", "notContains", "startsWith", "endsWith", "matches" };

	private String conditionAttribute = null;
	private String valueAttribute = null;
	private String caseSensitiveAttribute = null;

	public AbstractFilter(ProjectComponentInterface parent)
	{
		super(parent);
	}

	/**
	 * Returns the values of the message this filter looks at (several for recipients); the
	 * message passes when one of them meets the condition.
	 */
	protected abstract List<String> getMessageValues(javax.mail.Message message) throws MessagingException;

	public String getConditionAttribute()
	{
		return conditionAttribute;
	}

	public void setConditionAttribute(String conditionAttribute)
	{
		this.conditionAttribute = conditionAttribute;
	}

	public String getValueAttribute()
	{
		return valueAttribute;
	}

	public void setValueAttribute(String valueAttribute)
	{
		this.valueAttribute = valueAttribute;
	}

	public String getCaseSensitiveAttribute()
	{
		return caseSensitiveAttribute;
	}

	public void setCaseSensitiveAttribute(String caseSensitiveAttribute)
	{
		this.caseSensitiveAttribute = caseSensitiveAttribute;
	}

	@Override
	public String getComponentHeaderAttribute()
	{
		return (conditionAttribute == null ? "" : conditionAttribute) + " " + (valueAttribute == null ? "" : valueAttribute);
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateString(this, getTagName(), ATTR_CONDITION, conditionAttribute, true, false, messages);
		if (conditionAttribute != null && !ProjectUtilities.containsProperty(conditionAttribute) && findCondition(conditionAttribute) == null)
		{
			messages.add(new Message(getDisplayString() + ": invalid condition '" + conditionAttribute + "'"));
		}
		ProjectUtilities.validateString(this, getTagName(), ATTR_VALUE, valueAttribute, false, true, messages);
		ProjectUtilities.validateBoolean(this, getTagName(), ATTR_CASE_SENSITIVE, caseSensitiveAttribute, false, messages);
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}

	private static String findCondition(String value)
	{
		for (String c : CONDITIONS)
		{
			if (c.equalsIgnoreCase(value.trim()))
			{
				return c;
			}
		}
		return null;
	}

	/**
	 * Tells whether the message passes the filter; variables in the attributes are resolved first.
	 */
	public boolean accept(javax.mail.Message message) throws ExecutionException
	{
		String condition = findCondition(ProjectUtilities.internalValidateString(this, getTagName(), ATTR_CONDITION, conditionAttribute, false));
		if (condition == null)
		{
			throw new ExecutionException(getDisplayString() + ": invalid condition '" + conditionAttribute + "'");
		}
		String value = valueAttribute == null ? "" : ProjectUtilities.internalValidateString(this, getTagName(), ATTR_VALUE, valueAttribute, true);
		boolean caseSensitive = caseSensitiveAttribute != null
			&& ProjectUtilities.internalValidateBoolean(this, getTagName(), ATTR_CASE_SENSITIVE, caseSensitiveAttribute);
		List<String> candidates;
		try
		{
			candidates = getMessageValues(message);
		}
		catch (MessagingException e)
		{
			throw new ExecutionException(e.getMessage(), e);
		}
		boolean negative = condition.startsWith("not");
		if (candidates == null || candidates.isEmpty())
		{
			return negative;
		}
		for (String candidate : candidates)
		{
			boolean match = matches(condition, candidate == null ? "" : candidate, value, caseSensitive);
			if (negative ? !match : match)
			{
				if (!negative)
				{
					return true;
				}
			}
			else if (negative)
			{
				return false;
			}
		}
		return negative;
	}

	/**
	 * Compares one message value; for the negative conditions this tells whether the positive
	 * condition holds.
	 */
	static boolean matches(String condition, String candidate, String value, boolean caseSensitive)
	{
		if (condition.equals("matches"))
		{
			return Pattern.compile(value, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(candidate).find();
		}
		String c = caseSensitive ? candidate : candidate.toLowerCase(Locale.ROOT);
		String v = caseSensitive ? value : value.toLowerCase(Locale.ROOT);
		switch (condition)
		{
			case "equals":
			case "notEquals":
				return c.equals(v);
			case "contains":
			case "notContains":
				return c.contains(v);
			case "startsWith":
				return c.startsWith(v);
			case "endsWith":
				return c.endsWith(v);
			default:
				return false;
		}
	}
}

package com.evtenia.ga.projects.resources;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The values a resource test asks for, and whether the test sends something (so the screen
 * shows a Send button).
 */
public class ResourceTestDefinition implements Serializable
{
	private static final long serialVersionUID = -4330553391282209012L;

	/**
	 * The live list is returned. Callers add their parameters to it directly.
	 */
	private List<ResourceTestParameter> parameters = new ArrayList<ResourceTestParameter>();
	private boolean sendTest = false;

	public ResourceTestDefinition(boolean sendTest)
	{
		this.sendTest = sendTest;
	}

	public List<ResourceTestParameter> getParameters()
	{
		return this.parameters;
	}

	public boolean isSendTest()
	{
		return this.sendTest;
	}

	/**
	 * The value entered for the parameter of that label, or null.
	 */
	public String getValue(String label)
	{
		for (ResourceTestParameter p : this.parameters)
		{
			// The first parameter with an exactly equal label wins, case included.
			if (p.getLabel().equals(label))
				return p.getValue() == null ? null : p.getValue().toString();
		}
		return null;
	}

	public void validate(Locale locale) throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		for (ResourceTestParameter p : this.parameters)
		{
			// A required value that is only whitespace counts as missing. Optional parameters are
			// never checked.
			if (p.isRequired() && (p.getValue() == null || p.getValue().toString().trim().isEmpty()))
				messages.add(new Message(Message.Severity.ERROR, MessageFormat.format(
						ResourceMessages.getMessage("error.testParameterRequired", locale), p.getLabel())));
		}
		// Every missing parameter is reported in one exception, not just the first.
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}
}

package com.evtenia.ga.projects;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its tasks when its condition is true, else the tasks of its Else element, if any.
 */
public class If extends TaskContainer
{
	private static final long serialVersionUID = -7516219108287347283L;

	public static final String TAG_NAME = "if";
	public static final String ATTR_CONDITION = "condition";

	private String conditionAttribute = null;
	private Else elseElement = null;

	public If(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "If";
	}

	@Override
	public String getDisplayString()
	{
		// For example, "If" followed by the condition text, or just "If" while no condition is
		// set.
		return this.conditionAttribute == null ? getFriendlyName() : getFriendlyName() + " " + this.conditionAttribute;
	}

	public String getConditionAttribute()
	{
		return this.conditionAttribute;
	}

	public void setConditionAttribute(String conditionAttribute)
	{
		this.conditionAttribute = conditionAttribute;
	}

	public Else getElseElement()
	{
		return this.elseElement;
	}

	public Else createElseElement()
	{
		// Replaces any Else held before. This method does not add the new one to the children.
		this.elseElement = new Else(this);
		return this.elseElement;
	}

	public void removeElseElement(Else element)
	{
		// Compares by identity, so a different Else leaves the current one in place.
		if (this.elseElement == element)
			this.elseElement = null;
	}

	@Override
	public boolean removeChild(ProjectComponentInterface child)
	{
		// Clears the field so that a removed Else is no longer run by execute.
		if (child == this.elseElement)
			this.elseElement = null;
		return super.removeChild(child);
	}

	@Override
	public void addChild(ProjectComponentInterface child)
	{
		// The Else added last is the one execute runs. An earlier one stays a child but loses the
		// field.
		if (child instanceof Else)
			this.elseElement = (Else) child;
		super.addChild(child);
	}

	@Override
	public void addChild(int index, ProjectComponentInterface child)
	{
		// Same rule as addChild(child): the latest Else wins.
		if (child instanceof Else)
			this.elseElement = (Else) child;
		super.addChild(index, child);
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// The parent's problems and the condition's problems are gathered into one
		// ValidationException.
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		ProjectUtilities.validateCondition(this, TAG_NAME, ATTR_CONDITION, this.conditionAttribute, true, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	@Override
	public void execute() throws ExecutionException
	{
		// A skipped If fires no execution events at all.
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		boolean result = getProject().evaluateCondition(this, ATTR_CONDITION, this.conditionAttribute);
		// The condition result is logged only at VERBOSE or DEBUG.
		if (getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(this, ProjectMessages.getConditionMessage(this, result));
		if (result)
			executeChildren();
		else if (this.elseElement != null)
			this.elseElement.execute();
		// Reached only when the chosen branch returns normally. An exception from it skips
		// executionFinished.
		fireExecutionFinished(new ExecutionEvent(this));
	}
}

package com.evtenia.ga.projects;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the loop containers. Subclasses decide when to run the next iteration; this class runs
 * the body, keeps the optional index variable and handles Iterate Loop and Exit Loop.
 */
public abstract class Loop extends TaskContainer
{
	private static final long serialVersionUID = 3151000883001372497L;

	public static final String ATTR_CURRENT_INDEX_VARIABLE = "currentIndexVariable";

	private String currentIndexVariableAttribute = null;

	public Loop(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getCurrentIndexVariableAttribute()
	{
		return this.currentIndexVariableAttribute;
	}

	public void setCurrentIndexVariableAttribute(String currentIndexVariableAttribute)
	{
		this.currentIndexVariableAttribute = currentIndexVariableAttribute;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		// Errors from the base class are gathered with this class's own, so one exception reports
		// every problem at once.
		List<Message> messages = new ArrayList<Message>();
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		ProjectUtilities.validateIdentifier(this, this, getTagName(), ATTR_CURRENT_INDEX_VARIABLE,
				this.currentIndexVariableAttribute, false, messages);
		validateLoopAttributes(messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	protected abstract void validateLoopAttributes(List<Message> messages);

	/**
	 * Runs the iterations; implementations call runIteration for each one and stop when it
	 * returns false.
	 */
	protected abstract void loop() throws ExecutionException;

	@Override
	public void execute() throws ExecutionException
	{
		// A loop that should not run fires no events and logs nothing.
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		// Start and finish are logged only at VERBOSE or above. The events are fired at any level.
		if (getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		loop();
		if (getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		fireExecutionFinished(new ExecutionEvent(this));
	}

	/**
	 * Runs the body once with the given index. Returns false when an Exit Loop step ended the
	 * loop.
	 */
	protected boolean runIteration(Object index) throws ExecutionException
	{
		// With no index variable the body runs without touching any variable.
		if (this.currentIndexVariableAttribute != null)
		{
			// The name is expanded on every iteration, so it may itself hold a reference. The
			// variable is set before the body runs, so the body sees the current index.
			String name = getProject().expandVariables(this.currentIndexVariableAttribute);
			getProject().createOrReplaceVariable(name, index);
		}
		try
		{
			executeChildren();
		}
		catch (LoopControl control)
		{
			// Iterate Loop abandons the rest of this pass and the loop goes on. Exit Loop returns
			// false so that loop() stops. A step inside a nested loop is caught by that loop,
			// never here.
			return !control.isExit();
		}
		return true;
	}

	protected boolean evaluateCondition(String attribute, String condition) throws ExecutionException
	{
		return getProject().evaluateCondition(this, attribute, condition);
	}

	protected int expandInt(String attribute, String value) throws ExecutionException
	{
		return ProjectUtilities.internalValidateInt(this, getTagName(), attribute, value);
	}
}

package com.evtenia.ga.projects;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.addons.CloudConnectorTask;
import com.evtenia.ga.projects.addons.ExecutionContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A component holding tasks and other containers (modules, loops, conditions). It runs its
 * executable children in order and applies each one's onError handling.
 */
public abstract class TaskContainer extends ProjectComponent implements ExecutableProjectComponent
{
	private static final long serialVersionUID = -2437405611585011740L;

	public static final String ATTR_LOG_LEVEL = "logLevel";
	public static final String ATTR_ON_ERROR = "onError";

	private String logLevelAttribute = null;
	private String onErrorAttribute = null;
	private boolean disabled = false;
	private List<String> outputVariableNames = new ArrayList<String>();

	public TaskContainer(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getLogLevelAttribute()
	{
		return this.logLevelAttribute;
	}

	public void setLogLevelAttribute(String logLevelAttribute)
	{
		// Nothing is cached here; getLogLevel reads the attribute on every call.
		this.logLevelAttribute = logLevelAttribute;
	}

	public String getOnErrorAttribute()
	{
		return this.onErrorAttribute;
	}

	public void setOnErrorAttribute(String onErrorAttribute)
	{
		this.onErrorAttribute = onErrorAttribute;
	}

	public String getDisabledAttribute()
	{
		return this.disabled ? "true" : null;
	}

	public void setDisabledAttribute(String disabledAttribute)
	{
		this.disabled = "true".equalsIgnoreCase(disabledAttribute);
	}

	@Override
	public boolean isDisabled()
	{
		return this.disabled || super.isDisabled();
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	/**
	 * The log level set here, else the one of the enclosing container or project.
	 */
	public void registerOutputVariableName(String variableName)
	{
		if (variableName != null && !this.outputVariableNames.contains(variableName))
			this.outputVariableNames.add(variableName);
	}

	public List<String> getOutputVariableNames()
	{
		return this.outputVariableNames;
	}

	public LogLevel getLogLevel()
	{
		// A level holding a variable is not expanded here and falls through to the inherited
		// level.
		if (this.logLevelAttribute != null && !ProjectUtilities.containsProperty(this.logLevelAttribute))
		{
			try
			{
				return LogLevel.parse(this.logLevelAttribute);
			}
			catch (IllegalArgumentException e)
			{
				// Reported by validateAttributes.
			}
		}
		ProjectComponentInterface parent = getParent();
		if (parent instanceof ExecutableProjectComponent)
			return ((ExecutableProjectComponent) parent).getLogLevel();
		if (parent instanceof Project)
			return ((Project) parent).getLogLevel();
		// Default when the container has no executable or project parent.
		return LogLevel.NORMAL;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		if (this.logLevelAttribute != null && !ProjectUtilities.containsProperty(this.logLevelAttribute))
		{
			try
			{
				LogLevel.parse(this.logLevelAttribute);
			}
			catch (IllegalArgumentException e)
			{
				messages.add(ProjectMessages.getInvalidAttributeValueError(getDisplayString(), getTagName(), ATTR_LOG_LEVEL,
						this.logLevelAttribute));
			}
		}
		ProjectUtilities.validateOnError(this, getTagName(), ATTR_ON_ERROR, this.onErrorAttribute, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * The executable children in order: tasks and nested containers.
	 */
	public List<ExecutableProjectComponent> getTasks()
	{
		List<ExecutableProjectComponent> tasks = new ArrayList<ExecutableProjectComponent>();
		for (ProjectComponentInterface child : getChildren())
		{
			// Else children are left out, so executeChildren never runs them.
			if (child instanceof ExecutableProjectComponent && !(child instanceof Else))
				tasks.add((ExecutableProjectComponent) child);
		}
		return tasks;
	}

	public Task createTask(String className) throws ReflectiveOperationException
	{
		Class<?> c = Class.forName(className);
		// The class must extend Task and have a public constructor taking a TaskContainer;
		// otherwise a reflective exception or ClassCastException results.
		return (Task) c.getConstructor(TaskContainer.class).newInstance(this);
	}

	/**
	 * A task running an add-on action; the tag is "cc_" followed by the add-on id, "|" and the
	 * action name.
	 */
	public CloudConnectorTask createCloudConnectorElement(String tagName)
	{
		return new CloudConnectorTask(this, tagName);
	}

	public If createIfElement()
	{
		return new If(this);
	}

	public ForLoop createForLoopElement()
	{
		return new ForLoop(this);
	}

	public ForEachLoop createForEachLoopElement()
	{
		return new ForEachLoop(this);
	}

	public WhileLoop createWhileLoopElement()
	{
		return new WhileLoop(this);
	}

	public DoWhileLoop createDoWhileLoopElement()
	{
		return new DoWhileLoop(this);
	}

	public IterateLoop createIterateLoopElement()
	{
		return new IterateLoop(this);
	}

	public ExitLoop createExitLoopElement()
	{
		return new ExitLoop(this);
	}

	/**
	 * Decides whether this container runs now: not when disabled or skipped by the debugger.
	 */
	protected boolean shouldRun() throws ExecutionException
	{
		if (isDisabled())
			return false;
		ExecutionContext context = getProject().getContext();
		// Without a context the container runs.
		return context == null || context.checkForBreakPoint(this);
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		executeChildren();
		// Finished fires only when every child completed or had its error handled; a rethrown
		// error skips it.
		fireExecutionFinished(new ExecutionEvent(this));
	}

	/**
	 * Runs the executable children in order, each with its error handling.
	 */
	protected void executeChildren() throws ExecutionException
	{
		for (ExecutableProjectComponent step : getTasks())
			executeStep(step);
	}

	protected void executeStep(ExecutableProjectComponent step) throws ExecutionException
	{
		try
		{
			step.execute();
		}
		catch (ExecutionCancelledException | LoopControl e)
		{
			// Cancellation and loop control pass straight up unhandled, so onError=continue cannot
			// swallow a cancel or a loop exit.
			throw e;
		}
		catch (ExecutionException e)
		{
			handleError(step, e);
		}
		catch (RuntimeException e)
		{
			// Unchecked exceptions are wrapped so they get the same onError handling as an
			// ExecutionException.
			String label = step instanceof Task ? ((Task) step).getLabel() : step.getDisplayString();
			handleError(step, new ExecutionException(ProjectMessages.getUncheckedExceptionError(label, e), e));
		}
	}

	/**
	 * Applies the onError setting of the failed step, or of the nearest container or the project
	 * that has one: abort (the default) rethrows, continue logs and goes on, call:module runs the
	 * module and then rethrows.
	 */
	protected void handleError(ExecutableProjectComponent step, ExecutionException e) throws ExecutionException
	{
		String onError = getOnError(step);
		// Values are trimmed and compared ignoring case, so " Continue " matches continue.
		if (onError == null || OnErrorConditions.ABORT.equalsIgnoreCase(onError.trim()))
			throw e;
		if (OnErrorConditions.CONTINUE.equalsIgnoreCase(onError.trim()))
		{
			fireError(step, e.getMessage());
			fireWarning(step, MessageFormat.format(ProjectMessages.getString("warn.continueOnError"), step.getDisplayString()));
			return;
		}
		String moduleName = ProjectUtilities.resolveOnErrorModule(onError.trim());
		// When no module name results, the error is rethrown without an error event.
		if (moduleName != null)
		{
			fireError(step, e.getMessage());
			Module module = getProject().getModuleByName(getProject().expandVariables(moduleName));
			// If the module itself fails, its exception propagates instead of the original one.
			module.execute();
		}
		// Reached after the module ran, or for any unrecognised value; both rethrow the original
		// error.
		throw e;
	}

	private String getOnError(ExecutableProjectComponent step)
	{
		String value = null;
		// The step's own setting wins. Otherwise the search starts at this container and walks up
		// to the project, stopping at the first non-null value.
		if (step instanceof Task)
			value = ((Task) step).getOnErrorAttribute();
		else if (step instanceof TaskContainer)
			value = ((TaskContainer) step).getOnErrorAttribute();
		for (ProjectComponentInterface c = this; value == null && c != null; c = c.getParent())
		{
			if (c instanceof TaskContainer)
				value = ((TaskContainer) c).getOnErrorAttribute();
			else if (c instanceof Project)
				value = ((Project) c).getOnErrorAttribute();
		}
		// Expanded after the search, so a variable that expands to nothing still stops the search
		// at its owner.
		if (value != null && ProjectUtilities.containsProperty(value))
			value = getProject().expandVariables(value);
		return value;
	}
}

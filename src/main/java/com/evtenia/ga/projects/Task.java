package com.evtenia.ga.projects;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.addons.ExecutionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A step of a project. Subclasses do their work in execute(), first calling shouldRun() and
 * firing the execution events; the attributes common to all tasks (label, log level, error
 * handling, run condition, disabled) live here.
 */
public abstract class Task extends ProjectComponent implements ExecutableProjectComponent
{
	private static final long serialVersionUID = -5093007426405478409L;

	public static final String ATTR_LABEL = "label";
	public static final String ATTR_LOG_LEVEL = "logLevel";
	public static final String ATTR_ON_ERROR = "onError";
	public static final String ATTR_EXECUTE_ONLY_IF = "executeOnlyIf";

	protected Project project = null;
	protected String label = null;
	protected LogLevel logLevel = LogLevel.NORMAL;

	private String labelAttribute = null;
	private String logLevelAttribute = null;
	private String onErrorAttribute = null;
	private String executeOnlyIfAttribute = null;
	private boolean disabled = false;
	private List<String> outputVariableNames = new ArrayList<String>();

	public Task(TaskContainer parent)
	{
		super(parent);
		// A task may be built without a parent; the project and log level are then resolved later
		// by getProject and getLogLevel.
		if (parent != null)
		{
			this.project = parent.getProject();
			this.logLevel = parent.getLogLevel();
		}
	}

	@Override
	public Project getProject()
	{
		// Cached after the first lookup; setParent replaces it when the new parent has a project.
		if (this.project == null)
			this.project = super.getProject();
		return this.project;
	}

	@Override
	public void setParent(ProjectComponentInterface parent)
	{
		super.setParent(parent);
		// A parent without a project leaves the earlier project in place.
		if (parent != null && parent.getProject() != null)
			this.project = parent.getProject();
	}

	public String getVendor()
	{
		return null;
	}

	public String getVersion()
	{
		return "1.0";
	}

	/**
	 * The licensed feature the task belongs to; checked before it runs.
	 */
	public ProductFeature getProductFeature()
	{
		return ProductFeature.BASE_TASK;
	}

	/**
	 * Whether the task may run in a project on an agent.
	 */
	@Override
	public boolean isAgentComponent()
	{
		return false;
	}

	/**
	 * Releases what the task held open (connections, result sets); called once the project has
	 * run.
	 */
	public void cleanUp()
	{
	}

	@Override
	public String getComponentType()
	{
		return "task";
	}

	public String getDisplayString()
	{
		return getLabel();
	}

	public String getLabel()
	{
		if (this.label == null)
			return getFriendlyName();
		return this.label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabelAttribute()
	{
		return this.labelAttribute;
	}

	public void setLabelAttribute(String labelAttribute)
	{
		this.labelAttribute = labelAttribute;
		// Passing null keeps the current label rather than clearing it.
		if (labelAttribute != null)
			this.label = labelAttribute;
	}

	/**
	 * The written version; the registry looks tasks up by tag and version.
	 */
	public String getVersionAttribute()
	{
		return getVersion();
	}

	/**
	 * The written version is ignored; getVersion alone decides it.
	 */
	public void setVersionAttribute(String version)
	{
	}

	public String getLogLevelAttribute()
	{
		return this.logLevelAttribute;
	}

	public void setLogLevelAttribute(String logLevelAttribute)
	{
		this.logLevelAttribute = logLevelAttribute;
		// Recomputed at once so the cached level follows the attribute. A value that does not
		// parse, such as one holding a variable, falls back to the inherited level until shouldRun
		// expands it.
		this.logLevel = getLogLevel();
	}

	/**
	 * The log level set on this task, or the one of its container when it has none of its own.
	 */
	public void registerOutputVariableName(String variableName)
	{
		// Null and duplicates are ignored; registration order is kept.
		if (variableName != null && !this.outputVariableNames.contains(variableName))
			this.outputVariableNames.add(variableName);
	}

	public List<String> getOutputVariableNames()
	{
		return this.outputVariableNames;
	}

	public LogLevel getLogLevel()
	{
		if (this.logLevelAttribute != null)
		{
			try
			{
				return LogLevel.parse(this.logLevelAttribute);
			}
			catch (IllegalArgumentException e)
			{
				// Reported by validateAttributes; the inherited level applies meanwhile.
			}
		}
		ProjectComponentInterface parent = getParent();
		if (parent instanceof ExecutableProjectComponent)
			return ((ExecutableProjectComponent) parent).getLogLevel();
		if (parent instanceof Project)
			return ((Project) parent).getLogLevel();
		// Without an executable or project parent, the level from construction or from shouldRun
		// is kept, and NORMAL if that is null.
		return this.logLevel == null ? LogLevel.NORMAL : this.logLevel;
	}

	public String getOnErrorAttribute()
	{
		return this.onErrorAttribute;
	}

	public void setOnErrorAttribute(String onErrorAttribute)
	{
		this.onErrorAttribute = onErrorAttribute;
	}

	public String getExecuteOnlyIfAttribute()
	{
		return this.executeOnlyIfAttribute;
	}

	public void setExecuteOnlyIfAttribute(String executeOnlyIfAttribute)
	{
		this.executeOnlyIfAttribute = executeOnlyIfAttribute;
	}

	public String getDisabledAttribute()
	{
		// Only true is written; an enabled task omits the attribute.
		return this.disabled ? "true" : null;
	}

	public void setDisabledAttribute(String disabledAttribute)
	{
		// Any value but true, ignoring case, enables the task, null included.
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

	public ExecutionContext getContext()
	{
		Project p = getProject();
		// Null when the task belongs to no project, so checkForHoldAndCancel then does nothing.
		return p == null ? null : p.getContext();
	}

	/**
	 * Waits while the job is held and stops it when it was cancelled; long-running tasks call
	 * this between units of work.
	 */
	public void checkForHoldAndCancel()
	{
		ExecutionContext context = getContext();
		if (context != null)
			context.checkForHoldAndCancel();
	}

	/**
	 * Checks the attributes every task has. Subclasses add their own and call this first.
	 */
	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateString(this, getTagName(), ATTR_LABEL, this.labelAttribute, false, true, messages);
		// A level holding a variable can only be checked once expanded, in shouldRun.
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
		ProjectUtilities.validateCondition(this, getTagName(), ATTR_EXECUTE_ONLY_IF, this.executeOnlyIfAttribute, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	@Override
	public void validate() throws ValidationException
	{
		validateAttributes();
	}

	/**
	 * Whether a flag attribute (such as passwordIsEncrypted) is set to true; unset means false.
	 */
	protected static boolean isTrue(String value)
	{
		// Null or empty gives false without calling parseBoolean.
		return !StringUtilities.isEmpty(value) && StringUtilities.parseBoolean(value);
	}

	/**
	 * Decides whether the task runs now: not when it or a container is disabled, when the
	 * debugger skips it, or when its executeOnlyIf condition is false. It also refreshes the log
	 * level, which may hold a variable.
	 */
	protected boolean shouldRun() throws ExecutionException
	{
		// Disabled and breakpoint checks come before the license check. The log level is set
		// before the condition so that the skip message uses the current level.
		if (isDisabled())
			return false;
		ExecutionContext context = getContext();
		if (context != null && !context.checkForBreakPoint(this))
			return false;
		if (context != null && getProductFeature() != null)
			context.isFeatureLicensed(new TaskLicenseRequest(getProductFeature()));
		if (this.logLevelAttribute != null)
		{
			// Variables are expanded at run time. A bad result stops the task with an
			// ExecutionException rather than falling back to the inherited level.
			String level = getProject().expandVariables(this.logLevelAttribute);
			try
			{
				this.logLevel = LogLevel.parse(level);
			}
			catch (IllegalArgumentException e)
			{
				throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(getLabel(), getTagName(),
						ATTR_LOG_LEVEL, level));
			}
		}
		else
			this.logLevel = getLogLevel();
		if (this.executeOnlyIfAttribute != null)
		{
			boolean run = getProject().evaluateCondition(this, ATTR_EXECUTE_ONLY_IF, this.executeOnlyIfAttribute);
			if (!run)
			{
				// The skip is reported only at VERBOSE or a level ordered after it.
				if (this.logLevel.compareTo(LogLevel.VERBOSE) >= 0)
					fireInfo(this, ProjectMessages.getTaskSkippedMessage(this));
				return false;
			}
		}
		return true;
	}
}

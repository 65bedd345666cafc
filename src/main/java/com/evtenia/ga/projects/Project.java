package com.evtenia.ga.projects;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.logging.LogEvent;
import com.evtenia.dpa.logging.LogListener;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.ga.core.expressions.ProjectAttributeExpression;
import com.evtenia.ga.core.expressions.ProjectAttributeTokenizer;
import com.evtenia.ga.projects.addons.ExecutionContext;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.JobInterface;
import com.evtenia.projects.context.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The root of a project tree: its variables and modules, and what a job needs to run it (the
 * runtime context, the log and execution listeners). execute() runs the main module.
 */
public abstract class Project extends ProjectComponent
{
	private static final long serialVersionUID = 5301236018711103707L;

	public static final String TAG_NAME = "project";
	public static final String WORKSPACE_VARIABLE = "system.job.workspace";

	public static final String ATTR_NAME = "name";
	public static final String ATTR_MAIN_MODULE = "mainModule";
	public static final String ATTR_LOG_LEVEL = "logLevel";
	public static final String ATTR_ON_ERROR = "onError";
	public static final String ATTR_THREAD_SAFE = "threadSafe";

	/** A whole value that is one variable reference, such as ${name}. */
	private static final Pattern SINGLE_REFERENCE = Pattern.compile("^\\$\\{\\s*([a-zA-Z][a-zA-Z_\\.0-9]*)\\s*\\}$");
	/** A variable reference inside a version 1 value. */
	private static final Pattern V1_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

	protected List<Module> modules = new ArrayList<Module>();
	protected List<Variable> variables = new ArrayList<Variable>();
	protected List<ImportElement> imports = new ArrayList<ImportElement>();

	private String nameAttribute = null;
	private String mainModuleAttribute = null;
	private String versionAttribute = null;
	private String logLevelAttribute = null;
	private String onErrorAttribute = null;
	private String threadSafeAttribute = null;
	private String descriptionElement = null;

	private int categoryId = 0;
	private String location = null;
	private Locale locale = null;
	/**
	 * Transient fields are null after deserialization. That is why the lists below are reached
	 * through getters that create them lazily, and why executedTasks is null-checked. The context
	 * is not recreated: a deserialized project has no job, and its streams throw until setContext
	 * is called.
	 */
	private transient ExecutionContext context = null;
	/**
	 * Copy-on-write lists let a listener be added while events are being sent. Each loop iterates
	 * over the list as it was when the loop started.
	 */
	private transient List<LogListener> logListeners = new CopyOnWriteArrayList<LogListener>();
	private transient List<ExecutionListener> executionListeners = new CopyOnWriteArrayList<ExecutionListener>();
	private transient List<Task> executedTasks = new ArrayList<Task>();
	private transient List<OutputVariableReference> outputVariableReferences = new ArrayList<OutputVariableReference>();

	public Project()
	{
		super(null);
	}

	public static ResourceBundle getBundle()
	{
		return ProjectMessages.getBundle();
	}

	public abstract boolean isAgentMode();

	public abstract boolean isVersion2();

	public abstract boolean isAddon();

	public abstract Module createModuleElement();

	public abstract Module getModuleByName(String moduleName);

	public abstract boolean containsModule(String moduleName);

	public abstract Variable getVariableByName(String variableName);

	public abstract boolean containsVariable(String variableName);

	public abstract void createOrReplaceVariable(Variable variable);

	public abstract String normalizeVariableName(String variableName);

	public abstract void validateVariableKeywords(String variableName);

	protected abstract void checkForDuplicates(List<Message> messages);

	@Override
	public Project getProject()
	{
		return this;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Project";
	}

	@Override
	public String getDisplayString()
	{
		return this.nameAttribute == null ? getFriendlyName() : this.nameAttribute;
	}

	public String getName()
	{
		return this.nameAttribute;
	}

	public String getNameAttribute()
	{
		return this.nameAttribute;
	}

	public void setNameAttribute(String nameAttribute)
	{
		this.nameAttribute = nameAttribute;
	}

	public String getMainModuleAttribute()
	{
		return this.mainModuleAttribute;
	}

	public void setMainModuleAttribute(String mainModuleAttribute)
	{
		this.mainModuleAttribute = mainModuleAttribute;
	}

	public String getVersionAttribute()
	{
		return this.versionAttribute;
	}

	public void setVersionAttribute(String versionAttribute)
	{
		this.versionAttribute = versionAttribute;
	}

	public String getVersion()
	{
		return this.versionAttribute;
	}

	public String getLogLevelAttribute()
	{
		return this.logLevelAttribute;
	}

	public void setLogLevelAttribute(String logLevelAttribute)
	{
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

	public String getThreadSafeAttribute()
	{
		return this.threadSafeAttribute;
	}

	public void setThreadSafeAttribute(String threadSafeAttribute)
	{
		this.threadSafeAttribute = threadSafeAttribute;
	}

	/**
	 * Projects run concurrently unless threadSafe is "false".
	 */
	public boolean isThreadSafe()
	{
		// Null, or any value other than "false" in any case, counts as thread safe.
		return !"false".equalsIgnoreCase(this.threadSafeAttribute);
	}

	public String getDescription()
	{
		return this.descriptionElement;
	}

	public String getMainModule()
	{
		return this.mainModuleAttribute;
	}

	public String getDescriptionElement()
	{
		return this.descriptionElement;
	}

	public void setDescriptionElement(String descriptionElement)
	{
		this.descriptionElement = descriptionElement;
	}

	public LogLevel getLogLevel()
	{
		// An unparseable level falls back silently to NORMAL at run time.
		if (this.logLevelAttribute != null)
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
		return LogLevel.NORMAL;
	}

	public int getCategoryId()
	{
		return this.categoryId;
	}

	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}

	public String getLocation()
	{
		return this.location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public Locale getLocale()
	{
		// When unset, this is the JVM's default locale, read at each call.
		return this.locale == null ? Locale.getDefault() : this.locale;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public ExecutionContext getContext()
	{
		return this.context;
	}

	public void setContext(ExecutionContext context)
	{
		this.context = context;
	}

	public JobInterface getJob()
	{
		return this.context == null ? null : this.context.getJob();
	}

	public UserContext getUserContext()
	{
		return this.context == null ? null : this.context.getUserContext();
	}

	public DomainContext getDomainContext()
	{
		return this.context == null ? null : this.context.getDomainContext();
	}

	public long getJobNumber()
	{
		// Returns 0 when no context is set.
		return this.context == null ? 0 : this.context.getJobNumber();
	}

	/**
	 * Opens a file for reading through the job's context, which applies the folder encryption
	 * and lock settings.
	 */
	public InputStream getInputStream(BaseFile file) throws IOException
	{
		// There is no fallback to opening the file directly. Without a context, every read and
		// write fails with IOException.
		if (this.context == null)
			throw new IOException("No runtime context to read " + file.getPath());
		return this.context.getInputStream(file, new InputStreamOptions());
	}

	public OutputStream getOutputStream(BaseFile file) throws IOException
	{
		return getOutputStream(file, false);
	}

	public OutputStream getOutputStream(BaseFile file, boolean append) throws IOException
	{
		if (this.context == null)
			throw new IOException("No runtime context to write " + file.getPath());
		OutputStreamOptions options = new OutputStreamOptions();
		options.setAppend(append);
		return this.context.getOutputStream(file, options);
	}

	public int getAgentId()
	{
		return 0;
	}

	public int getAgentGroupId()
	{
		return 0;
	}

	//---------------------------------------------------------------------
	// Modules and variables
	//---------------------------------------------------------------------

	public List<Module> getModuleElements()
	{
		// Returns the live list, so changes made by the caller change the project.
		return this.modules;
	}

	public void removeModuleElement(Module module)
	{
		this.modules.remove(module);
	}

	public List<Variable> getVariableElements()
	{
		return this.variables;
	}

	public Variable createVariableElement()
	{
		Variable variable = new Variable(this);
		this.variables.add(variable);
		return variable;
	}

	public void removeVariableElement(Variable variable)
	{
		this.variables.remove(variable);
	}

	public List<ImportElement> getImportElements()
	{
		return this.imports;
	}

	public ImportElement createImportElement()
	{
		ImportElement element = new ImportElement(this);
		this.imports.add(element);
		return element;
	}

	public void removeImportElement(ImportElement element)
	{
		this.imports.remove(element);
	}

	@Override
	public boolean removeChild(ProjectComponentInterface child)
	{
		// The child is removed from whichever list holds it. Removing it from a list that lacks it
		// does nothing.
		this.modules.remove(child);
		this.variables.remove(child);
		this.imports.remove(child);
		return super.removeChild(child);
	}

	/**
	 * The variables the project defines or its tasks created, without the system.* ones.
	 */
	public List<Variable> getUserVariableElements()
	{
		List<Variable> list = new ArrayList<Variable>(this.variables.size());
		for (Variable v : this.variables)
		{
			String name = v.getName();
			// The prefix test ignores case, so "System.x" is left out too. Unnamed variables are
			// also left out.
			if (name != null && !name.toLowerCase().startsWith("system."))
				list.add(v);
		}
		return list;
	}

	public void removeVariable(String variableName)
	{
		// Checked first, so removing a missing name does nothing.
		if (containsVariable(variableName))
			this.variables.remove(getVariableByName(variableName));
	}

	/**
	 * Adds a new variable; the name must not be taken yet.
	 */
	public Variable createVariable(String variableName) throws DuplicatesNotAllowedException
	{
		// The duplicate test comes before the keyword check. The message names "project" as the
		// element holding the variable.
		if (containsVariable(variableName))
			throw new DuplicatesNotAllowedException(MessageFormat.format(getBundle().getString("error.duplicateProperty"),
					"project", variableName));
		validateVariableKeywords(variableName);
		Variable variable = new Variable(this);
		variable.setNameAttribute(variableName);
		this.variables.add(variable);
		return variable;
	}

	/**
	 * Sets the variable to the value, replacing any variable of that name (even an immutable
	 * one, so that the runtime can reset the system variables).
	 */
	public Variable createOrReplaceVariable(String variableName, Object value)
	{
		// The value may be any object, not just text, and it replaces an existing variable
		// whatever that variable's flags.
		Variable variable = new Variable(this);
		variable.setNameAttribute(variableName);
		variable.setValue(value);
		createOrReplaceVariable(variable);
		// Looked up again rather than returning the local object, so the caller gets the variable
		// that createOrReplaceVariable actually kept.
		return getVariableByName(variableName);
	}

	/**
	 * A variable defined for the project's folder. It is added only when the project has no
	 * variable of that name, and null is returned otherwise.
	 */
	public Variable createFolderLevelVariable(String variableName, String value)
	{
		// A project variable of the same name wins over the folder's; this method never replaces
		// one.
		if (containsVariable(variableName))
			return null;
		Variable variable = new Variable(this);
		variable.setNameAttribute(variableName);
		variable.setValue(value);
		this.variables.add(variable);
		return variable;
	}

	public Object getVariableValue(String variableName)
	{
		return getVariableByName(StringUtilities.stripVariable(variableName)).getValue();
	}

	public boolean hasWorkspace()
	{
		return containsVariable(WORKSPACE_VARIABLE);
	}

	//---------------------------------------------------------------------
	// Expressions
	//---------------------------------------------------------------------

	/**
	 * The value with its variable references and expressions resolved, as text. A null value
	 * stays null.
	 */
	public String expandVariables(String value)
	{
		Object result = expandVariablesObject(value);
		// Only a null input gives null; a value that resolves to null gives "". For example, with
		// x null, "${x}" gives "".
		if (result == null)
			return value == null ? null : "";
		return result.toString();
	}

	/**
	 * Like expandVariables, but a value that is just one reference such as ${files} gives the
	 * variable's object (a file list, a row set...) instead of its text.
	 */
	public Object expandVariablesObject(String value)
	{
		if (value == null)
			return null;
		// Text without "${" is returned as is, with no lookup or parsing.
		if (value.indexOf("${") < 0)
			return value;
		Matcher m = SINGLE_REFERENCE.matcher(value);
		// A value that is one whole reference returns the variable's object in both versions,
		// before any parsing. "${files}" gives the list; "${files}.txt" goes on and gives text.
		if (m.matches())
			return getVariableValue(m.group(1));
		if (isVersion2())
		{
			try
			{
				ProjectAttributeTokenizer tokenizer = new ProjectAttributeTokenizer();
				Token[] tokens = tokenizer.tokenize(value);
				ProjectAttributeExpression expression = new ProjectAttributeExpression(AttributeExpression.toPostfixExpression(tokens));
				return expression.evaluateObject(this);
			}
			catch (ExpressionException e)
			{
				// Parse and evaluation errors surface as the unchecked VariableNotFoundException.
				// evaluateCondition turns any RuntimeException into an ExecutionException.
				throw new VariableNotFoundException(e.getMessage(), e);
			}
		}
		StringBuffer sb = new StringBuffer();
		Matcher v1 = V1_REFERENCE.matcher(value);
		while (v1.find())
		{
			Object o = getVariableValue(v1.group(1));
			// quoteReplacement keeps '$' and '\' in values literal instead of reading them as
			// group references, and a null value becomes "". With x = "$5", "a ${x} b" gives "a $5
			// b".
			v1.appendReplacement(sb, Matcher.quoteReplacement(o == null ? "" : o.toString()));
		}
		v1.appendTail(sb);
		return sb.toString();
	}

	public Object resolveVariableReference(String value)
	{
		return expandVariablesObject(value);
	}

	/**
	 * Evaluates a condition attribute (for example ${count gt 0}) of the component. The result
	 * must be true or false.
	 */
	public boolean evaluateCondition(ProjectComponentInterface component, String attributeName, String condition)
			throws ExecutionException
	{
		Object result;
		try
		{
			result = expandVariablesObject(condition);
		}
		catch (RuntimeException e)
		{
			throw new ExecutionException(MessageFormat.format(ProjectMessages.getString("error.invalidConditionSyntax"),
					component.getDisplayString(), component.getTagName(), attributeName, e.getMessage()), e);
		}
		// A Boolean result is used directly. Text must be "true" or "false", in any case, and
		// surrounding blanks are allowed. "yes", "1" or a null result fail with an invalid-value
		// error.
		if (result instanceof Boolean)
			return ((Boolean) result).booleanValue();
		String s = result == null ? "" : result.toString().trim();
		if ("true".equalsIgnoreCase(s))
			return true;
		if ("false".equalsIgnoreCase(s))
			return false;
		throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(component.getDisplayString(),
				component.getTagName(), attributeName, s));
	}

	/**
	 * Records that the owner component sets the named variable; the designer lists these as the
	 * project's output variables.
	 */
	public void registerOutputVariable(String variableName, ProjectComponentInterface owner, String attribute)
	{
		if (variableName == null || owner == null)
			return;
		// There is one entry per owner and attribute, so registering again replaces the name.
		// Owners are matched by identity. A null attribute is stored as "null", so equals never
		// meets null.
		outputVariables().removeIf(o -> o.owner == owner && o.attribute.equals(String.valueOf(attribute)));
		outputVariables().add(new OutputVariableReference(variableName, owner, String.valueOf(attribute)));
	}

	public void removeOutputVariables(ProjectComponentInterface owner)
	{
		outputVariables().removeIf(o -> o.owner == owner);
	}

	/**
	 * The names of the variables the project's components set, each once.
	 */
	public List<String> getOutputVariables()
	{
		List<String> names = new ArrayList<String>();
		for (OutputVariableReference o : outputVariables())
		{
			// The order of first registration is kept, and a name set by several components
			// appears once.
			if (!names.contains(o.name))
				names.add(o.name);
		}
		return names;
	}

	private List<OutputVariableReference> outputVariables()
	{
		if (this.outputVariableReferences == null)
			this.outputVariableReferences = new ArrayList<OutputVariableReference>();
		return this.outputVariableReferences;
	}

	private static class OutputVariableReference implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		final String name;
		final ProjectComponentInterface owner;
		final String attribute;

		OutputVariableReference(String name, ProjectComponentInterface owner, String attribute)
		{
			this.name = name;
			this.owner = owner;
			this.attribute = attribute;
		}
	}

	//---------------------------------------------------------------------
	// Listeners
	//---------------------------------------------------------------------

	public void addLogListener(LogListener listener)
	{
		// Null and repeated listeners are ignored, so inheriting from the same project twice does
		// not log twice.
		if (listener != null && !listeners().contains(listener))
			listeners().add(listener);
	}

	public void addExecutionListener(ExecutionListener listener)
	{
		if (listener != null && !executionListeners().contains(listener))
			executionListeners().add(listener);
	}

	/**
	 * Makes this project log and report execution to the listeners of another (a called add-on
	 * action logs into the calling job).
	 */
	public void inheritListeners(Project other)
	{
		// Copies only the listeners present now. Listeners added to the other project later are
		// not seen here.
		for (LogListener l : other.listeners())
			addLogListener(l);
		for (ExecutionListener l : other.executionListeners())
			addExecutionListener(l);
	}

	private List<LogListener> listeners()
	{
		if (this.logListeners == null)
			this.logListeners = new CopyOnWriteArrayList<LogListener>();
		return this.logListeners;
	}

	private List<ExecutionListener> executionListeners()
	{
		if (this.executionListeners == null)
			this.executionListeners = new CopyOnWriteArrayList<ExecutionListener>();
		return this.executionListeners;
	}

	/**
	 * Sends one message to every log listener (the job log, the debugger).
	 */
	public void fireLogEvent(Object source, MessageType type, String message)
	{
		LogEvent event = new LogEvent(source, new LogMessage(type, message));
		for (LogListener listener : listeners())
			listener.log(event);
	}

	void notifyExecutionStarted(ExecutionEvent event)
	{
		// Only tasks are recorded, each once, so that execute can call cleanUp on them at the end.
		// The project itself is not recorded.
		if (event.getSource() instanceof Task)
		{
			if (this.executedTasks == null)
				this.executedTasks = new ArrayList<Task>();
			if (!this.executedTasks.contains(event.getSource()))
				this.executedTasks.add((Task) event.getSource());
		}
		for (ExecutionListener listener : executionListeners())
			listener.executionStarted(event);
	}

	void notifyExecutionFinished(ExecutionEvent event)
	{
		for (ExecutionListener listener : executionListeners())
			listener.executionFinished(event);
	}

	//---------------------------------------------------------------------
	// Validation and execution
	//---------------------------------------------------------------------

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateName(this, TAG_NAME, ATTR_NAME, this.nameAttribute, true, messages);
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_MAIN_MODULE, this.mainModuleAttribute, true, false, messages);
		if (this.mainModuleAttribute != null && !StringUtilities.isEmpty(this.mainModuleAttribute)
				&& !containsModule(this.mainModuleAttribute))
			messages.add(ProjectMessages.getInvalidAttributeValueError(getDisplayString(), TAG_NAME, ATTR_MAIN_MODULE,
					this.mainModuleAttribute));
		ProjectUtilities.validateBoolean(this, TAG_NAME, ATTR_THREAD_SAFE, this.threadSafeAttribute, false, messages);
		ProjectUtilities.validateOnError(this, TAG_NAME, ATTR_ON_ERROR, this.onErrorAttribute, false, messages);
		// Duplicate checks are left to the subclass, which adds its messages to the same list.
		checkForDuplicates(messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * Runs the main module. Every task that ran is cleaned up afterwards, whether the run failed
	 * or not.
	 */
	public void execute() throws ExecutionException
	{
		// A fresh list is made for each run, so cleanup covers only the tasks of this run.
		this.executedTasks = new ArrayList<Task>();
		notifyExecutionStarted(new ExecutionEvent(this));
		LogLevel level = getLogLevel();
		// Project start and finish are logged at NORMAL, while modules and loops log only at
		// VERBOSE.
		if (level.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getProjectStartedMessage(this));
		try
		{
			// The main module name is expanded first, so it may come from a variable.
			Module main = getModuleByName(expandVariables(this.mainModuleAttribute));
			main.execute();
		}
		catch (ModuleNotFoundException e)
		{
			// Catches a ModuleNotFoundException from the lookup and from anywhere in the run, and
			// hands it on as the checked ExecutionException this method declares.
			throw new ExecutionException(e.getMessage(), e);
		}
		finally
		{
			for (Task task : this.executedTasks)
			{
				// A failing cleanUp is logged as a warning. It does not stop the remaining
				// cleanups or replace an exception already under way. Only RuntimeException is
				// caught.
				try
				{
					task.cleanUp();
				}
				catch (RuntimeException e)
				{
					fireWarning(task, e.getMessage());
				}
			}
		}
		// Reached only when the run succeeded. A failure leaves after cleanup, with no finish
		// message and no finished event.
		if (level.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getProjectFinishedMessage(this));
		notifyExecutionFinished(new ExecutionEvent(this));
	}
}

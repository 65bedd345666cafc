package com.evtenia.ga.projects.tasks.callmodule;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.ModuleNotFoundException;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs another module of the same project, then goes on with the next step.
 */
public class CallModuleTask extends Task
{
	private static final long serialVersionUID = 7326707446046386637L;

	public static final String TAG_NAME = "callModule";
	public static final String FRIENDLY_NAME = "Call Module";
	public static final String ATTR_MODULE = "module";

	private String moduleAttribute = null;

	public CallModuleTask(TaskContainer parent)
	{
		super(parent);
		this.label = FRIENDLY_NAME;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}

	public String getModuleAttribute()
	{
		return this.moduleAttribute;
	}

	public void setModuleAttribute(String moduleAttribute)
	{
		this.moduleAttribute = moduleAttribute;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_MODULE, this.moduleAttribute, true, false, messages);
		// A value holding a property reference is resolved only at run time, so existence is
		// checked just for literal names with a known project.
		if (this.moduleAttribute != null && !ProjectUtilities.containsProperty(this.moduleAttribute) && getProject() != null
				&& !getProject().containsModule(this.moduleAttribute))
			messages.add(ProjectMessages.getInvalidAttributeValueError(getLabel(), TAG_NAME, ATTR_MODULE, this.moduleAttribute));
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute() throws ExecutionException
	{
		// A skipped task fires no start or finish events.
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		// Property references are resolved here, so the module is looked up by the expanded name.
		String name = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_MODULE, this.moduleAttribute, false);
		Module module;
		try
		{
			module = project.getModuleByName(name);
		}
		catch (ModuleNotFoundException e)
		{
			throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(getLabel(), TAG_NAME, ATTR_MODULE, name), e);
		}
		// Runs the module in the same thread. An exception from it propagates, and the finished
		// message and event are not fired.
		module.execute();
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		fireExecutionFinished(new ExecutionEvent(this));
	}
}

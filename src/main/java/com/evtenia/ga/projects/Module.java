package com.evtenia.ga.projects;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of tasks. The project runs its main module; other modules run through Call
 * Module tasks, onError handlers or (in version 1 projects) the dependsOn list, which names
 * modules run before this one.
 */
public class Module extends TaskContainer
{
	private static final long serialVersionUID = -4105373690001413186L;

	public static final String TAG_NAME = "module";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_DEPENDS_ON = "dependsOn";

	private String nameAttribute = null;
	private String dependsOnAttribute = null;
	private String descriptionElement = null;

	public Module(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Module";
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

	public String getDependsOnAttribute()
	{
		return this.dependsOnAttribute;
	}

	public void setDependsOnAttribute(String dependsOnAttribute)
	{
		this.dependsOnAttribute = dependsOnAttribute;
	}

	public String getDescriptionElement()
	{
		return this.descriptionElement;
	}

	public void setDescriptionElement(String descriptionElement)
	{
		this.descriptionElement = descriptionElement;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		// Base-class errors are collected with this module's errors, so all of them are reported
		// together.
		List<Message> messages = new ArrayList<Message>();
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		// Every module must have a valid name.
		ProjectUtilities.validateName(this, TAG_NAME, ATTR_NAME, this.nameAttribute, true, messages);
		if (!StringUtilities.isEmpty(this.dependsOnAttribute))
		{
			for (String name : CollectionsUtilities.csvToList(this.dependsOnAttribute, true))
			{
				// A module not yet attached to a project skips the dependsOn check. Each unknown
				// name adds its own error.
				if (getProject() != null && !getProject().containsModule(name))
					messages.add(ProjectMessages.getInvalidAttributeValueError(getDisplayString(), TAG_NAME, ATTR_DEPENDS_ON, name));
			}
		}
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	@Override
	public void execute() throws ExecutionException
	{
		// The dependsOn modules run first, before shouldRun is checked, so they run even when this
		// module itself is skipped. They run again on every execution of this module.
		if (!StringUtilities.isEmpty(this.dependsOnAttribute))
		{
			for (String name : CollectionsUtilities.csvToList(this.dependsOnAttribute, true))
				getProject().getModuleByName(name).execute();
		}
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		// Start and finish are logged only at VERBOSE or above. The events are fired at any level.
		if (getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(this, ProjectMessages.getModuleStartedMessage(this));
		executeChildren();
		if (getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(this, ProjectMessages.getModuleFinishedMessage(this));
		fireExecutionFinished(new ExecutionEvent(this));
	}
}

package com.evtenia.ga.projects.addons;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.projects.AbstractInputVar;
import com.evtenia.ga.projects.ActionModule;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ModuleNotFoundException;
import com.evtenia.ga.projects.OutputVariable;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.TaskLicenseRequest;
import com.evtenia.ga.projects.descriptors.PCPanelBarItemDescriptor;
import com.evtenia.ga.projects.resources.CloudConnectorResource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Runs one action of a cloud connector add-on. The connector's inputs come from the chosen
 * resource, the action's inputs from this task (named values kept in connectorData); the action
 * runs as a module of the add-on's project in this job, and its outputs are copied into the
 * variables the task names.
 */
public class CloudConnectorTask extends Task
{
	private static final long serialVersionUID = -2815917617269862014L;

	public static final String ATTR_RESOURCE_ID = "resourceId";
	/**
	 * This is both the type reported for ATTR_RESOURCE_ID and the type looked up in ResourceAPI,
	 * so the two always agree.
	 */
	private static final String RESOURCE_TYPE = "cc";

	private String tagName = null;
	private String connectorAttribute = null;
	private String actionAttribute = null;
	private String resourceIdAttribute = null;
	private Map<String, String> values = new LinkedHashMap<String, String>();

	public CloudConnectorTask(TaskContainer parent)
	{
		super(parent);
	}

	/**
	 * The tag "cc_&lt;add-on id&gt;|&lt;action&gt;" names the add-on and the action.
	 */
	public CloudConnectorTask(TaskContainer parent, String tagName)
	{
		super(parent);
		this.tagName = tagName;
		// The tag must start with the prefix. For the prefix followed by "12|sendMail", the
		// connector is "12" and the action is "sendMail". Without a bar, all of the rest is the
		// connector and the action is null.
		String s = tagName.substring(ProjectUtilities.CC_TAG_PREFIX.length());
		int bar = s.indexOf('|');
		this.connectorAttribute = bar < 0 ? s : s.substring(0, bar);
		this.actionAttribute = bar < 0 ? null : s.substring(bar + 1);
	}

	public String getTagName()
	{
		// The tag is built only when none was parsed. Both names are lower-cased here, and a null
		// action leaves a trailing bar.
		if (this.tagName == null && this.connectorAttribute != null)
			return ProjectUtilities.CC_TAG_PREFIX + this.connectorAttribute.toLowerCase() + "|"
					+ (this.actionAttribute == null ? "" : this.actionAttribute.toLowerCase());
		return this.tagName;
	}

	public String getFriendlyName()
	{
		return this.actionAttribute == null ? "Cloud Connector" : this.actionAttribute;
	}

	/**
	 * The add-on's name and the action, as the designer titles the task.
	 */
	public String getFullName()
	{
		Addon addon = getAddon();
		String name = addon == null ? this.connectorAttribute : addon.getName();
		AddonAction action = getAction();
		return name + ": " + (action == null ? this.actionAttribute : action.getName());
	}

	public String getVendor()
	{
		Addon addon = getAddon();
		return addon == null ? null : addon.getAuthorId();
	}

	public String getVersion()
	{
		return "1.0";
	}

	public ProductFeature getProductFeature()
	{
		return null;
	}

	public boolean isAgentComponent()
	{
		return false;
	}

	public void cleanUp()
	{
	}

	public String getConnectorAttribute()
	{
		return this.connectorAttribute;
	}

	public void setConnectorAttribute(String connectorAttribute)
	{
		this.connectorAttribute = connectorAttribute;
	}

	public String getActionAttribute()
	{
		return this.actionAttribute;
	}

	public void setActionAttribute(String actionAttribute)
	{
		this.actionAttribute = actionAttribute;
	}

	public String getResourceIdAttribute()
	{
		return this.resourceIdAttribute;
	}

	public void setResourceIdAttribute(String resourceIdAttribute)
	{
		this.resourceIdAttribute = resourceIdAttribute;
	}

	public String getResourceType(String attribute)
	{
		return ATTR_RESOURCE_ID.equals(attribute) ? RESOURCE_TYPE : null;
	}

	/**
	 * The action inputs and output variable names, kept as one JSON object.
	 */
	public String getConnectorDataAttribute()
	{
		// The insertion order of the LinkedHashMap carries into the JSON, so saving does not
		// reorder entries.
		return new Gson().toJson(this.values);
	}

	public void setConnectorDataAttribute(String connectorData)
	{
		this.values = new LinkedHashMap<String, String>();
		if (!StringUtilities.isEmpty(connectorData))
		{
			// The anonymous TypeToken keeps the generic type, so Gson builds a LinkedHashMap of
			// strings. A JSON null literal gives null, which leaves the map empty.
			Map<String, String> m = new Gson().fromJson(connectorData, new TypeToken<LinkedHashMap<String, String>>()
			{
			}.getType());
			if (m != null)
				this.values.putAll(m);
		}
	}

	public String getDynamicAttribute(String name)
	{
		return this.values.get(name);
	}

	public void setDynamicAttribute(String name, String value)
	{
		// Null removes the entry, so an unset value is absent from the map rather than kept as
		// null.
		if (value == null)
			this.values.remove(name);
		else
			this.values.put(name, value);
	}

	public Addon getAddon()
	{
		return this.connectorAttribute == null ? null : AddonCache.getInstance().getAddon(this.connectorAttribute);
	}

	public AddonAction getAction()
	{
		Addon addon = getAddon();
		// This is null when the add-on or the action name is missing. The lookup uses the
		// project's locale.
		return addon == null || this.actionAttribute == null ? null : addon.getAction(this.actionAttribute, getProject().getLocale());
	}

	/**
	 * The panel bar item of the proxy settings the designer adds to a connector's task.
	 */
	public static PCPanelBarItemDescriptor getProxyPanelBarItem()
	{
		PCPanelBarItemDescriptor item = new PCPanelBarItemDescriptor(CloudConnectorTask.class);
		item.setName("proxy");
		item.setLabel("Proxy");
		return item;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// Inherited problems and this task's own are gathered so that all are reported in one
		// exception.
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		ProjectUtilities.validateString(this, getTagName(), "connector", this.connectorAttribute, true, false, messages);
		ProjectUtilities.validateString(this, getTagName(), "action", this.actionAttribute, true, false, messages);
		ProjectUtilities.validateString(this, getTagName(), ATTR_RESOURCE_ID, this.resourceIdAttribute, true, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));

		Addon addon = getAddon();
		if (addon == null)
			throw new ExecutionException(MessageFormat.format(ProjectMessages.getString("error.addonNotFound"), getLabel(),
					this.connectorAttribute));
		// The license is checked before the add-on is compiled or run.
		getContext().isFeatureLicensed(new TaskLicenseRequest(null, addon.getAddonUUID(), addon.getAuthorId(), addon.getName()));
		// A new project is compiled on every run, so each run has its own variables. A compile
		// failure is reported as add-on not found.
		AddonProject addonProject = addon.getProject(project.getLocale());
		if (addonProject == null)
			throw new ExecutionException(MessageFormat.format(ProjectMessages.getString("error.addonNotFound"), getLabel(),
					addon.getName()));
		ActionModule action;
		try
		{
			action = addonProject.getActionByName(this.actionAttribute);
		}
		catch (ModuleNotFoundException e)
		{
			throw new ExecutionException(MessageFormat.format(ProjectMessages.getString("error.addonActionNotFound"), getLabel(),
					addon.getName(), this.actionAttribute), e);
		}
		// The action runs in this job through the wrapper context, so its hold, cancel and file
		// access go to this task's context.
		addonProject.setContext(new AddonRuntimeContext(getContext(), addonProject, this));
		addonProject.inheritListeners(project);

		// Connector inputs are set first, so an action input of the same name replaces them.
		setConnectorInputs(addonProject);
		for (AbstractInputVar input : action.getInputVariables())
		{
			// The task's value wins, then the input's default. A required input with neither
			// fails, and an optional one becomes the empty string. Values are expanded against the
			// calling project, not the add-on's.
			String raw = this.values.get(input.getVariableNameAttribute());
			if (raw == null)
				raw = input.getDefaultValueAttribute();
			if (raw == null && input.isRequired())
				throw new ExecutionException(ProjectMessages.getAttributeValueRequiredErrorString(getLabel(), getTagName(),
						input.getVariableNameAttribute()));
			addonProject.createOrReplaceVariable(input.getVariableNameAttribute(), raw == null ? "" : project.expandVariablesObject(raw));
		}

		action.execute();

		for (OutputVariable output : action.getOutputVariables())
		{
			// Outputs the task gives no target are skipped. The target name is expanded, and an
			// output the action never set is written as null.
			String target = this.values.get(output.getAttrNameAttribute());
			if (StringUtilities.isEmpty(target))
				continue;
			Object value = addonProject.containsVariable(output.getAttrNameAttribute())
					? addonProject.getVariableValue(output.getAttrNameAttribute()) : null;
			project.createOrReplaceVariable(project.expandVariables(target), value);
		}

		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		fireExecutionFinished(new ExecutionEvent(this));
	}

	/**
	 * Sets the connector-level inputs from the resource; encrypted values are decrypted.
	 */
	private void setConnectorInputs(AddonProject addonProject) throws ExecutionException
	{
		String resourceName = ProjectUtilities.internalValidateString(this, getTagName(), ATTR_RESOURCE_ID,
				this.resourceIdAttribute, false);
		CloudConnectorResource resource;
		try
		{
			// The resource is looked up by the name in resourceIdAttribute, within the calling
			// project's domain.
			resource = (CloudConnectorResource) ResourceAPI.getDetails(new SystemSession(), RESOURCE_TYPE, resourceName,
					getProject().getDomainContext().getId()).getResourceObject();
		}
		catch (DAOException e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
		for (AbstractInputVar input : addonProject.getInputVariables())
		{
			String name = input.getVariableNameAttribute();
			String value = resource.getConnectorValue(name);
			// The flag is the connector value named after the input plus "IsEncrypted"; for input
			// password it is passwordIsEncrypted. Anything but "true", in any case, means plain
			// text.
			if (value != null && Boolean.parseBoolean(resource.getConnectorValue(name + "IsEncrypted")))
			{
				try
				{
					value = EncryptionTool.decryptPassword(value);
				}
				catch (CryptoException e)
				{
					throw ProjectUtilities.getExecutionException(this, e);
				}
			}
			// A missing resource value falls back to the input's default, which may itself be
			// null.
			addonProject.createOrReplaceVariable(name, value == null ? input.getDefaultValueAttribute() : value);
		}
	}
}

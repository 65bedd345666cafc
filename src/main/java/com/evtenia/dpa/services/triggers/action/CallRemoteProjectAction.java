package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.RunProjectAction;
import com.evtenia.dpa.commandcenter.codec.RunProjectVariableCodec;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.projects.resources.ConnectionType;
import com.evtenia.ga.projects.resources.GADirectorResource;
import com.evtenia.ga.projects.resources.Resource;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Runs a project on another server when the trigger fires: the run project command goes to the
 * command center of the server a director resource names (its host, then each alternate host in
 * turn while one can not be reached). The user and password are the action's, or else the
 * resource's.
 */
public class CallRemoteProjectAction extends AbstractCallProjectAction
{
	private static final long serialVersionUID = 1L;

	public static final String TAG_NAME = "callProject";
	private static final String ATTR_PROJECT = "project";
	private static final String ATTR_USER = "user";
	private static final String ATTR_PASSWORD = "password";

	private String resourceIdAttribute = null;
	/**
	 * Not serialized: after deserialization it is null until setResource runs again, and until
	 * then internalValidate fails with resource not found.
	 */
	private transient Resource resource = null;

	private String project = null;
	private String user = null;
	private String password = null;

	public CallRemoteProjectAction(int domainId)
	{
		super(domainId);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getLabel()
	{
		return TriggerMessages.getSystemString("labCallRemoteProject");
	}

	public String getResourceIdAttribute()
	{
		return resourceIdAttribute;
	}

	public void setResourceIdAttribute(String resourceIdAttribute)
	{
		this.resourceIdAttribute = resourceIdAttribute;
	}

	/**
	 * Set when the action XML is read for a run: the resource the id names.
	 */
	public void setResource(Resource resource)
	{
		this.resource = resource;
	}

	/**
	 * The type of resource the resource id names.
	 */
	public String getResourceType()
	{
		return GADirectorResource.TYPE;
	}

	@Override
	public void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// Project is required here, while user and password are optional because the resource can
		// supply them.
		resourceIdAttribute = TriggerUtilities.prepareAttribute(resourceIdAttribute);
		projectAttribute = TriggerUtilities.prepareAttribute(projectAttribute);
		userAttribute = TriggerUtilities.prepareAttribute(userAttribute);
		passwordAttribute = TriggerUtilities.prepareAttribute(passwordAttribute);
		TriggerUtilities.validateString("Resource", resourceIdAttribute, true, false, messages);
		TriggerUtilities.validateString("Project", projectAttribute, true, false, messages);
		TriggerUtilities.validateString("User", userAttribute, false, false, messages);
		TriggerUtilities.validateString("Password", passwordAttribute, false, true, messages);
		validateRunOptions(messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	@Override
	public void internalValidate(BaseEvent event) throws ExecutionException
	{
		// Also rejects a null resource, since instanceof is false for null.
		if (!(resource instanceof GADirectorResource))
			throw new ExecutionException(MessageFormat.format(CallRemoteProjectActionMessages.getSystemString("error.resourceNotFound"),
				resourceIdAttribute));
		project = TriggerUtilities.internalValidateString(this, event, ATTR_PROJECT, projectAttribute, false);
		GADirectorResource director = (GADirectorResource) resource;
		// When the action names a user, the password and its encrypted flag come from the action
		// too; otherwise all three come from the resource. The two sources are never mixed.
		user = userAttribute != null ? TriggerUtilities.internalValidateString(this, event, ATTR_USER, userAttribute, false) : director.getUser();
		String encrypted = userAttribute != null ? passwordIsEncryptedAttribute : director.getPasswordIsEncrypted();
		password = userAttribute != null ? passwordAttribute : director.getPassword();
		// Only a plain-text password of the action is resolved against the event; an encrypted
		// one, or the resource's, is used as stored.
		if (password != null && userAttribute != null && !Boolean.parseBoolean(encrypted))
			password = TriggerUtilities.internalValidateString(this, event, ATTR_PASSWORD, password, true);
		// Decrypted only when the chosen flag parses as true (case ignored); null or any other
		// flag leaves the password as it is.
		if (password != null && Boolean.parseBoolean(encrypted))
		{
			try
			{
				password = EncryptionTool.decryptPassword(password);
			}
			catch (CryptoException e)
			{
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		// The run options are resolved last, after the resource and credentials have passed.
		internalValidateRunOptions(event);
	}

	/**
	 * @return null; the remote job runs (interactive) or is queued (batch) on the other server
	 */
	@Override
	public Object execute(BaseEvent event, int triggerId) throws ExecutionException
	{
		internalValidate(event);
		GADirectorResource director = (GADirectorResource) resource;

		RunProjectAction command = new RunProjectAction();
		command.setProjectElement(project);
		command.setModeElement(mode);
		command.setPriorityElement(priority);
		command.setJobQueueElement(jobQueueName);
		command.setJobNameElement(jobName);
		command.setDomainElement(director.getRemoteDomain());
		if (variables != null)
		{
			for (CallProjectVariable variable : variables)
			{
				RunProjectVariableCodec codec = new RunProjectVariableCodec();
				codec.setNameElement(variable.getName());
				// Values travel as text: a referenced object is sent as its String.valueOf form,
				// and null stays null.
				codec.setValueElement(variable.getValue() == null ? null : String.valueOf(variable.getValue()));
				command.addVariable(codec);
			}
		}

		// One connection type applies to the main host and every alternate.
		boolean https = ConnectionType.HTTPS.equals(ConnectionType.parse(director.getConnectionType()));
		// Tried in this order. The first empty host ends the list, so a third alternate after an
		// empty second is never tried.
		String[][] servers = { { director.getHost(), director.getPort() },
			{ director.getFirstAlternateHost(), director.getFirstAlternatePort() },
			{ director.getSecondAlternateHost(), director.getSecondAlternatePort() },
			{ director.getThirdAlternateHost(), director.getThirdAlternatePort() } };

		IOException lastError = null;
		for (String[] server : servers)
		{
			if (StringUtilities.isEmpty(server[0]))
				break;
			CommandCenterClient client = new CommandCenterClient();
			// An empty port is passed as -1; a port that is not a number throws
			// NumberFormatException rather than ExecutionException.
			client.setURL(GADirectorResource.getServerURL(https, server[0],
				StringUtilities.isEmpty(server[1]) ? -1 : Integer.parseInt(server[1].trim()), director.getBaseUrl()));
			client.setUser(user);
			client.setPassword(password);
			client.setCommand(SupportedCommand.RUN_PROJECT.getCommand());
			client.setCommandVersion(SupportedCommand.RUN_PROJECT.getVersion());
			client.setAction(command);
			if (!StringUtilities.isEmpty(director.getConnectionTimeout()))
				client.setConnectionTimeout(Integer.parseInt(director.getConnectionTimeout().trim()) * 1000);
			if (!StringUtilities.isEmpty(director.getReadTimeout()))
				client.setSoTimeout(Integer.parseInt(director.getReadTimeout().trim()) * 1000);
			try
			{
				Properties reply = client.sendAction();
				// A reply whose status is not "0" fails the action at once; this
				// ExecutionException is not caught below, so alternates are tried only after an
				// IOException.
				if (!"0".equals(reply.getProperty("status")))
					throw new ExecutionException(MessageFormat.format(CallRemoteProjectActionMessages.getSystemString("error.remoteProject"),
						project, server[0], reply.getProperty("message")));
				TriggerUtilities.writeToLog(CallRemoteProjectActionMessages.getSystemString("info.remoteProject"), Message.Severity.INFO,
					event.getId(), triggerId, project, server[0], reply.getProperty("message"));
				return null;
			}
			catch (IOException e)
			{
				lastError = e;
			}
			catch (EncodingException e)
			{
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		// Reached when no server could be reached, or when the main host is empty; then lastError
		// is null and the message gets empty text.
		throw new ExecutionException(MessageFormat.format(CallRemoteProjectActionMessages.getSystemString("error.noServer"), project,
			lastError == null ? "" : lastError.getMessage()), lastError);
	}
}

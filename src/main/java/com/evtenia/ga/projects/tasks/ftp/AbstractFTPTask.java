package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ResourceOverrideInfo;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.projects.context.ProjectContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A session with a file transfer server: connects with the task's settings (filled from its
 * resource, resourceId), runs its actions in order and disconnects. The connection attributes
 * carry the names of the resource's properties, so the compiler copies a resource's values into
 * the ones the task leaves unset.
 */
public abstract class AbstractFTPTask extends Task
{
	private static final long serialVersionUID = -2316961930616862096L;

	public static final String ATTR_RESOURCE_ID = "resourceId";
	public static final String ATTR_HOST = "host";
	public static final String ATTR_PORT = "port";
	public static final String ATTR_USER = "user";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_CONNECTION_TIMEOUT = "connectionTimeout";
	public static final String ATTR_INITIAL_REMOTE_DIRECTORY = "initialRemoteDirectory";

	/**
	 * These hold the raw attribute text, expanded only at run time. Null means the attribute is
	 * unset.
	 */
	private String resourceIdAttribute = null;
	private String hostAttribute = null;
	private String portAttribute = null;
	private String userAttribute = null;
	private String passwordAttribute = null;
	private String passwordIsEncryptedAttribute = null;
	private String connectionTimeoutAttribute = null;
	private String initialRemoteDirectoryAttribute = null;

	/**
	 * Set on each run by execute and not serialized. A copy made by serialization has both null
	 * until it runs.
	 */
	private transient String host = null;
	private transient String resourceName = null;

	public AbstractFTPTask(TaskContainer parent)
	{
		super(parent);
	}

	/**
	 * The resource type of the task's resource: "ftp", "ftps" or "ssh".
	 */
	public abstract String getResourceType();

	/**
	 * The session for this run, from the expanded settings.
	 */
	protected abstract FTPInterface createSession() throws ExecutionException, FTPInterfaceException;

	protected abstract int getDefaultPort();

	/**
	 * Whether the task needs a host (true unless the service is found by other settings).
	 */
	protected boolean isHostRequired()
	{
		return true;
	}

	public String getResourceIdAttribute()
	{
		return this.resourceIdAttribute;
	}

	public void setResourceIdAttribute(String value)
	{
		this.resourceIdAttribute = value;
	}

	public String getHostAttribute()
	{
		return this.hostAttribute;
	}

	public void setHostAttribute(String value)
	{
		this.hostAttribute = value;
	}

	public String getPortAttribute()
	{
		return this.portAttribute;
	}

	public void setPortAttribute(String value)
	{
		this.portAttribute = value;
	}

	public String getUserAttribute()
	{
		return this.userAttribute;
	}

	public void setUserAttribute(String value)
	{
		this.userAttribute = value;
	}

	public String getPasswordAttribute()
	{
		return this.passwordAttribute;
	}

	public void setPasswordAttribute(String value)
	{
		this.passwordAttribute = value;
	}

	public String getPasswordIsEncryptedAttribute()
	{
		return this.passwordIsEncryptedAttribute;
	}

	public void setPasswordIsEncryptedAttribute(String value)
	{
		this.passwordIsEncryptedAttribute = value;
	}

	public String getConnectionTimeoutAttribute()
	{
		return this.connectionTimeoutAttribute;
	}

	public void setConnectionTimeoutAttribute(String value)
	{
		this.connectionTimeoutAttribute = value;
	}

	public String getInitialRemoteDirectoryAttribute()
	{
		return this.initialRemoteDirectoryAttribute;
	}

	public void setInitialRemoteDirectoryAttribute(String value)
	{
		this.initialRemoteDirectoryAttribute = value;
	}

	/**
	 * The host of the running session.
	 */
	public String getHost()
	{
		return this.host;
	}

	/**
	 * The name of the resource of the running session, or null when the task names none.
	 */
	public String getResourceName()
	{
		return this.resourceName;
	}

	public ChangeDirectoryAction createChangeDirElement()
	{
		return new ChangeDirectoryAction(this);
	}

	public MakeDirectoryAction createCreateDirElement()
	{
		return new MakeDirectoryAction(this);
	}

	public RenameAction createRenameElement()
	{
		return new RenameAction(this);
	}

	public GetAction createGetElement()
	{
		return new GetAction(this);
	}

	public PutAction createPutElement()
	{
		return new PutAction(this);
	}

	public DeleteAction createDeleteElement()
	{
		return new DeleteAction(this);
	}

	public ListAction createListElement()
	{
		return new ListAction(this);
	}

	/**
	 * Actions in child order, skipping other children. Each call builds a new list.
	 */
	public List<FTPAction> getActions()
	{
		List<FTPAction> list = new ArrayList<FTPAction>();
		for (ProjectComponentInterface c : getChildren())
		{
			if (c instanceof FTPAction)
				list.add((FTPAction) c);
		}
		return list;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		// Errors from the superclass are collected, not thrown, so one exception reports every
		// problem at once.
		List<Message> messages = new ArrayList<Message>();
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		// Without a resource the host must be given and not empty. With a resource the host can
		// come from it.
		if (this.resourceIdAttribute == null && isHostRequired())
			ProjectUtilities.validateString(this, getTagName(), ATTR_HOST, this.hostAttribute, true, false, messages);
		ProjectUtilities.validatePort(this, getTagName(), ATTR_PORT, this.portAttribute, false, messages);
		// A connection timeout below 1 is rejected.
		ProjectUtilities.validateIntTooLow(this, getTagName(), ATTR_CONNECTION_TIMEOUT, this.connectionTimeoutAttribute, false, 1,
				messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	@Override
	public void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		// Each action is validated even after earlier failures, so all messages come back
		// together.
		for (FTPAction a : getActions())
		{
			try
			{
				a.validate();
			}
			catch (ValidationException e)
			{
				messages.addAll(e.getMessages());
			}
		}
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * Fills the connection info from the task's expanded attributes.
	 */
	protected void fill(ConnectionInfo info) throws ExecutionException
	{
		info.setHost(this.host);
		// An unset port takes the subclass default, e.g. 21 for FTP or 22 for SSH.
		info.setPort(this.portAttribute == null ? getDefaultPort() : ProjectUtilities.internalValidatePort(this, getTagName(), ATTR_PORT,
				this.portAttribute));
		info.setUser(this.userAttribute == null ? null : project.expandVariables(this.userAttribute));
		// Without a password the info keeps null, and FTPImpl then logs in with an empty string.
		if (this.passwordAttribute != null)
			info.setPassword(ProjectUtilities.internalValidatePassword(this, getTagName(), ATTR_PASSWORD, this.passwordAttribute,
					isTrue(this.passwordIsEncryptedAttribute), true));
		// Without the attribute the timeout stays at the ConnectionInfo default of 60 seconds.
		if (this.connectionTimeoutAttribute != null)
			info.setConnectionTimeout(ProjectUtilities.internalValidateIntTooLow(this, getTagName(), ATTR_CONNECTION_TIMEOUT,
					this.connectionTimeoutAttribute, 1));
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		// The resource name stays null when no resourceId is given; the audit records pass it on
		// as is.
		if (this.resourceIdAttribute != null)
			this.resourceName = ProjectUtilities.loadResource(this, ATTR_RESOURCE_ID, ATTR_RESOURCE_ID, this.resourceIdAttribute,
					getResourceType());
		// The host is null only when it is unset and not required. Otherwise it is expanded and
		// must not be empty.
		this.host = this.hostAttribute == null && !isHostRequired() ? null : ProjectUtilities.internalValidateString(this, getTagName(),
				ATTR_HOST, this.hostAttribute, false);
		// Licensing is checked before any session is created, so a refused run opens no
		// connection.
		ProjectContext.getInstance().getProjectUtilities().validateTaskForLicenseQuantity(this, getResourceType(), resourceName,
				new ResourceOverrideInfo(this.host, this.portAttribute == null ? null : project.expandVariables(this.portAttribute),
						this.userAttribute == null ? null : project.expandVariables(this.userAttribute)));
		FTPInterface ftp = null;
		try
		{
			// ftp is assigned before connecting, so finally still closes a session whose login
			// failed.
			ftp = createSession();
			if (this.logLevel.compareTo(LogLevel.VERBOSE) >= 0)
				fireInfo(this, FTPTaskMessages.format("info.connecting", this.host));
			ftp.connectAndLogin();
			if (this.initialRemoteDirectoryAttribute != null)
				ftp.setWorkingDirectory(new RemoteFile(ProjectUtilities.internalValidateString(this, getTagName(),
						ATTR_INITIAL_REMOTE_DIRECTORY, this.initialRemoteDirectoryAttribute, false), true));
			for (FTPAction action : getActions())
			{
				// Hold and cancel are checked between actions. Leaving here still goes through
				// finally and closes the session.
				checkForHoldAndCancel();
				action.execute(ftp);
			}
		}
		catch (FTPInterfaceException e)
		{
			// Only session errors are converted here. ExecutionExceptions from actions pass
			// through unchanged.
			throw ProjectUtilities.getExecutionException(this, e);
		}
		finally
		{
			if (ftp != null)
			{
				// Logout comes before disconnect so the server sees the session end.
				ftp.logout();
				ftp.disconnect();
			}
		}
		// The finished message and event are reached only when no exception was thrown.
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		fireExecutionFinished(new ExecutionEvent(this));
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}
}

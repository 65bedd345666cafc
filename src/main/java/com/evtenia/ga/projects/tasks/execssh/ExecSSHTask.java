package com.evtenia.ga.projects.tasks.execssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ResourceOverrideInfo;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.projects.context.ProjectContext;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command on an SSH server and keeps what it printed and its exit status in variables. The
 * connection comes from an SSH resource (resourceId) or the task's own attributes: host, port,
 * user, password or private key, and the host key fingerprint the server must show. A non-zero
 * exit status fails the task unless failOnError is false.
 */
public class ExecSSHTask extends Task
{
	private static final long serialVersionUID = -6440931845121734283L;

	public static final String TAG_NAME = "execSSH";
	public static final String FRIENDLY_NAME = "Execute SSH Command";
	public static final String RESOURCE_TYPE = "ssh";
	public static final String ATTR_RESOURCE_ID = "resourceId";
	public static final String ATTR_HOST = "host";
	public static final String ATTR_PORT = "port";
	public static final String ATTR_USER = "user";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_PRIVATE_KEY_FILE = "privateKeyFile";
	public static final String ATTR_PRIVATE_KEY_PASSWORD = "privateKeyPassword";
	public static final String ATTR_CONNECTION_TIMEOUT = "connectionTimeout";
	public static final String ATTR_COMMAND = "command";
	public static final String ATTR_TIMEOUT = "timeout";
	public static final String ATTR_OUTPUT_VARIABLE = "outputVariable";
	public static final String ATTR_ERROR_VARIABLE = "errorVariable";
	public static final String ATTR_EXIT_STATUS_VARIABLE = "exitStatusVariable";
	public static final String ATTR_FAIL_ON_ERROR = "failOnError";

	private String resourceIdAttribute = null;
	private String hostAttribute = null;
	private String portAttribute = null;
	private String userAttribute = null;
	private String passwordAttribute = null;
	private String passwordIsEncryptedAttribute = null;
	private String privateKeyFileAttribute = null;
	private String privateKeyPasswordAttribute = null;
	private String privateKeyPasswordIsEncryptedAttribute = null;
	private String hostKeyFingerprintAttribute = null;
	private String connectionTimeoutAttribute = null;
	private String commandAttribute = null;
	private String timeoutAttribute = null;
	private String encodingAttribute = null;
	private String outputVariableAttribute = null;
	private String errorVariableAttribute = null;
	private String exitStatusVariableAttribute = null;
	private String failOnErrorAttribute = null;

	public ExecSSHTask(TaskContainer parent)
	{
		super(parent);
		this.label = getFriendlyName();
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
	public ProductFeature getProductFeature()
	{
		return ProductFeature.SECURE_FTP_TASK;
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}

	public String getResourceIdAttribute()
	{
		return resourceIdAttribute;
	}

	public void setResourceIdAttribute(String value)
	{
		this.resourceIdAttribute = value;
	}

	public String getHostAttribute()
	{
		return hostAttribute;
	}

	public void setHostAttribute(String value)
	{
		this.hostAttribute = value;
	}

	public String getPortAttribute()
	{
		return portAttribute;
	}

	public void setPortAttribute(String value)
	{
		this.portAttribute = value;
	}

	public String getUserAttribute()
	{
		return userAttribute;
	}

	public void setUserAttribute(String value)
	{
		this.userAttribute = value;
	}

	public String getPasswordAttribute()
	{
		return passwordAttribute;
	}

	public void setPasswordAttribute(String value)
	{
		this.passwordAttribute = value;
	}

	public String getPasswordIsEncryptedAttribute()
	{
		return passwordIsEncryptedAttribute;
	}

	public void setPasswordIsEncryptedAttribute(String value)
	{
		this.passwordIsEncryptedAttribute = value;
	}

	public String getPrivateKeyFileAttribute()
	{
		return privateKeyFileAttribute;
	}

	public void setPrivateKeyFileAttribute(String value)
	{
		this.privateKeyFileAttribute = value;
	}

	public String getPrivateKeyPasswordAttribute()
	{
		return privateKeyPasswordAttribute;
	}

	public void setPrivateKeyPasswordAttribute(String value)
	{
		this.privateKeyPasswordAttribute = value;
	}

	public String getPrivateKeyPasswordIsEncryptedAttribute()
	{
		return privateKeyPasswordIsEncryptedAttribute;
	}

	public void setPrivateKeyPasswordIsEncryptedAttribute(String value)
	{
		this.privateKeyPasswordIsEncryptedAttribute = value;
	}

	public String getHostKeyFingerprintAttribute()
	{
		return hostKeyFingerprintAttribute;
	}

	public void setHostKeyFingerprintAttribute(String value)
	{
		this.hostKeyFingerprintAttribute = value;
	}

	public String getConnectionTimeoutAttribute()
	{
		return connectionTimeoutAttribute;
	}

	public void setConnectionTimeoutAttribute(String value)
	{
		this.connectionTimeoutAttribute = value;
	}

	public String getCommandAttribute()
	{
		return commandAttribute;
	}

	public void setCommandAttribute(String value)
	{
		this.commandAttribute = value;
	}

	public String getTimeoutAttribute()
	{
		return timeoutAttribute;
	}

	public void setTimeoutAttribute(String value)
	{
		this.timeoutAttribute = value;
	}

	public String getEncodingAttribute()
	{
		return encodingAttribute;
	}

	public void setEncodingAttribute(String value)
	{
		this.encodingAttribute = value;
	}

	public String getOutputVariableAttribute()
	{
		return outputVariableAttribute;
	}

	public void setOutputVariableAttribute(String value)
	{
		this.outputVariableAttribute = value;
	}

	public String getErrorVariableAttribute()
	{
		return errorVariableAttribute;
	}

	public void setErrorVariableAttribute(String value)
	{
		this.errorVariableAttribute = value;
	}

	public String getExitStatusVariableAttribute()
	{
		return exitStatusVariableAttribute;
	}

	public void setExitStatusVariableAttribute(String value)
	{
		this.exitStatusVariableAttribute = value;
	}

	public String getFailOnErrorAttribute()
	{
		return failOnErrorAttribute;
	}

	public void setFailOnErrorAttribute(String value)
	{
		this.failOnErrorAttribute = value;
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
		if (resourceIdAttribute == null)
		{
			ProjectUtilities.validateString(this, TAG_NAME, ATTR_HOST, hostAttribute, true, false, messages);
		}
		ProjectUtilities.validatePort(this, TAG_NAME, ATTR_PORT, portAttribute, false, messages);
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_CONNECTION_TIMEOUT, connectionTimeoutAttribute, false, 1, messages);
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_COMMAND, commandAttribute, true, false, messages);
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_TIMEOUT, timeoutAttribute, false, 0, messages);
		ProjectUtilities.validateBoolean(this, TAG_NAME, ATTR_FAIL_ON_ERROR, failOnErrorAttribute, false, messages);
		ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_OUTPUT_VARIABLE, outputVariableAttribute, false, messages);
		ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_ERROR_VARIABLE, errorVariableAttribute, false, messages);
		ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_EXIT_STATUS_VARIABLE, exitStatusVariableAttribute, false, messages);
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
		{
			return;
		}
		fireExecutionStarted(new ExecutionEvent(this));
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
		{
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		}
		String resourceName = null;
		if (resourceIdAttribute != null)
		{
			resourceName = ProjectUtilities.loadResource(this, ATTR_RESOURCE_ID, ATTR_RESOURCE_ID, resourceIdAttribute, RESOURCE_TYPE);
		}
		String host = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_HOST, hostAttribute, false);
		int port = portAttribute == null ? 22 : ProjectUtilities.internalValidatePort(this, TAG_NAME, ATTR_PORT, portAttribute);
		String user = userAttribute == null ? null : project.expandVariables(userAttribute);
		ProjectContext.getInstance().getProjectUtilities().validateTaskForLicenseQuantity(this, RESOURCE_TYPE, resourceName,
			new ResourceOverrideInfo(host, Integer.toString(port), user));
		String password = passwordAttribute == null ? null : ProjectUtilities.internalValidatePassword(this, TAG_NAME, ATTR_PASSWORD,
			passwordAttribute, isTrue(passwordIsEncryptedAttribute), true);
		int connectionTimeout = connectionTimeoutAttribute == null ? 60 : ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME,
			ATTR_CONNECTION_TIMEOUT, connectionTimeoutAttribute, 1);
		int timeout = timeoutAttribute == null ? 0 : ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME, ATTR_TIMEOUT, timeoutAttribute,
			0);
		String command = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_COMMAND, commandAttribute, false);
		Charset charset = encodingAttribute == null ? StandardCharsets.UTF_8 : Charset.forName(project.expandVariables(encodingAttribute));
		boolean failOnError = failOnErrorAttribute == null || ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_FAIL_ON_ERROR,
			failOnErrorAttribute);

		Session session = null;
		ChannelExec channel = null;
		try
		{
			JSch jsch = new JSch();
			if (privateKeyFileAttribute != null)
			{
				String keyPassword = privateKeyPasswordAttribute == null ? null : ProjectUtilities.internalValidatePassword(this, TAG_NAME,
					ATTR_PRIVATE_KEY_PASSWORD, privateKeyPasswordAttribute, isTrue(privateKeyPasswordIsEncryptedAttribute), true);
				jsch.addIdentity(ProjectUtilities.internalValidateJavaFile(this, TAG_NAME, ATTR_PRIVATE_KEY_FILE, privateKeyFileAttribute)
					.getAbsolutePath(), keyPassword);
			}
			session = jsch.getSession(user, host, port);
			if (!StringUtilities.isEmpty(password))
			{
				session.setPassword(password);
			}
			String expectedFingerprint = hostKeyFingerprintAttribute == null ? "" : project.expandVariables(hostKeyFingerprintAttribute).trim();
			if (expectedFingerprint.isEmpty())
			{
				session.setConfig("StrictHostKeyChecking", "no");
			}
			else
			{
				session.setHostKeyRepository(fingerprintRepository(jsch, expectedFingerprint));
				session.setConfig("StrictHostKeyChecking", "yes");
			}
			if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			{
				fireInfo(this, MessageFormat.format("Connecting to {0}:{1}", host, Integer.toString(port)));
			}
			session.connect(connectionTimeout * 1000);
			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command.getBytes(charset));
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setErrStream(err);
			InputStream out = channel.getInputStream();
			if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			{
				fireInfo(this, "Running command: " + command);
			}
			channel.connect(connectionTimeout * 1000);
			String output = readAll(out, channel, timeout);
			int exitStatus = channel.getExitStatus();
			String error = new String(err.toByteArray(), charset);
			output = new String(output.getBytes(StandardCharsets.ISO_8859_1), charset);

			if (outputVariableAttribute != null)
			{
				project.createOrReplaceVariable(project.expandVariables(outputVariableAttribute), output);
			}
			if (errorVariableAttribute != null)
			{
				project.createOrReplaceVariable(project.expandVariables(errorVariableAttribute), error);
			}
			if (exitStatusVariableAttribute != null)
			{
				project.createOrReplaceVariable(project.expandVariables(exitStatusVariableAttribute), Integer.toString(exitStatus));
			}
			if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			{
				fireInfo(this, "Exit status: " + exitStatus);
			}
			if (exitStatus != 0 && failOnError)
			{
				String detail = error.trim().isEmpty() ? output.trim() : error.trim();
				throw new ExecutionException(MessageFormat.format("The command ended with exit status {0}{1}", Integer.toString(exitStatus),
					detail.isEmpty() ? "" : ": " + detail));
			}
		}
		catch (JSchException | IOException e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
		finally
		{
			if (channel != null)
			{
				channel.disconnect();
			}
			if (session != null)
			{
				session.disconnect();
			}
		}
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
		{
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		}
		fireExecutionFinished(new ExecutionEvent(this));
	}

	/**
	 * Returns a host key repository that accepts only a host key with the given fingerprint.
	 */
	public static HostKeyRepository fingerprintRepository(final JSch jsch, final String expected)
	{
		return new HostKeyRepository()
		{
			public int check(String host, byte[] key)
			{
				try
				{
					return expected.equalsIgnoreCase(new HostKey(host, key).getFingerPrint(jsch)) ? OK : CHANGED;
				}
				catch (JSchException e)
				{
					return CHANGED;
				}
			}

			public void add(HostKey hostkey, UserInfo ui)
			{
			}

			public void remove(String host, String type)
			{
			}

			public void remove(String host, String type, byte[] key)
			{
			}

			public String getKnownHostsRepositoryID()
			{
				return null;
			}

			public HostKey[] getHostKey()
			{
				return new HostKey[0];
			}

			public HostKey[] getHostKey(String host, String type)
			{
				return new HostKey[0];
			}
		};
	}

	/**
	 * Reads the command's standard output until the command ends; with a timeout (seconds, 0 for
	 * none) a command still running then is stopped with an error. The text is returned as
	 * ISO-8859-1 so the caller can decode the bytes with the right encoding.
	 */
	private String readAll(InputStream in, ChannelExec channel, int timeout) throws IOException, ExecutionException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		long deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : Long.MAX_VALUE;
		while (true)
		{
			while (in.available() > 0)
			{
				int n = in.read(buffer);
				if (n < 0)
				{
					break;
				}
				out.write(buffer, 0, n);
			}
			if (channel.isClosed())
			{
				if (in.available() > 0)
				{
					continue;
				}
				break;
			}
			checkForHoldAndCancel();
			if (System.currentTimeMillis() > deadline)
			{
				channel.disconnect();
				throw new ExecutionException("The command did not end within " + timeout + " seconds");
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new ExecutionException("Interrupted while waiting for the command", e);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}

package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.resources.GHTTPSResource;
import com.evtenia.ga.projects.tasks.ftp.AbstractFTPTask;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfers files with an HTTPS file server of the product (its web client interface): download,
 * upload, list, change, create, rename and delete, in the order of the actions. The connection
 * comes from a GHTTPS resource (resourceId) or the task's own attributes.
 */
public class GHTTPSTask extends AbstractFTPTask
{
	/**
	 * none
	 */
	private static final long serialVersionUID = 4961271566402530893L;

	public static final String TAG_NAME = "ghttps";
	public static final String FRIENDLY_NAME = "HTTPS File Transfer";
	public static final String ATTR_READ_TIMEOUT = "readTimeout";
	public static final String ATTR_PROXY_HOST = "proxyHost";
	public static final String ATTR_PROXY_PORT = "proxyPort";
	public static final String ATTR_PROXY_PASSWORD = "proxyPassword";

	private String baseUrlAttribute = null;
	private String readTimeoutAttribute = null;
	private String proxyHostAttribute = null;
	private String proxyPortAttribute = null;
	private String proxyUserAttribute = null;
	private String proxyPasswordAttribute = null;
	private String proxyPasswordIsEncryptedAttribute = null;

	public GHTTPSTask(TaskContainer parent)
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

	public String getResourceType()
	{
		return GHTTPSResource.TYPE;
	}

	protected int getDefaultPort()
	{
		// The standard HTTPS port, 443.
		return 443;
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.HTTP_TASK;
	}

	public String getBaseUrlAttribute()
	{
		return baseUrlAttribute;
	}

	public void setBaseUrlAttribute(String value)
	{
		this.baseUrlAttribute = value;
	}

	public String getReadTimeoutAttribute()
	{
		return readTimeoutAttribute;
	}

	public void setReadTimeoutAttribute(String value)
	{
		this.readTimeoutAttribute = value;
	}

	public String getProxyHostAttribute()
	{
		return proxyHostAttribute;
	}

	public void setProxyHostAttribute(String value)
	{
		this.proxyHostAttribute = value;
	}

	public String getProxyPortAttribute()
	{
		return proxyPortAttribute;
	}

	public void setProxyPortAttribute(String value)
	{
		this.proxyPortAttribute = value;
	}

	public String getProxyUserAttribute()
	{
		return proxyUserAttribute;
	}

	public void setProxyUserAttribute(String value)
	{
		this.proxyUserAttribute = value;
	}

	public String getProxyPasswordAttribute()
	{
		return proxyPasswordAttribute;
	}

	public void setProxyPasswordAttribute(String value)
	{
		this.proxyPasswordAttribute = value;
	}

	public String getProxyPasswordIsEncryptedAttribute()
	{
		return proxyPasswordIsEncryptedAttribute;
	}

	public void setProxyPasswordIsEncryptedAttribute(String value)
	{
		this.proxyPasswordIsEncryptedAttribute = value;
	}

	public DownloadAction createDownloadElement()
	{
		return new DownloadAction(this);
	}

	public UploadAction createUploadElement()
	{
		return new UploadAction(this);
	}

	@Override
	public com.evtenia.ga.projects.tasks.ftp.ChangeDirectoryAction createChangeDirElement()
	{
		return new ChangeDirectoryAction(this);
	}

	@Override
	public com.evtenia.ga.projects.tasks.ftp.MakeDirectoryAction createCreateDirElement()
	{
		return new MakeDirectoryAction(this);
	}

	@Override
	public com.evtenia.ga.projects.tasks.ftp.RenameAction createRenameElement()
	{
		return new RenameAction(this);
	}

	@Override
	public com.evtenia.ga.projects.tasks.ftp.DeleteAction createDeleteElement()
	{
		return new DeleteAction(this);
	}

	/**
	 * Collects the base class messages and this class's own into one exception, so a definition
	 * with several bad attributes reports them all at once. Both attributes checked here are
	 * optional, and the read timeout may not be below 0.
	 */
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
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_READ_TIMEOUT, readTimeoutAttribute, false, 0, messages);
		ProjectUtilities.validatePort(this, TAG_NAME, ATTR_PROXY_PORT, proxyPortAttribute, false, messages);
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}

	/**
	 * Builds the session settings from the attributes at run time. Variables in the base URL and
	 * the proxy user are expanded here, not during validation.
	 */
	protected FTPInterface createSession() throws ExecutionException
	{
		GHTTPSConnectionInfo info = new GHTTPSConnectionInfo();
		fill(info);
		if (baseUrlAttribute != null)
		{
			info.setContextUrl(project.expandVariables(baseUrlAttribute));
		}
		// Without the attribute, the connection settings keep their own read timeout.
		if (readTimeoutAttribute != null)
		{
			info.setReadTimeout(ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME, ATTR_READ_TIMEOUT, readTimeoutAttribute, 0));
		}
		// Proxy settings apply only when a proxy host is given. A proxy port, user or password
		// without a host is ignored.
		if (proxyHostAttribute != null)
		{
			info.setProxyHost(ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_PROXY_HOST, proxyHostAttribute, false));
			// Without a proxy port, the proxy is reached on 8080.
			info.setProxyPort(proxyPortAttribute == null ? 8080 : ProjectUtilities.internalValidatePort(this, TAG_NAME, ATTR_PROXY_PORT,
				proxyPortAttribute));
			if (proxyUserAttribute != null)
			{
				info.setProxyUser(project.expandVariables(proxyUserAttribute));
			}
			if (proxyPasswordAttribute != null)
			{
				// The password is read as encrypted only when proxyPasswordIsEncrypted is true.
				info.setProxyPassword(ProjectUtilities.internalValidatePassword(this, TAG_NAME, ATTR_PROXY_PASSWORD, proxyPasswordAttribute,
					isTrue(proxyPasswordIsEncryptedAttribute), true));
			}
		}
		return new GHTTPSImpl(info);
	}
}

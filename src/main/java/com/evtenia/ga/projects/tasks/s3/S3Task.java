package com.evtenia.ga.projects.tasks.s3;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.resources.AmazonS3Resource;
import com.evtenia.ga.projects.tasks.ftp.AbstractFTPTask;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfers files with an Amazon S3 bucket (or storage compatible with S3): get, put, list,
 * create, rename and delete, in the order of the actions. The connection comes from an S3 resource
 * (resourceId) or the task's own attributes; no host is needed.
 */
public class S3Task extends AbstractFTPTask
{
	private static final long serialVersionUID = 7045221938473051522L;

	public static final String TAG_NAME = "amazonS3";
	public static final String FRIENDLY_NAME = "Amazon S3";
	public static final String ATTR_ACCESS_KEY = "accessKey";
	public static final String ATTR_SECRET_KEY = "secretKey";
	public static final String ATTR_BUCKET = "bucket";

	private String accessKeyAttribute = null;
	private String secretKeyAttribute = null;
	private String secretKeyIsEncryptedAttribute = null;
	private String bucketAttribute = null;
	private String regionAttribute = null;
	private String endpointAttribute = null;

	public S3Task(TaskContainer parent)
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
		return AmazonS3Resource.TYPE;
	}

	protected int getDefaultPort()
	{
		// The HTTPS port.
		return 443;
	}

	@Override
	protected boolean isHostRequired()
	{
		// S3 has no host; the bucket takes its place (see createSession).
		return false;
	}

	public String getAccessKeyAttribute()
	{
		return accessKeyAttribute;
	}

	public void setAccessKeyAttribute(String value)
	{
		this.accessKeyAttribute = value;
	}

	public String getSecretKeyAttribute()
	{
		return secretKeyAttribute;
	}

	public void setSecretKeyAttribute(String value)
	{
		this.secretKeyAttribute = value;
	}

	public String getSecretKeyIsEncryptedAttribute()
	{
		return secretKeyIsEncryptedAttribute;
	}

	public void setSecretKeyIsEncryptedAttribute(String value)
	{
		this.secretKeyIsEncryptedAttribute = value;
	}

	public String getBucketAttribute()
	{
		return bucketAttribute;
	}

	public void setBucketAttribute(String value)
	{
		this.bucketAttribute = value;
	}

	public String getRegionAttribute()
	{
		return regionAttribute;
	}

	public void setRegionAttribute(String value)
	{
		this.regionAttribute = value;
	}

	public String getEndpointAttribute()
	{
		return endpointAttribute;
	}

	public void setEndpointAttribute(String value)
	{
		this.endpointAttribute = value;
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
		// Keys and bucket are required only without a resource. With a resourceId they are
		// expected to come from the resource.
		if (getResourceIdAttribute() == null)
		{
			ProjectUtilities.validateString(this, TAG_NAME, ATTR_ACCESS_KEY, accessKeyAttribute, true, false, messages);
			ProjectUtilities.validateString(this, TAG_NAME, ATTR_SECRET_KEY, secretKeyAttribute, true, false, messages);
			ProjectUtilities.validateString(this, TAG_NAME, ATTR_BUCKET, bucketAttribute, true, false, messages);
		}
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}

	protected FTPInterface createSession() throws ExecutionException
	{
		S3ConnectionInfo info = new S3ConnectionInfo();
		// The common settings are filled first, and the S3 fields are set on top.
		fill(info);
		info.setAccessKey(ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_ACCESS_KEY, accessKeyAttribute, false));
		info.setSecretKey(ProjectUtilities.internalValidatePassword(this, TAG_NAME, ATTR_SECRET_KEY, secretKeyAttribute,
			isTrue(secretKeyIsEncryptedAttribute), false));
		info.setBucket(ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_BUCKET, bucketAttribute, false));
		// Left null when absent, so no empty region or endpoint reaches the client.
		if (regionAttribute != null)
		{
			info.setRegion(project.expandVariables(regionAttribute));
		}
		if (endpointAttribute != null)
		{
			info.setEndpoint(project.expandVariables(endpointAttribute));
		}
		// The host field carries the bucket name, since S3 has no host of its own.
		info.setHost(info.getBucket());
		return new S3Impl(info);
	}
}

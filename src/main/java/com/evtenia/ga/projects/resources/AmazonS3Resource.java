package com.evtenia.ga.projects.resources;

/**
 * An Amazon S3 bucket.
 */
public class AmazonS3Resource extends Resource
{
	private static final long serialVersionUID = 777538411614787938L;

	/**
	 * Returned by getResourceType to identify this kind of resource.
	 */
	public static final String TYPE = "s3";

	private String accessKey = null;
	private String secretKey = null;
	/**
	 * This flag and the next apply to secretKey only. The access key has no flags and is stored as
	 * given.
	 */
	private String secretKeyIsEncrypted = null;
	private String secretKeyIsRecoverable = null;
	private String bucket = null;
	private String region = null;
	/**
	 * Kept as text and not checked here; it may be empty.
	 */
	private String endpoint = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getAccessKey()
	{
		return this.accessKey;
	}

	public void setAccessKey(String accessKey)
	{
		this.accessKey = accessKey;
	}

	public String getSecretKey()
	{
		return this.secretKey;
	}

	public void setSecretKey(String secretKey)
	{
		this.secretKey = secretKey;
	}

	public String getSecretKeyIsEncrypted()
	{
		return this.secretKeyIsEncrypted;
	}

	public void setSecretKeyIsEncrypted(String secretKeyIsEncrypted)
	{
		this.secretKeyIsEncrypted = secretKeyIsEncrypted;
	}

	public String getSecretKeyIsRecoverable()
	{
		return this.secretKeyIsRecoverable;
	}

	public void setSecretKeyIsRecoverable(String secretKeyIsRecoverable)
	{
		this.secretKeyIsRecoverable = secretKeyIsRecoverable;
	}

	public String getBucket()
	{
		return this.bucket;
	}

	public void setBucket(String bucket)
	{
		this.bucket = bucket;
	}

	public String getRegion()
	{
		return this.region;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}

	public String getEndpoint()
	{
		return this.endpoint;
	}

	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}
}

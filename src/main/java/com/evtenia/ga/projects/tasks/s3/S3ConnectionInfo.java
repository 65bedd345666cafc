package com.evtenia.ga.projects.tasks.s3;

import com.evtenia.ga.projects.tasks.ftp.ConnectionInfo;

/**
 * The settings of a session with an S3 bucket: the access key pair, the bucket and the region or a
 * service endpoint (for storage compatible with S3).
 */
public class S3ConnectionInfo extends ConnectionInfo
{
	private static final long serialVersionUID = 5604420181958296018L;

	private String accessKey = null;
	private String secretKey = null;
	private String bucket = null;
	/**
	 * Region and endpoint stay null unless set; S3Task sets them only when their attributes are
	 * given.
	 */
	private String region = null;
	private String endpoint = null;

	public String getAccessKey()
	{
		return accessKey;
	}

	public void setAccessKey(String accessKey)
	{
		this.accessKey = accessKey;
	}

	/**
	 * The secret key in clear text.
	 */
	public String getSecretKey()
	{
		return secretKey;
	}

	public void setSecretKey(String secretKey)
	{
		this.secretKey = secretKey;
	}

	public String getBucket()
	{
		return bucket;
	}

	public void setBucket(String bucket)
	{
		this.bucket = bucket;
	}

	public String getRegion()
	{
		return region;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}

	public String getEndpoint()
	{
		return endpoint;
	}

	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}
}

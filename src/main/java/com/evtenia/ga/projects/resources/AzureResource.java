package com.evtenia.ga.projects.resources;

/**
 * An Azure blob storage container.
 */
public class AzureResource extends Resource
{
	private static final long serialVersionUID = 645678082170927866L;

	/**
	 * Returned by getResourceType to identify this kind of resource.
	 */
	public static final String TYPE = "azureblob";

	private String accountName = null;
	private String accountKey = null;
	/**
	 * This flag and the next apply to accountKey only. The account name has none.
	 */
	private String accountKeyIsEncrypted = null;
	private String accountKeyIsRecoverable = null;
	private String container = null;
	/**
	 * Kept as text and not checked here; it may be empty.
	 */
	private String endpointSuffix = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getAccountName()
	{
		return this.accountName;
	}

	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}

	public String getAccountKey()
	{
		return this.accountKey;
	}

	public void setAccountKey(String accountKey)
	{
		this.accountKey = accountKey;
	}

	public String getAccountKeyIsEncrypted()
	{
		return this.accountKeyIsEncrypted;
	}

	public void setAccountKeyIsEncrypted(String accountKeyIsEncrypted)
	{
		this.accountKeyIsEncrypted = accountKeyIsEncrypted;
	}

	public String getAccountKeyIsRecoverable()
	{
		return this.accountKeyIsRecoverable;
	}

	public void setAccountKeyIsRecoverable(String accountKeyIsRecoverable)
	{
		this.accountKeyIsRecoverable = accountKeyIsRecoverable;
	}

	public String getContainer()
	{
		return this.container;
	}

	public void setContainer(String container)
	{
		this.container = container;
	}

	public String getEndpointSuffix()
	{
		return this.endpointSuffix;
	}

	public void setEndpointSuffix(String endpointSuffix)
	{
		this.endpointSuffix = endpointSuffix;
	}
}

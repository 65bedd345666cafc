package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;

import java.net.URISyntaxException;
import java.security.InvalidKeyException;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import jcifs.smb.linomaext.SmbRetryAdapter;

/**
 * Builds the client objects of the storage libraries from resources, with their secrets
 * decrypted.
 */
public class ResourceClientUtilities
{
	private ResourceClientUtilities()
	{
	}

	/**
	 * With no user the client is anonymous. The password is still decrypted first, so a decryption
	 * failure throws CryptoException even in the anonymous case.
	 */
	public static Sardine getWebDAVClient(WebDAVResource resource) throws CryptoException
	{
		String password = Resource.decrypt(resource.getPassword(), resource.getPasswordIsEncrypted());
		if (StringUtilities.isEmpty(resource.getUser()))
			return SardineFactory.begin();
		Sardine sardine = SardineFactory.begin(resource.getUser(), password);
		// Credentials go with the first request to this host instead of waiting for a challenge.
		// getHost() is null when the URL is unset or not valid.
		sardine.enablePreemptiveAuthentication(resource.getHost());
		return sardine;
	}

	public static AmazonS3Client getS3Client(AmazonS3Resource resource) throws CryptoException
	{
		String secret = Resource.decrypt(resource.getSecretKey(), resource.getSecretKeyIsEncrypted());
		@SuppressWarnings("deprecation")
		AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(resource.getAccessKey(), secret));
		// An endpoint takes precedence over a region. With neither set, the client keeps the
		// library's default. Regions.fromName throws IllegalArgumentException for a name it does
		// not know.
		if (!StringUtilities.isEmpty(resource.getEndpoint()))
			client.setEndpoint(resource.getEndpoint());
		else if (!StringUtilities.isEmpty(resource.getRegion()))
			client.setRegion(com.amazonaws.regions.Region.getRegion(com.amazonaws.regions.Regions.fromName(resource.getRegion())));
		return client;
	}

	public static CloudBlobContainer getAzureContainer(AzureResource resource) throws CryptoException, InvalidKeyException,
			URISyntaxException, StorageException
	{
		String key = Resource.decrypt(resource.getAccountKey(), resource.getAccountKeyIsEncrypted());
		// The connection string always asks for HTTPS, for example
		// "DefaultEndpointsProtocol=https;AccountName=acct;AccountKey=<key>". EndpointSuffix is
		// appended only when set.
		StringBuilder cs = new StringBuilder("DefaultEndpointsProtocol=https;AccountName=").append(resource.getAccountName())
				.append(";AccountKey=").append(key);
		if (!StringUtilities.isEmpty(resource.getEndpointSuffix()))
			cs.append(";EndpointSuffix=").append(resource.getEndpointSuffix());
		CloudStorageAccount account = CloudStorageAccount.parse(cs.toString());
		return account.createCloudBlobClient().getContainerReference(resource.getContainer());
	}

	/**
	 * The retry settings handed to SMB network files along with their share.
	 */
	public static SmbRetryAdapter getSmbRetryAdapter(SMBResource resource)
	{
		return new SmbRetryAdapter();
	}
}

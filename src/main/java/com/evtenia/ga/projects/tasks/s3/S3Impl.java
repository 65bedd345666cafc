package com.evtenia.ga.projects.tasks.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.ga.projects.resources.AmazonS3Resource;
import com.evtenia.ga.projects.resources.ResourceClientUtilities;
import com.evtenia.ga.projects.tasks.ftp.ConnectionInfo;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A session with an S3 bucket, offered as a file transfer session so the file transfer actions
 * work with it. Object keys are paths without the leading "/"; folders are key prefixes ending in
 * "/" (a folder created here is an empty object with such a key). The working directory is kept
 * here.
 */
public class S3Impl implements FTPInterface
{
	/**
	 * Holds the secret key in clear text, which is why connectAndLogin marks it as not encrypted.
	 */
	private final S3ConnectionInfo info;
	private AmazonS3Client client = null;
	private String workingDirectory = "/";

	public S3Impl(S3ConnectionInfo info)
	{
		this.info = info;
	}

	public String getType()
	{
		return "S3";
	}

	public ConnectionInfo getConnectionInfo()
	{
		return info;
	}

	public void connectAndLogin() throws FTPInterfaceException
	{
		AmazonS3Resource resource = new AmazonS3Resource();
		resource.setAccessKey(info.getAccessKey());
		resource.setSecretKey(info.getSecretKey());
		// The key from S3ConnectionInfo is already clear text, so it must not be decrypted again.
		resource.setSecretKeyIsEncrypted("false");
		resource.setRegion(info.getRegion());
		resource.setEndpoint(info.getEndpoint());
		resource.setBucket(info.getBucket());
		try
		{
			client = ResourceClientUtilities.getS3Client(resource);
			// A wrong bucket name fails here at login rather than at the first transfer.
			if (!client.doesBucketExistV2(info.getBucket()))
			{
				throw new FTPInterfaceException("The bucket " + info.getBucket() + " does not exist");
			}
		}
		catch (CryptoException | AmazonClientException e)
		{
			// The client is cleared on any failure so isConnected reports false and later calls
			// throw "Not connected".
			client = null;
			throw new FTPInterfaceException(e.getMessage(), e);
		}
		catch (FTPInterfaceException e)
		{
			// This also catches the missing-bucket exception thrown inside the try, so the client
			// is cleared then too.
			client = null;
			throw e;
		}
		// A new session always starts at the bucket root. It is reset only after a successful
		// login.
		workingDirectory = "/";
	}

	public boolean isConnected()
	{
		return client != null;
	}

	public void logout()
	{
	}

	public void disconnect()
	{
		if (client != null)
		{
			client.shutdown();
		}
		client = null;
	}

	private AmazonS3Client client() throws FTPInterfaceException
	{
		if (client == null)
		{
			throw new FTPInterfaceException("Not connected to bucket " + info.getBucket());
		}
		return client;
	}

	/**
	 * Joins a relative path to the working directory. For example, "/a" with "b" gives "/a/b", and
	 * "/" with "b" gives "/b". A path starting with "/" is kept as it is.
	 */
	private String absolute(String path)
	{
		if (path.startsWith("/"))
		{
			return path;
		}
		return (workingDirectory.endsWith("/") ? workingDirectory : workingDirectory + "/") + path;
	}

	/**
	 * The object key of a path.
	 */
	private String key(String path)
	{
		// Strips every leading "/", because object keys have none. For example, "/a/b" becomes
		// "a/b", and "/" becomes "".
		String p = absolute(path);
		while (p.startsWith("/"))
		{
			p = p.substring(1);
		}
		return p;
	}

	/**
	 * Adds the trailing "/" of a folder prefix. For example, "a" becomes "a/". The root stays "",
	 * which matches every key in the bucket.
	 */
	private String folderKey(String path)
	{
		String k = key(path);
		return k.isEmpty() || k.endsWith("/") ? k : k + "/";
	}

	public String getWorkingDirectory()
	{
		return workingDirectory;
	}

	public void setWorkingDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		String path = absolute(directory.getPath());
		// The root is always accepted. Other folders must have at least one key under their
		// prefix.
		if (!"/".equals(path) && !folderExists(folderKey(path)))
		{
			throw new FTPInterfaceException("The folder " + path + " does not exist");
		}
		// Stored in RemoteFile's folder form so later joins and parent lookups see one format.
		workingDirectory = new RemoteFile(path, true).getPath();
	}

	/**
	 * A folder counts as existing when any key starts with the prefix, even with no folder object.
	 * One key is enough to tell, so only one is asked for.
	 */
	private boolean folderExists(String prefix) throws FTPInterfaceException
	{
		try
		{
			ObjectListing listing = client().listObjects(new ListObjectsRequest().withBucketName(info.getBucket()).withPrefix(prefix)
				.withMaxKeys(1));
			return !listing.getObjectSummaries().isEmpty() || !listing.getCommonPrefixes().isEmpty();
		}
		catch (AmazonClientException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public void setToParentDirectory()
	{
		String parent = new RemoteFile(workingDirectory, true).getParent();
		// At the root there is no parent, and the directory stays "/".
		workingDirectory = parent == null ? "/" : parent;
	}

	public List<RemoteFile> list() throws FTPInterfaceException
	{
		String prefix = folderKey(workingDirectory);
		List<RemoteFile> result = new ArrayList<RemoteFile>();
		try
		{
			ObjectListing listing = client().listObjects(new ListObjectsRequest().withBucketName(info.getBucket()).withPrefix(prefix)
				.withDelimiter("/"));
			while (true)
			{
				for (String folder : listing.getCommonPrefixes())
				{
					// Drops the trailing "/" and adds the leading one to turn the prefix into a
					// folder path.
					result.add(new RemoteFile("/" + folder.substring(0, folder.length() - 1), true));
				}
				for (S3ObjectSummary summary : listing.getObjectSummaries())
				{
					// Skips the folder's own marker object so a folder never lists itself.
					if (summary.getKey().equals(prefix))
					{
						continue;
					}
					result.add(new RemoteFile("/" + summary.getKey(), summary.getSize(), summary.getLastModified().getTime(), false));
				}
				// Listings come in pages; this keeps fetching until the last page.
				if (!listing.isTruncated())
				{
					break;
				}
				listing = client().listNextBatchOfObjects(listing);
			}
		}
		catch (AmazonClientException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
		return result;
	}

	public RemoteFile getDetails(String path) throws FTPInterfaceException
	{
		String p = absolute(path);
		// The root has no object and is answered without a request.
		if ("/".equals(p))
		{
			return new RemoteFile("/", true);
		}
		String key = key(p);
		try
		{
			// An exact object is tried first. A key ending in "/" is a folder marker and is
			// reported as a directory.
			if (client().doesObjectExist(info.getBucket(), key))
			{
				ObjectMetadata metadata = client().getObjectMetadata(info.getBucket(), key);
				// A missing modification time is reported as 0.
				return new RemoteFile("/" + key, metadata.getContentLength(), metadata.getLastModified() == null ? 0
					: metadata.getLastModified().getTime(), key.endsWith("/"));
			}
		}
		catch (AmazonClientException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
		// Without an exact object, a key under the prefix still makes it a folder. Null means
		// neither exists.
		return folderExists(folderKey(p)) ? new RemoteFile(new RemoteFile(p, true).getPath(), true) : null;
	}

	/**
	 * Transfers are always binary.
	 */
	public void setDataType(DataType type)
	{
	}

	public void upload(String path, InputStream in) throws FTPInterfaceException
	{
		try
		{
			client().putObject(info.getBucket(), key(path), in, new ObjectMetadata());
		}
		catch (AmazonClientException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	/**
	 * S3 objects cannot be appended to.
	 */
	public void append(String path, InputStream in) throws FTPInterfaceException
	{
		throw new FTPInterfaceException("Appending to an object is not supported by S3: " + absolute(path));
	}

	public void download(String path, OutputStream out) throws FTPInterfaceException
	{
		try (S3Object object = client().getObject(info.getBucket(), key(path)); InputStream in = object.getObjectContent())
		{
			// Both the object and its stream are closed here. The output stream is left open for
			// the caller.
			in.transferTo(out);
		}
		catch (AmazonClientException | IOException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public void deleteFile(RemoteFile file) throws FTPInterfaceException
	{
		try
		{
			client().deleteObject(info.getBucket(), key(file.getPath()));
		}
		catch (AmazonClientException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the folder object; the folder must be empty.
	 */
	public void deleteDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		String prefix = folderKey(directory.getPath());
		try
		{
			// Two keys are enough to decide: the folder's own marker and at most one other. Any
			// other key means the folder is not empty.
			ObjectListing listing = client().listObjects(new ListObjectsRequest().withBucketName(info.getBucket()).withPrefix(prefix)
				.withMaxKeys(2));
			for (S3ObjectSummary summary : listing.getObjectSummaries())
			{
				if (!summary.getKey().equals(prefix))
				{
					throw new FTPInterfaceException("The folder " + directory.getPath() + " is not empty");
				}
			}
			client().deleteObject(info.getBucket(), prefix);
		}
		catch (AmazonClientException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public void createDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		ObjectMetadata metadata = new ObjectMetadata();
		// An explicit zero length matches the empty stream of the marker object.
		metadata.setContentLength(0);
		try
		{
			client().putObject(info.getBucket(), folderKey(directory.getPath()), new ByteArrayInputStream(new byte[0]), metadata);
		}
		catch (AmazonClientException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	/**
	 * Folders are key prefixes, so creating the deepest one creates the path.
	 */
	public void createDirectoryStructure(RemoteFile directory) throws FTPInterfaceException
	{
		createDirectory(directory);
	}

	/**
	 * Copies the object to the new key and deletes the old one.
	 */
	public void rename(RemoteFile from, RemoteFile to) throws FTPInterfaceException
	{
		try
		{
			// The copy comes first, so a failed copy leaves the source in place. If the delete
			// fails, both keys remain.
			client().copyObject(info.getBucket(), key(from.getPath()), info.getBucket(), key(to.getPath()));
			client().deleteObject(info.getBucket(), key(from.getPath()));
		}
		catch (AmazonClientException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	/**
	 * S3 sets the modification time itself.
	 */
	public void setFileTimestamp(BaseFile localFile, RemoteFile remoteFile)
	{
	}
}

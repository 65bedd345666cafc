/*
 * Presents a remote FTP-style path as a BaseFile, holding a canonical URL, cached RemoteFile
 * metadata and an existence flag that subclasses fill through refreshProperties. Parents, children
 * and resolved paths are built through the abstract factory methods, so each subclass decides how
 * a URL or listing entry becomes a file object. Each remote operation follows one pattern: connect
 * and log in on the shared client, act, then disconnect in a finally block, with
 * FTPInterfaceException rewrapped as FileSystemException. Metadata getters read the cached
 * RemoteFile rather than calling the client, so they reflect the last refresh or listing.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.bandwidth.BandwidthThrottleInputStream;
import com.evtenia.commons.bandwidth.BandwidthThrottleOutputStream;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFTPFile implements BaseFile
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractFTPFile.class);
	
	protected static final String SEPARATOR = "/";
	
	protected static final char SEPARATOR_CHAR = '/';	
		
	/**
	 * Shared with every child built from this file; each remote call connects and disconnects it,
	 * and listRemoteFiles locks on it.
	 */
	protected FTPInterface client = null;
	
	protected AbstractFTPResource resource = null;
	
	protected String resourceUrl = null;
			
	/**
	 * Cached remote metadata, set directly by the RemoteFile constructor and otherwise expected
	 * from refreshProperties; getName, length and the remote operations dereference it, so it must
	 * be set before they run.
	 */
	protected RemoteFile file = null;
	
	/**
	 * Copied from the parent by both child constructors, so every file derived from one file
	 * shares its base directory.
	 */
	private BaseFile baseDir = null;
	
	/**
	 * isDirectory and isFile report false whenever this is false, whatever the cached RemoteFile
	 * says.
	 */
	protected boolean exists = false;
	
	/**
	 * Template cloned for each stream, so a stream's direction flag never changes this shared
	 * instance.
	 */
	protected TransferInfo transferInfo = null;
	
	/**
	 * Used by getParentFile to turn a parent URL into a file object.
	 */
	protected abstract AbstractFTPFile create(FTPInterface client, 
									 		  AbstractFTPResource resource,
								 		      String resourceUrl) throws FileSystemException;
		
	/**
	 * Used by resolve to step down one path segment.
	 */
	protected abstract AbstractFTPFile createChild(AbstractFTPFile parent, 
												   String child) throws FileSystemException;
	
	/**
	 * Used by listFiles and listDirs to wrap each listing entry.
	 */
	protected abstract AbstractFTPFile createChild(AbstractFTPFile parent, 
												   RemoteFile child) throws FileSystemException;
	
	/**
	 * getParentFile returns null when the computed parent URL equals this value.
	 */
	protected abstract String getRootParentResourceURL();		
	
	/**
	 * refresh=true calls refreshProperties(false) and refresh=false calls refreshProperties(true);
	 * the meaning of self is left to the subclass.
	 */
	public AbstractFTPFile(FTPInterface client, 
						   AbstractFTPResource resource,
						   String resourceURL,
						   boolean refresh) throws FileSystemException
	{
		this.client = client;
		this.resource = resource;
		this.resourceUrl = FileSystemUtilities.canonicalize(resourceURL);
		
		if(refresh)
			this.refreshProperties(false);
		else
			this.refreshProperties(true);
	}
	
	
	/**
	 * Appends one segment, adding a separator only when missing, so "/a/" and "/a" with "b" both
	 * become "/a/b" before canonicalizing, then refreshes from the server.
	 */
	public AbstractFTPFile(AbstractFTPFile fileSystemFile, String child) throws FileSystemException
	{
		this.resource = fileSystemFile.getResource();
		this.client = fileSystemFile.getClient();
		this.baseDir = fileSystemFile.getBaseDir();
		this.resourceUrl = fileSystemFile.getResourceUrl();
		
		if(!this.resourceUrl.endsWith(SEPARATOR))
			this.resourceUrl += SEPARATOR;
			
		this.resourceUrl += child;
		this.resourceUrl = FileSystemUtilities.canonicalize(this.resourceUrl);
		this.refreshProperties(false);		
	}
	
	/**
	 * Builds a child from a listing entry without contacting the server: the entry becomes the
	 * cached metadata and the file is marked existing.
	 */
	public AbstractFTPFile(AbstractFTPFile fileSystemFile, RemoteFile remoteFile)
	{
		this.resource = fileSystemFile.getResource();
		this.client = fileSystemFile.getClient();
		this.baseDir = fileSystemFile.getBaseDir();
		this.resourceUrl = fileSystemFile.getResourceUrl();
		
		if(!this.resourceUrl.endsWith(SEPARATOR))
			this.resourceUrl += SEPARATOR;
			
		this.resourceUrl += remoteFile.getName();
		this.resourceUrl = FileSystemUtilities.canonicalize(this.resourceUrl);
		this.file = remoteFile;
		this.exists = true;
	}

	protected abstract void refreshProperties(boolean self) throws FileSystemException;
	
	/**
	 * Example: "/a/b/c/" loses its trailing slash to "/a/b/c", the last '/' is at index 4, and the
	 * parent URL is "/a/b/"; with no '/' at all, index -1 gives an empty URL.
	 */
	@Override
	public BaseFile getParentFile() throws FileSystemException 
	{
		String url = this.resourceUrl.replace('\\', '/');
		
		if(url.endsWith(SEPARATOR))
			url = url.substring(0, url.length() - 1);
		
		int i = url.lastIndexOf('/');
		url = url.substring(0, i + 1);
		
		if(this.getRootParentResourceURL().equals(url))
			return null;
		
		return this.create(this.client, this.resource, url);
	}

	/**
	 * Walks from this file one segment at a time; empty segments from leading, trailing or doubled
	 * slashes are skipped, so "/x//y/" resolves like "x/y" and an empty path returns this.
	 */
	@Override
	public BaseFile resolve(String path) throws FileSystemException 
	{
		path = path.replace('\\', '/');
		AbstractFTPFile current = this;
		
		String entries[] = path.split(SEPARATOR);
		
		for(String entry : entries)
		{
			if(StringUtilities.isEmpty(entry))
				continue;
			
			current = this.createChild(current, entry);
		}
		
		return current;
	}

	/**
	 * Keeps only children that report exists, so entries a subclass marks as missing are dropped.
	 */
	@Override
	public BaseFile[] listFiles() throws FileSystemException 
	{
		List<RemoteFile> files = this.listRemoteFiles();
		
		ArrayList<BaseFile> list = new ArrayList<>();
		
		for(RemoteFile file : files)
		{
			AbstractFTPFile child = this.createChild(this, file);
			if(child.exists())
				list.add(child);
		}
		
		return list.toArray(new BaseFile[0]);
	}
	
	/**
	 * Same as listFiles but also requires the child to be a directory.
	 */
	@Override
	public BaseFile[] listDirs() throws FileSystemException 
	{
		List<RemoteFile> files = this.listRemoteFiles();
		
		ArrayList<BaseFile> list = new ArrayList<>();
		
		for(RemoteFile file : files)
		{
			AbstractFTPFile child = this.createChild(this, file);
			if(child.exists() && child.isDirectory())
				list.add(child);
		}
		
		return list.toArray(new BaseFile[0]);
	}
	
	protected RemoteFile getWrappedFile()
	{
		return this.file;
	}
	
	public AbstractFTPResource getResource() 
	{
		return this.resource;
	}

	public String getResourceUrl() 
	{
		return this.resourceUrl;
	}		
	
	public FTPInterface getClient() 
	{
		return this.client;
	}		
	
	@Override
	public String getAbsolutePath() 
	{
		return this.resourceUrl;
	}

	@Override
	public boolean exists() throws FileSystemException 
	{
		return this.exists;
	}

	/**
	 * Reports true without asking the server; canWrite does the same.
	 */
	@Override
	public boolean canRead() throws FileSystemException 
	{
		return true;
	}

	@Override
	public boolean canWrite() throws FileSystemException 
	{
		return true;
	}

	@Override
	public long length() throws FileSystemException 
	{
		return this.file.getSize();
	}

	/**
	 * Uploads a zero-length stream to the cached path; the exists flag and cached metadata are
	 * left unchanged.
	 */
	@Override
	public void createNewFile() throws FileSystemException 
	{		
		try
		{
			this.client.connectAndLogin();
			this.client.upload(this.file.getPath(), 
							   new ByteArrayInputStream(new byte[0]));
		}
		catch(FTPInterfaceException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		finally
		{
			this.client.disconnect();
		}
		
	}

	/**
	 * Returns true whenever the client call does not throw; failure only surfaces as a
	 * FileSystemException, and mkdirs behaves the same using createDirectoryStructure.
	 */
	@Override
	public boolean mkdir() throws FileSystemException 
	{
		try
		{
			this.client.connectAndLogin();
			this.client.createDirectory(this.file);
		}
		catch(FTPInterfaceException e)
		{
			throw new FileSystemException(e);
		}
		finally
		{
			this.client.disconnect();
		}
		
		return true;
	}

	@Override
	public boolean mkdirs() throws FileSystemException 
	{
		try
		{
			this.client.connectAndLogin();
			this.client.createDirectoryStructure(this.file);
		}
		catch(FTPInterfaceException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		finally
		{
			this.client.disconnect();
		}
		
		return true;
	}

	@Override
	public InputStream getInputStream() throws IOException 
	{
		return this.getInputStream(new InputStreamOptions());
	}

	/**
	 * The transfer info is cloned and marked inbound, leaving the template untouched. The offset
	 * is skipped on the raw stream before the monitoring wrapper is added, so skipped bytes are
	 * not seen by the monitor. On any failure the partly opened stream is closed and the error is
	 * rethrown as IOException.
	 */
	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException 
	{		
		InputStream stream = null;
		
		try
		{
			TransferInfo tinfo = null;
			
			if(this.transferInfo != null)
			{
				tinfo = this.transferInfo.clone();
				tinfo.setOutbound(false);
			}
			
			stream = new FTPFileInputStream(this, tinfo);
			
			if(options.getOffset() > 0)
				stream.skip(options.getOffset());
			
			if(options.isMonitored())
				stream = new BandwidthThrottleInputStream(stream, this, options.isThrottled());
			
			return stream;
		}
		catch(Exception ex)
		{
			IOUtils.closeQuietly(stream);
			LOGGER.error(ex.getMessage(), ex);
			throw new IOException(ex.getMessage(), ex);
		}		
	}

	@Override
	public OutputStream getOutputStream() throws IOException 
	{
		return this.getOutputStream(new OutputStreamOptions());
	}

	/**
	 * Mirrors getInputStream with the clone marked outbound; only the monitoring and throttling
	 * options are read here.
	 */
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException 
	{
		OutputStream stream = null;
		
		try
		{
			TransferInfo tinfo = null;
			
			if(this.transferInfo != null)
			{
				tinfo = this.transferInfo.clone();
				tinfo.setOutbound(true);
			}
			
			stream = new FTPFileOutputStream(this, tinfo);
			
			if(options.isMonitored())
				stream = new BandwidthThrottleOutputStream(stream, this, options.isThrottled());
			
			return stream;
		}
		catch(Exception ex)
		{
			IOUtils.closeQuietly(stream);
			LOGGER.error(ex.getMessage(), ex);
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/**
	 * The cached timestamp is updated before connecting, so it changes even if the server call
	 * then fails.
	 */
	@Override
	public boolean setLastModified(long time) throws FileSystemException 
	{
		try
		{
			this.file.setLastModified(time);			
			this.client.connectAndLogin();
			this.client.setFileTimestamp(this, this.file);			
		}
		catch(FTPInterfaceException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		finally
		{
			this.client.disconnect();
		}
		
		return true;
	}

	@Override
	public void setBaseDir(BaseFile baseDir) 
	{
		this.baseDir = baseDir;
	}

	@Override
	public String getSeparator() 
	{
		return SEPARATOR;
	}

	@Override
	public char getSeparatorChar() 
	{
		return SEPARATOR_CHAR;
	}

	/**
	 * Files are deleted and marked non-existent; directories are deleted after the working
	 * directory is moved to the root, away from the directory being removed. A path that is
	 * neither, including a non-existent one, returns false after a connect and disconnect.
	 */
	@Override
	public boolean delete() throws FileSystemException 
	{
		try
		{
			this.client.connectAndLogin();

			if(this.isFile())
			{
				this.client.deleteFile(this.file);
				this.exists = false;
				return true;
			}
			else if(this.isDirectory())
			{
				this.client.setWorkingDirectory(new RemoteFile(SEPARATOR, true));
				this.client.deleteDirectory(this.file);
				return true;
			}
			else
				return false;			
		}
		catch(FTPInterfaceException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		finally
		{
			this.client.disconnect();
		}
	}

	@Override
	public String getCanonicalPath() throws FileSystemException 
	{
		return this.resourceUrl;
	}

	@Override
	public boolean isHidden() throws FileSystemException 
	{
		return false;
	}

	@Override
	public boolean isLocalFile() 
	{
		return false;
	}

	@Override
	public boolean isSMBNetworkFile() 
	{
		return false;
	}

	@Override
	public boolean isGoDriveFile() 
	{
		return false;
	}

	@Override
	public boolean isAmazonS3File() 
	{
		return false;
	}

	@Override
	public boolean isWebDAVFile() 
	{
		return false;
	}

	@Override
	public boolean isAgentFile() 
	{
		return false;
	}
	
	@Override
	public boolean isNativeNetworkFile() 
	{
		return false;
	}
	

	@Override
	public boolean isJnqNetworkFile() 
	{
		return false;
	}	
	
	@Override
	public boolean isAzureFile() 
	{
		return false;
	}
	
	@Override
	public boolean isExists() throws FileSystemException 
	{
		return this.exists;
	}

	@Override
	public String getPath() 
	{
		return this.resourceUrl;
	}

	@Override
	public String getName()
	{
		return this.file.getName();
	}

	@Override
	public String getExtension() 
	{
		return this.file.getExtension();
	}

	@Override
	public BaseFile getBaseDir() 
	{
		return this.baseDir;
	}

	@Override
	public String getLastModifiedDate() throws FileSystemException 
	{
		return this.file.getLastModifiedDate();
	}

	@Override
	public long getLastModifiedMillis() throws FileSystemException 
	{
		return this.file.getLastModifiedMillis();
	}

	@Override
	public long getSize() throws FileSystemException 
	{
		return this.file.getSize();
	}

	@Override
	public boolean isDirectory() throws FileSystemException 
	{
		return (this.exists && this.file.isDirectory());
	}

	@Override
	public boolean isFile() throws FileSystemException 
	{
		return (this.exists && this.file.isFile());
	}

	@Override
	public String getNameWithoutExtension() throws FileSystemException 
	{
		return this.file.getNameWithoutExtension();
	}

	@Override
	public boolean trySharedLock() throws FileSystemException 
	{
		return false;
	}

	/**
	 * Formats the size for the current locale; a FileSystemException from getSize yields an empty
	 * string instead of propagating.
	 */
	public String getDisplaySize() throws FileSystemException 
	{
		try
		{
			return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), 
											this.getSize(), 
											false, 
											true);
		}
		catch(FileSystemException ex)
		{
			return "";
		}
	}		
	
	/**
	 * Only FTP or SFTP targets are accepted, anything else returns false without contacting the
	 * server, and the cast requires those targets to be AbstractFTPFile subclasses. After the
	 * server rename this file refreshes with self=true while connected, and the target refreshes
	 * with self=false after disconnecting.
	 */
	@Override
	public boolean renameTo(BaseFile fileTarget) throws FileSystemException 
	{
		if(!(fileTarget.isFTPFile() || fileTarget.isSFTPFile()))
			return false;
		
		AbstractFTPFile ftpFileTarget = (AbstractFTPFile)fileTarget;
		
		try
		{
			this.client.connectAndLogin();
			this.client.rename(this.file, ftpFileTarget.getWrappedFile());
			this.refreshProperties(true);
		}
		catch(FTPInterfaceException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		finally
		{
			this.client.disconnect();
		}		
		
		ftpFileTarget.refreshProperties(false);
		return true;
	}	
	
	/**
	 * Synchronized on the shared client because the working directory is changed on it before listing.
	 */
	protected List<RemoteFile>  listRemoteFiles() throws FileSystemException 
	{
		synchronized(this.client)
		{
			try
			{
				this.client.connectAndLogin();
				// The listing is relative to this file's cached RemoteFile, so it must be set.
				this.client.setWorkingDirectory(this.file);
				return this.client.list();
			}
			catch(FTPInterfaceException e)
			{
				throw new FileSystemException(e.getMessage(), e);
			}
			finally
			{
				this.client.disconnect();
			}
		}
	}
	
	/**
	 * Streams clone this when opened, so replacing it later does not affect streams already open.
	 */
	@Override
	public void setTransferInfo(TransferInfo info)
	{
		this.transferInfo = info;
	}	
	
	@Override
	public TransferInfo getTransferInfo()
	{
		return this.transferInfo;
	}	
	
	@Override
	public String toString()
	{
		return this.resourceUrl;
	}

}

/*
 * Extends an SFTP file so each instance is a ServiceFile with its own ServiceFileInfo, keeping
 * track of the service parent it was created under. There are two createChild overrides, one from
 * a listed RemoteFile and one from a name. Both cast the parent argument to ServiceFile and
 * register it as the child's parent through ServiceFileSystemUtilities. Writes go through
 * getOutputStream, which adds quota accounting when a DiskQuotaFolder applies, and delete lowers
 * recorded usage by the removed file's size.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.core.filesystem.AbstractFTPFile;
import com.evtenia.ga.core.filesystem.SFTPFile;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * This File refers to a file which is stored on the SFTP Filesystem.
 *
 */
public class ServiceSFTPFile extends SFTPFile implements ServiceFile {	
	private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);

	public ServiceSFTPFile(FTPInterface interf,AbstractFTPResource resource,String dir, boolean usesFolderCaching) throws FileSystemException {
		super(interf,resource,dir,usesFolderCaching);	
	}
	
	public ServiceSFTPFile(AbstractFTPFile parent,String name) throws FileSystemException {
		super(parent,name);			
	}

	public ServiceSFTPFile(AbstractFTPFile parent,RemoteFile rFile) throws FileSystemException {
		super(parent,rFile);
	}

	/**
	 * Requires the parent to be a ServiceFile; a plain AbstractFTPFile parent fails the cast with
	 * ClassCastException.
	 */
	protected AbstractFTPFile createChild(AbstractFTPFile parent,RemoteFile rFile) throws FileSystemException {
		ServiceSFTPFile file = new ServiceSFTPFile(parent,rFile);
		ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent,file);		
		return file;
	}

	protected AbstractFTPFile createChild(AbstractFTPFile parent,String dir) throws FileSystemException {
		ServiceSFTPFile file = new ServiceSFTPFile(parent,dir);
		ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent,file);
		return file;
	}

	/**
	 * Returns the parent as known by the underlying file system.
	 */
	public BaseFile getBaseParentFile() throws FileSystemException {
		// Skips the tracked service parent and asks SFTPFile directly, so it can return a parent
		// even when getParentFile returns null.
		return super.getParentFile();
	}
	
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException {
		DiskQuotaFolder dqf = ServiceFileSystemUtilities.getDiskQuotaFolder(this, options);
		OutputStream os = super.getOutputStream(options);
		if (dqf!=null)
			os = new DiskQuotaOutputStream(this,dqf,os);
		return os;
	}

	public ServiceFileInfo getServiceFileInfo() {
		return this.serviceFileInfo;
	}
	
	/**
	 * Returns the parent as tracked by the service file info.
	 */
	public ServiceFile getParentFile() throws FileSystemException {
		if (getServiceFileInfo().getParentServiceFile()!=null)
			return getServiceFileInfo().getParentServiceFile();
		return null;
	}

	public ServiceFile resolve(String path) throws FileSystemException {
		// Throws ClassCastException if the inherited resolve returns something other than a
		// ServiceFile.
		return (ServiceFile)super.resolve( path);
	}
	
	public ServiceFile[] listFiles() throws FileSystemException {
		BaseFile[] dirs = super.listFiles();
		if (dirs==null)
			return null;
		
		return Arrays.copyOf(dirs,dirs.length,ServiceFile[].class);
	}

	public ServiceFile[] listDirs() throws FileSystemException {
		BaseFile[] dirs = super.listDirs();
		if (dirs==null)
			return null;
		
		return Arrays.copyOf(dirs,dirs.length,ServiceFile[].class);
	}
	
	public boolean delete() throws FileSystemException {
		// isFile() and length() are taken before super.delete(), as the removed entry can no
		// longer be measured; a directory leaves fileLength at 0 and dqf null, so no usage update
		// happens.
		boolean isFile = isFile();
		long fileLength = 0;
		DiskQuotaFolder dqf = null;
		
		if (isFile) {
			ServiceFile parent = getParentFile();
			dqf = DiskQuotaMonitor.getInstance().getDiskQuotaFolder(parent,true);
			fileLength = length();
		}

		boolean deleted = super.delete();
		if (deleted) {
			if (isFile && dqf!=null) {
				try {
					dqf.updateDiskUsage(fileLength, false, false, true);
				}
				catch(IOException e) {}
			}
		}
				
		return deleted;
	}	
}

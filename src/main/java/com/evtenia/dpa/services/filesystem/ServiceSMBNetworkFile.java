package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.filesystem.SMBNetworkFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import jcifs.smb.SmbFile;
import jcifs.smb.linomaext.SmbRetryAdapter;

/**
 * This File refers to a file which is stored on a share.
 *
 */
public class ServiceSMBNetworkFile extends SMBNetworkFile implements ServiceFile {
	/**
	 * Tracks the service parent and service settings for this share entry.
	 */
	private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);

	/**
	 * The constructor for creating a new File.
	 * @param parent The parent File.
	 * @param name The name of the file.
	 * @throws FileSystemException Thrown if an error occurs while initializing the object.
	 */
	public ServiceSMBNetworkFile(SMBNetworkFile parent, String name) throws FileSystemException {
		super(parent,name);		
	}
	
	/**
	 * This method returns the total list of files and directories, which are in
	 * this file.  Returns null if the underlying listing is null.
	 * @return The current list of files and directories.
	 */
	public ServiceFile[] listFiles() throws FileSystemException {
		BaseFile[] dirs = super.listFiles();
		if (dirs==null)
			return null;
		
		// The copy changes the array's runtime type to ServiceFile[]; each element must already be
		// a ServiceFile.
		return Arrays.copyOf(dirs,dirs.length,ServiceFile[].class);
	}
	
	public ServiceFile[] listDirs() throws FileSystemException {
		BaseFile[] dirs = super.listDirs();
		if (dirs==null)
			return null;
		
		// Same conversion as listFiles; null stays null.
		return Arrays.copyOf(dirs,dirs.length,ServiceFile[].class);
	}

	/**
	 * The constructor for creating a new SMBFile which represents a file on a
	 * share.
	 * @param smbFile The corresponding File on the share.
	 * @param name The name of the file.
	 * @param oPath The root folder for this file.
	 * @throws FileSystemException Thrown if an error occurs while initializing the file.
	 */
	public ServiceSMBNetworkFile(SmbFile smbFile, String name, String oPath, SmbRetryAdapter adapter) throws FileSystemException {		
		super(smbFile,name,oPath,adapter);	
	}

	/**
	 * The constructor for creating a file from the root of the share.
	 * @param smbFile The file on the share. (root)
	 * @param oPath The root folder for this file.
	 */
	public ServiceSMBNetworkFile(SmbFile smbFile, String oPath, SmbRetryAdapter adapter)  {		
		super(smbFile,oPath,adapter);		
	}

	protected BaseFile createChild(SmbFile smbFile, String name, String oPath, SmbRetryAdapter adapter) throws FileSystemException {
		ServiceSMBNetworkFile child = new ServiceSMBNetworkFile(smbFile,name,oPath,adapter);		
		// Here the service info comes from this file, since the SmbFile argument carries no
		// service data.
		ServiceFileSystemUtilities.setServiceFileInfo(this,child);
		return child;
	}

	protected BaseFile createChild(SMBNetworkFile parent, String name) throws FileSystemException {
		ServiceSMBNetworkFile child = new ServiceSMBNetworkFile(parent,name);		
		// The parent must be a ServiceFile, or this cast throws ClassCastException.
		ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent,child);
		return child;
	}
	
	public ServiceFileInfo getServiceFileInfo() {
		return this.serviceFileInfo;
	}
	
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException {
		DiskQuotaFolder dqf = ServiceFileSystemUtilities.getDiskQuotaFolder(this, options);
		OutputStream os = super.getOutputStream(options);
		// The wrapper counts bytes against the quota folder found before the stream was opened.
		if (dqf!=null)
			os = new DiskQuotaOutputStream(this,dqf,os);
		return os;
	}
	
	/**
	 * Returns the parent as tracked by the service file info.
	 */
	public ServiceFile getParentFile() throws FileSystemException {
		// Returns only the recorded service parent, never falling back to the share's own parent.
		if (getServiceFileInfo().getParentServiceFile()!=null)
			return getServiceFileInfo().getParentServiceFile();
		return null;
	}
	
	/**
	 * Returns the parent as known by the underlying file system.
	 */
	public BaseFile getBaseParentFile() throws FileSystemException {
		return super.getParentFile();
	}

	public ServiceFile resolve(String path) throws FileSystemException {
		return (ServiceFile)super.resolve( path);
	}
	
	public boolean delete() throws FileSystemException {
		// isFile and length are read before super.delete, since neither can be read from the share
		// after removal.
		boolean isFile = isFile();
		long fileLength = 0;
		DiskQuotaFolder dqf = null;
		
		if (isFile) {
			ServiceFile parent = getParentFile();
			// A null parent is passed to the quota lookup as is.
			dqf = DiskQuotaMonitor.getInstance().getDiskQuotaFolder(parent,true);
			fileLength = length();
		}

		boolean deleted = super.delete();
		// Usage is only reduced when the delete succeeded, so a failed delete leaves the quota
		// unchanged.
		if (deleted) {
			if (isFile && dqf!=null) {
				try {
					// The caught IOException is discarded, so quota errors never surface to the
					// caller.
					dqf.updateDiskUsage(fileLength, false, false, true);
				}
				catch(IOException e) {}
			}
		}
				
		return deleted;
	}
}

/*
 * Adapts an FTP-backed file to the ServiceFile contract, so FTP entries can be used wherever the
 * service layer expects a ServiceFile. Each instance owns a ServiceFileInfo, and each child it
 * creates gets its info filled from the parent through ServiceFileSystemUtilities. Writes are
 * wrapped for disk-quota accounting when a quota folder is found, and a successful delete of a
 * plain file reports the freed length to that folder. Parent lookup goes through the parent
 * recorded in ServiceFileInfo rather than the FTP parent.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.core.filesystem.AbstractFTPFile;
import com.evtenia.ga.core.filesystem.FTPFile;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ServiceFTPFile extends FTPFile implements ServiceFile {

	/**
	 * Created with the instance and holding a back-reference to this file, so getServiceFileInfo
	 * never returns null.
	 */
	private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);
	
	public ServiceFTPFile(FTPInterface ftpInterface,AbstractFTPResource r,
			String pathName, boolean isDir) throws FileSystemException {
		super(ftpInterface,r,pathName,isDir);
	}

	public ServiceFTPFile(AbstractFTPFile parent,String name) throws FileSystemException {
		super(parent,name);
	}

	public ServiceFTPFile(AbstractFTPFile parent,RemoteFile file) throws FileSystemException {
		super(parent,file);
	}
	
	
	 protected AbstractFTPFile createChild(AbstractFTPFile pFile, RemoteFile fi)
	 	throws FileSystemException {
		 // Child factory called from the FTP base class; the new child's ServiceFileInfo is filled
		 // from pFile, which must itself be a ServiceFile or the cast throws ClassCastException.
		 ServiceFTPFile value=new ServiceFTPFile(pFile,fi);
		 ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)pFile, value);
		 return value;
   	 }

	 protected AbstractFTPFile createChild(AbstractFTPFile pFile, String name)
		throws FileSystemException {
		ServiceFTPFile value=new ServiceFTPFile(pFile,name);
		ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)pFile, value);
		return value;
	 }
	
	public BaseFile getBaseParentFile() throws FileSystemException {
		return super.getParentFile();
	}
	
	public OutputStream getOutputStream(OutputStreamOptions o) throws IOException {
		// The quota folder is looked up before the stream is opened; when one is found, the raw
		// stream is wrapped so that written bytes count against it.
		DiskQuotaFolder diskQuotaFolder = ServiceFileSystemUtilities.getDiskQuotaFolder(this,o);
		OutputStream rc=super.getOutputStream(o);
		if(diskQuotaFolder != null)
    		rc = new DiskQuotaOutputStream(this,diskQuotaFolder,rc);
		return rc; 
	}
	
	/**
	 * Returns the extended information container associated with this {@link ServiceFile}
	 * @see ServiceFileInfo
	 * @return
	 */
	public ServiceFileInfo getServiceFileInfo() {
		return serviceFileInfo;
	}
	
	public ServiceFile getParentFile() throws FileSystemException {
		// Returns the parent recorded in ServiceFileInfo, or null when none was recorded;
		// getBaseParentFile gives the underlying FTP parent instead.
		if(getServiceFileInfo().getParentServiceFile() != null)
		  return getServiceFileInfo().getParentServiceFile();
		return null;
	}

	public ServiceFile resolve(String pathFragment) throws FileSystemException {
		return (ServiceFile)super.resolve(pathFragment);
	}
	
	public ServiceFile[] listFiles() throws FileSystemException {
		BaseFile[] v=super.listFiles();
		// Copies into an array whose runtime type is ServiceFile[]; an element that is not a
		// ServiceFile throws ArrayStoreException.
		return Arrays.copyOf(v, v.length,ServiceFile[].class);
	}
	
	public ServiceFile[] listDirs() throws FileSystemException {
		BaseFile[] v=super.listDirs();
		return Arrays.copyOf(v, v.length,ServiceFile[].class);
	}
	
	public boolean delete() throws FileSystemException {
		long length=0;
		boolean isFile=isFile();
		DiskQuotaFolder diskQuotaFolder=null;
		// The parent's quota folder and the length are read before deleting, while the file still
		// exists; directories skip this and are never counted.
		if(isFile) {
			ServiceFile parent=getParentFile();
			diskQuotaFolder=DiskQuotaMonitor.getInstance().getDiskQuotaFolder(parent, true);
			length=length();
		}
		boolean rc=super.delete();
		// Usage is updated only after a successful file delete that has a quota folder; an
		// IOException from the update is swallowed and rc is still returned.
		if(rc && isFile && diskQuotaFolder != null)
			try{diskQuotaFolder.updateDiskUsage(length,false,false,true);} 
			catch(IOException err) {}
		return rc;
	}
}

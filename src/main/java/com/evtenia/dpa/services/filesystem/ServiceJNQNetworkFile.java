/*
 * Adapts a JNQ network file to the ServiceFile contract, with quota-aware writes and deletes and
 * parent lookup through ServiceFileInfo, just as the FTP adapter does. Each instance owns a
 * ServiceFileInfo. Each child it creates is a ServiceJNQNetworkFile whose info is filled from this
 * instance through ServiceFileSystemUtilities. Listing results are re-typed to ServiceFile arrays,
 * and a null listing is passed through as null.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.visuality.nq.client.Mount;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class ServiceJNQNetworkFile extends JNQNetworkFile implements ServiceFile {

	/**
	 * Created with the instance and holding a back-reference to this file, so getServiceFileInfo
	 * never returns null.
	 */
	private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);
	
	public ServiceJNQNetworkFile(JNQNetworkFile parent, String name)
			throws FileSystemException {
		super(parent, name);
	}

	public ServiceJNQNetworkFile(JNQNetworkFile parent, String name,
			long connectionId, Date modDate, boolean isDirectory,
			int attributes, boolean desktopIni) throws FileSystemException {
		super(parent, name, connectionId, modDate, isDirectory, attributes,
				desktopIni);
	}

	public ServiceJNQNetworkFile(Mount mount, String name) throws FileSystemException {
		super(mount, name);
	}
	
	protected BaseFile createChild(JNQNetworkFile parent, String name) throws FileSystemException {
		ServiceJNQNetworkFile value=new ServiceJNQNetworkFile(parent,name);
		// The child's info is copied from this instance, not from the parent argument, so it comes
		// from whichever file the base class calls this on.
		ServiceFileSystemUtilities.setServiceFileInfo(this, value);
		return value;
	}
	
	 protected BaseFile createChild(JNQNetworkFile parent,String name,
			 					long oid,
			 					Date modDate,
			 					boolean isDir,
			 					int attr,
			 					boolean desktopIni) throws FileSystemException {
		ServiceJNQNetworkFile value=new ServiceJNQNetworkFile(parent,name);
		ServiceFileSystemUtilities.setServiceFileInfo(this, value);
		return value;
	 }

	/**
	 * Returns the extended information container associated with this {@link ServiceFile}
	 * @see ServiceFileInfo
	 * @return
	 */
	public ServiceFileInfo getServiceFileInfo() {
		return serviceFileInfo;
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
	
	 public ServiceFile getParentFile() throws FileSystemException {
		// Returns the parent recorded in ServiceFileInfo, or null when none was recorded;
		// getBaseParentFile returns the underlying network parent.
		if(getServiceFileInfo().getParentServiceFile() != null)
			return getServiceFileInfo().getParentServiceFile();
		return null;
	 }
	 
	 public BaseFile getBaseParentFile() throws FileSystemException {
		 return super.getParentFile();
	 }
	
	
	public ServiceFile[] listFiles() throws FileSystemException {
		BaseFile[] v=super.listFiles();
		// A null listing from the base class is returned as null rather than copied.
		if(v==null)
			return null;
		// Copies into an array whose runtime type is ServiceFile[]; an element that is not a
		// ServiceFile throws ArrayStoreException.
		return Arrays.copyOf(v, v.length,ServiceFile[].class);
	}
	
	public ServiceFile[] listDirs() throws FileSystemException {
		BaseFile[] v=super.listDirs();
		if(v==null)
			return null;
		return Arrays.copyOf(v, v.length,ServiceFile[].class);
	}
	
	public ServiceFile resolve(final String path) throws FileSystemException {
		return (ServiceFile)super.resolve(path);
	}
	
	public boolean delete() throws FileSystemException {
		long length=0;
		boolean isFile=isFile();
		DiskQuotaFolder diskQuotaFolder=null;
		// The parent's quota folder and the length are captured before deleting, while the file
		// still exists; directories skip this and are never counted.
		if(isFile) {
			ServiceFile parent=getParentFile();
			diskQuotaFolder=DiskQuotaMonitor.getInstance().getDiskQuotaFolder(parent, true);
			length=length();
		}
		boolean rc=super.delete();
		// Usage is updated only after a successful file delete with a quota folder; an IOException
		// from the update is swallowed and rc is returned unchanged.
		if(rc && isFile && diskQuotaFolder != null)
			try{diskQuotaFolder.updateDiskUsage(length,false,false,true);} 
			catch(IOException err) {}
		return rc;
	}


}

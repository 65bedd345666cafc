/*
 * Gives a native network file the same service behaviour as the other service file types: a
 * per-instance ServiceFileInfo, children linked to a tracked parent, quota-aware output streams
 * and quota updates on delete. createChild builds the child from the parent argument, yet links it
 * to this object through ServiceFileSystemUtilities. The list methods retype the underlying arrays
 * to ServiceFile[], and resolve casts its result to ServiceFile.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.ga.projects.resources.SMBResource;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ServiceNativeNetworkFile extends NativeNetworkFile implements ServiceFile {
	private static final long serialVersionUID = 7897633119617868988L;
	private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);

	public ServiceNativeNetworkFile(SMBResource resource,String name) throws FileSystemException {
		// Root-style construction passes -1 as the repository, unlike the child constructor, which
		// takes only the parent and the name.
		super(-1,resource,name);
	}

	public ServiceNativeNetworkFile(NativeNetworkFile parent,String name) throws FileSystemException {
		super(parent,name);
	}

	protected BaseFile createChild(int[] repository, LocalFile parent,String name) throws FileSystemException {
		// The double cast through Object lets a LocalFile argument be cast to NativeNetworkFile;
		// it throws ClassCastException at run time if the parent is not one.
		ServiceNativeNetworkFile file = new ServiceNativeNetworkFile((NativeNetworkFile)(Object)parent,name);		
		ServiceFileSystemUtilities.setServiceFileInfo(this,file);
		return file;
	}

	/**
	 * Returns the parent as tracked by the service file info.
	 */
	public ServiceFile getParentFile() throws FileSystemException {
		// Returns null when no parent has been tracked, even if the file system knows one;
		// getBaseParentFile gives that one.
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
	
	public ServiceFileInfo getServiceFileInfo() {
		return this.serviceFileInfo;
	}

	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException {
		// The quota folder is looked up before the stream opens; when there is none, the plain
		// stream is returned unwrapped.
		DiskQuotaFolder dqf = ServiceFileSystemUtilities.getDiskQuotaFolder(this, options);
		OutputStream os = super.getOutputStream(options);
		if (dqf!=null)
			os = new DiskQuotaOutputStream(this,dqf,os);
		return os;
	}
	
	public boolean delete() throws FileSystemException {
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
	}}

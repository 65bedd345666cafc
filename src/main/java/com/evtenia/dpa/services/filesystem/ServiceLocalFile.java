/*
 * Adapts a local file so every file object it produces is a ServiceFile that carries its own
 * ServiceFileInfo and takes part in disk quota tracking. Children made through the two createChild
 * overrides are paired with a parent via ServiceFileSystemUtilities.setServiceFileInfo, and
 * getParentFile answers from that tracked info rather than from the disk. getOutputStream wraps
 * the stream in a DiskQuotaOutputStream when a quota folder applies. delete reads the file's
 * length and quota folder first, so usage can be reduced after a successful removal.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.filesystem.LocalFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ServiceLocalFile extends LocalFile implements ServiceFile {
	private static final long serialVersionUID = -1393714721808503344L;
	/**
	 * Each instance owns its own info object, created around itself during construction.
	 */
	private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);

	public ServiceLocalFile(File file,String name) {
		// Every constructor passes a fresh one-element repository array holding -1 to LocalFile.
		super(new int[] {-1},file, name);
	}

	public ServiceLocalFile(LocalFile file,String name) {
		super(new int[] {-1},file, name);
	}

	public ServiceLocalFile(String path,String name) {
		super(new int[] {-1},path,name);
	}

	public ServiceLocalFile(String path) {
		super(new int[] {-1},path);
	}

	public ServiceLocalFile(File file) {
		super(new int[] {-1},file);
	}

	protected BaseFile createChild(int[] repositories, File file) throws FileSystemException {
		ServiceLocalFile child = new ServiceLocalFile(file);
		// Here the new child is linked to this object, while the other overload links it to the
		// parent argument.
		ServiceFileSystemUtilities.setServiceFileInfo(this,child);
		return child;
	}

	protected BaseFile createChild(int[] repository, LocalFile parent, String name) throws FileSystemException {
		ServiceLocalFile child = new ServiceLocalFile(parent,name);
		ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent,child);
		return child;
	}

	public ServiceFileInfo getServiceFileInfo() {
		return this.serviceFileInfo;
	}

	/**
	 * Returns the parent as tracked by the service file info.
	 */
	public ServiceFile getParentFile() {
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
		
		// Copying into a ServiceFile[] gives callers the typed array; an ArrayStoreException
		// arises if the listing holds any element that is not a ServiceFile, and an empty listing
		// gives an empty array.
		return Arrays.copyOf(dirs,dirs.length,ServiceFile[].class);
	}

	public ServiceFile[] listDirs() throws FileSystemException {
		BaseFile[] dirs = super.listDirs();
		if (dirs==null)
			return null;
		
		return Arrays.copyOf(dirs,dirs.length,ServiceFile[].class);
	}
	
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException {
		DiskQuotaFolder dqf = ServiceFileSystemUtilities.getDiskQuotaFolder(this, options);
		OutputStream os = super.getOutputStream(options);
		if (dqf!=null)
			os = new DiskQuotaOutputStream(this,dqf,os);
		return os;
	}
	
	public boolean delete() throws FileSystemException {
		// Size and quota folder are captured before super.delete() because they must be read while
		// the file still exists; directories skip this, so deleting one never changes recorded
		// usage.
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
					// For a deleted 4096-byte file this passes 4096 to the quota folder found
					// through the tracked parent.
					dqf.updateDiskUsage(fileLength, false, false, true);
				}
				catch(IOException e) {}
			}
		}
				
		return deleted;
	}
}

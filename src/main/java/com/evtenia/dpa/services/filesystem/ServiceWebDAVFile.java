/*
 * Wraps a WebDAV-backed file so it can be used as a ServiceFile. Each instance builds its own
 * ServiceFileInfo in the constructor. Child files are created as the same type and take their
 * service info from the parent, and listing and resolve results are cast to ServiceFile. Writes go
 * through a DiskQuotaOutputStream when a quota folder applies. A successful delete of a file
 * reports the freed length to the quota folder of its parent.
 */
package com.evtenia.dpa.services.filesystem;

import com.github.sardine.Sardine;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.ga.projects.resources.WebDAVResource;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ServiceWebDAVFile extends WebDAVFile implements ServiceFile
{

	private ServiceFileInfo serviceFileInfo = null;

	public ServiceWebDAVFile(Sardine sardine,WebDAVResource root,String path,boolean openAtStartup) throws FileSystemException
	{
		super(sardine,root,path,openAtStartup);
		serviceFileInfo=new ServiceFileInfo(this);
	}

	public ServiceWebDAVFile(WebDAVFile parent,String child) throws FileSystemException
	{
		super(parent,child);
		serviceFileInfo=new ServiceFileInfo(this);
	}

	protected BaseFile createChild(WebDAVFile parent,String childName) throws FileSystemException
	{
		ServiceWebDAVFile zf = new ServiceWebDAVFile(parent,childName);
		// Copies service info from the parent into the new child; the parent must itself be a
		// ServiceFile, or this cast throws ClassCastException.
		ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent, zf);
		return zf;
	}

	@Override
	public BaseFile getBaseParentFile() throws FileSystemException
	{
		// Returns the plain WebDAV parent, whereas getParentFile answers only from the
		// ServiceFileInfo.
		return super.getParentFile();
	}
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException
	{
		DiskQuotaFolder dqf = ServiceFileSystemUtilities.getDiskQuotaFolder(this, options);
		OutputStream os=super.getOutputStream(options);
		if (dqf!=null)
			os = new DiskQuotaOutputStream(this, dqf, os);
		return os;
	}

	@Override
	public ServiceFileInfo getServiceFileInfo()
	{
		return serviceFileInfo;
	}

	@Override
	public ServiceFile getParentFile() throws FileSystemException
	{
		// A file whose info holds no parent service file reports null, even when a WebDAV parent
		// exists.
		if(getServiceFileInfo().getParentServiceFile()!=null)
			return getServiceFileInfo().getParentServiceFile();

		return null;
	}

	@Override
	public ServiceFile resolve(String name) throws FileSystemException
	{
		return (ServiceFile) super.resolve(name);
	}

	@Override
	public ServiceFile[] listFiles() throws FileSystemException
	{
		BaseFile files[]=super.listFiles();
		// Copies into a ServiceFile array; any element that is not a ServiceFile raises
		// ArrayStoreException.
		return Arrays.copyOf(files, files.length, ServiceFile[].class);
	}

	@Override
	public ServiceFile[] listDirs() throws FileSystemException
	{
		BaseFile files[]=super.listDirs();
		if(files==null) return null;
		return Arrays.copyOf(files, files.length, ServiceFile[].class);
	}

	@Override
	public boolean delete() throws FileSystemException
	{
		long us = 0;
		DiskQuotaFolder dqf = null;
		// The quota folder and the length are read before the delete, because the length can no
		// longer be read once the file is gone.
		boolean isFile = isFile();
		if (isFile)
		{
			dqf = DiskQuotaMonitor.getInstance().getDiskQuotaFolder(
			getParentFile(), true);
			us = length();
		}

		boolean ret = super.delete();
		// Usage is updated only when a file, not a folder, was actually deleted and a quota folder
		// was found.
		if (ret && isFile && (dqf != null))
		{
			try{dqf.updateDiskUsage(us, false, false, true);}catch(IOException e){}
		}

		return ret;
	}
}

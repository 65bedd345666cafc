/*
 * Gives S3-backed files the same service behaviour as the other service file types: typed children
 * carrying service info, a parent chain read from that info, and quota accounting on writes and
 * file deletes. When a quota folder applies, getOutputStream puts a DiskQuotaOutputStream in front
 * of the base stream. Deleting a plain file looks up its parent's quota folder first and credits
 * the freed bytes after a successful delete.
 */
package com.evtenia.dpa.services.filesystem;

import com.amazonaws.services.s3.AmazonS3Client;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.ga.projects.resources.AmazonS3Resource;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class ServiceAmazonS3File extends AmazonS3File implements ServiceFile {
  private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this); 
  
  public ServiceAmazonS3File(AmazonS3Client client, AmazonS3Resource resource, String key, boolean isFile) throws FileSystemException {
    super(client, resource, key, isFile);
  }

  public ServiceAmazonS3File(AmazonS3File parent, String key) throws FileSystemException {
    super(parent, key);
  }

  public ServiceAmazonS3File(AmazonS3File parent, String key, long length, Date lastModified) throws FileSystemException {
    super(parent, key, length, lastModified);
  }
  
  protected BaseFile createChild(AmazonS3File parent, String key) throws FileSystemException {
    // Each child is built as this type and then handed with its parent to
    // ServiceFileSystemUtilities, which needs the parent to be a ServiceFile.
    ServiceAmazonS3File file = new ServiceAmazonS3File(parent, key);
    ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent, file);
    return file;
  }
  
  protected BaseFile createChild(AmazonS3File parent, String key, long length, Date lastModified) throws FileSystemException {
    // This variant passes the known length and modification time on to the base constructor along
    // with the key.
    ServiceAmazonS3File file = new ServiceAmazonS3File(parent, key, length, lastModified);
    ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent, file);
    return file;
  }
  
  @Override
  public OutputStream getOutputStream(OutputStreamOptions outputStreamOptions) throws IOException {
    // A null quota folder leaves the base stream unwrapped, so those writes are never counted
    // against any quota.
    DiskQuotaFolder diskQuotaFolder = ServiceFileSystemUtilities.getDiskQuotaFolder(this, outputStreamOptions);
    OutputStream outputStream = super.getOutputStream(outputStreamOptions);
    if (diskQuotaFolder != null) {
      outputStream = new DiskQuotaOutputStream(this, diskQuotaFolder, outputStream);
    }
    return outputStream;
  }
  
  @Override
  public ServiceFileInfo getServiceFileInfo() {
    return serviceFileInfo;
  }
  
  @Override
  public ServiceFile getParentFile() throws FileSystemException {
    // Parents come only from the service info; getBaseParentFile reaches the S3 parent built by
    // the base class.
    if (getServiceFileInfo().getParentServiceFile() != null) {
      return getServiceFileInfo().getParentServiceFile();
    }
    return null;
  }
  
  @Override
  public BaseFile getBaseParentFile() throws FileSystemException {
    return super.getParentFile();
  }
  
  @Override
  public ServiceFile resolve(String nextPart) throws FileSystemException {
    // The cast holds only if the base class resolves to children made by createChild here.
    return (ServiceFile)super.resolve(nextPart);
  }
  
  @Override
  public ServiceFile[] listFiles() throws FileSystemException {
    BaseFile[] list = super.listFiles();
    // The typed copy throws ArrayStoreException if any listed element is not a ServiceFile.
    return Arrays.copyOf(list, list.length, ServiceFile[].class);
  }
  
  @Override
  public ServiceFile[] listDirs() throws FileSystemException {
    BaseFile[] list = super.listDirs();
    return Arrays.copyOf(list, list.length, ServiceFile[].class);
  }
  
  @Override
  public boolean delete() throws FileSystemException {
    long bytes = 0;
    boolean file = isFile();
    DiskQuotaFolder diskQuotaFolder = null;
    if (file) {
      ServiceFile parent = getParentFile();
      diskQuotaFolder = DiskQuotaMonitor.getInstance().getDiskQuotaFolder(parent, true);
      bytes = length();
    }
    boolean result = super.delete();
    if (result && file && diskQuotaFolder != null) {
      try {
        diskQuotaFolder.updateDiskUsage(bytes, false, false, true);
      } catch (IOException e) {
      }
    }
    return result;
  }
}

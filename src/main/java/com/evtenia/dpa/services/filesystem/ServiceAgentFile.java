/*
 * Adds quota tracking and a service-side parent chain to agent-backed files. Children built by the
 * base class are created as this type and get their service info from their parent, and
 * getParentFile reads the parent from that info. getBaseParentFile still reaches the base class's
 * parent. Output streams are wrapped in DiskQuotaOutputStream when a quota folder applies.
 * Deleting a plain file credits its length back to its parent's quota.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.agent.common.messages.FileProperties;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.core.filesystem.AgentFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ServiceAgentFile extends AgentFile implements ServiceFile {
  private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);
  
  public ServiceAgentFile(int agentId, String virtualPath) throws FileSystemException {
    super(agentId, virtualPath);
  }

  public ServiceAgentFile(AgentFile parent, String virtualFileName) throws FileSystemException {
    super(parent, virtualFileName);
  }

  public ServiceAgentFile(AgentFile parent, String virtualFileName, FileProperties properties) throws FileSystemException {
    super(parent, virtualFileName, properties);
  }
  
  @Override
  protected AgentFile createChild(AgentFile parent, String name) throws FileSystemException {
    // Both createChild variants hand the parent and the new child to ServiceFileSystemUtilities
    // before returning, and cast the parent to ServiceFile for that.
    ServiceAgentFile file = new ServiceAgentFile(parent, name);
    ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent, file);
    return file;
  }
  
  @Override
  protected AgentFile createChild(AgentFile parent, String name, FileProperties properties) throws FileSystemException {
    ServiceAgentFile file = new ServiceAgentFile(parent, name, properties);
    ServiceFileSystemUtilities.setServiceFileInfo((ServiceFile)parent, file);
    return file;
  }
  
  @Override
  public OutputStream getOutputStream(OutputStreamOptions outputStreamOptions) throws IOException {
    // The quota folder is looked up before the base stream opens. When it is null, writes go
    // straight to the base stream and are not counted.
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
    // Null when the service info holds no parent; the base class's parent is reached only through
    // getBaseParentFile.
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
    return (ServiceFile)super.resolve(nextPart);
  }
  
  @Override
  public ServiceFile[] listFiles() throws FileSystemException {
    BaseFile[] list = super.listFiles();
    // Copying into a ServiceFile[] gives the declared array type; an element of another type would
    // make it throw ArrayStoreException.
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

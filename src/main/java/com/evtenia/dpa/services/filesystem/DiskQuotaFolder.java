/*
 * Tracks byte usage against the quota of one monitored folder tree. The constructor climbs from a
 * given folder to the virtual folder whose id equals its quota id and takes that folder's quota
 * size as the limit. The calculate methods then add file lengths recursively within that quota.
 * Writes and deletes adjust usage through updateDiskUsage, which puts the folder back into
 * DiskQuotaMonitor, may broadcast the change and may throw once the limit is reached. It also
 * recomputes the step size that DiskQuotaOutputStream uses to batch its reports.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.data.db.DiskQuotaOption;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskQuotaFolder implements Comparable<DiskQuotaFolder>  {
  private static Logger LOGGER = LoggerFactory.getLogger(DiskQuotaFolder.class);
  /**
   * Lower bound for nextIncrementBytes, 1,048,576 bytes.
   */
  private static final long MIN_INCREMENT_BYTES = 1024 * 1024;
  private ServiceFile rootFolder = null;
  private ServiceFile currentFolder = null;
  /**
   * Starts at zero and stays there until a calculate method or updateDiskUsage runs; the
   * constructor itself sizes nothing.
   */
  private long usedSpace = 0;
  private long maxSpace = 0;
  /**
   * Zero until calculateIncrementBytes first runs, so a stream that reads it before then reports
   * on every write.
   */
  private long nextIncrementBytes = 0;
  /**
   * Only copied in from the cache entry by DiskQuotaMonitor.getDiskQuotaFolders; nothing here
   * decides on it.
   */
  private long expiresOn = 0;
  
  public DiskQuotaFolder(ServiceFile currentFolder) throws FileSystemException {
    super();
    this.currentFolder = currentFolder;
    // Must run before the next line, because the limit is read from the monitored root and not
    // from the folder passed in.
    this.rootFolder = getMonitoredFolder(currentFolder);
    this.maxSpace = this.rootFolder.getServiceFileInfo().getDiskQuotaSize();
  }
  
  /**
   * Checks the file and then each parent in turn for a virtual folder whose own id equals the
   * quota id in its info. Throws FileSystemException when the chain ends without a match.
   */
  private ServiceFile getMonitoredFolder(ServiceFile file) throws FileSystemException {
    if (file instanceof ServiceVirtualFile) {
      if (((ServiceVirtualFile)file).getVirtualFileVO().getId() == file.getServiceFileInfo().getDiskQuotaId()) {
        return file;
      }
    }
    ServiceFile parent = file.getParentFile();
    if (parent != null) {
      return getMonitoredFolder(parent);
    } else {
      throw new FileSystemException("Unable to get the parent folder for file: " + file);
    }
  }
  
  public ServiceFile getRootFolder() {
    return rootFolder;
  }
  
  public void setRootFolder(ServiceFile rootFolder) {
    this.rootFolder = rootFolder;
  }
  
  public long getUsedSpace() {
    return usedSpace;
  }
  
  public String getUsedSpaceDisplaySize() {
    return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), getUsedSpace(), false, true);
  }
  
  public void setUsedSpace(long usedSpace) {
    this.usedSpace = usedSpace;
  }
  
  public long getMaxSpace() {
    return maxSpace;
  }
  
  public String getMaxSpaceDisplaySize() {
    return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), getMaxSpace(), false, true);
  }
  
  public void setMaxSpace(long maxSpace) {
    this.maxSpace = maxSpace;
  }
  
  public long getNextIncrementBytes() {
    return nextIncrementBytes;
  }
  
  public void calculateRootFolderDiskSpace() {
    calculateFolderDiskSpace(rootFolder.getServiceFileInfo().getDiskQuotaId(), rootFolder);
  }
  
  public void calculateCurrentFolderDiskSpace() {
    calculateFolderDiskSpace(currentFolder.getServiceFileInfo().getDiskQuotaId(), currentFolder);
  }

  /**
   * Adds to usedSpace without clearing it first, so each call counts the tree again on top of the
   * current total. It stops at folders that no longer exist, that are opted out with NO, or that
   * carry a different quota id, so a nested quota is not counted here.
   */
  private void calculateFolderDiskSpace(int diskQuotaId, ServiceFile file) {
    try {
      if (!file.exists()) {
        return;
      }
      if (DiskQuotaOption.NO.equals(file.getServiceFileInfo().getDiskQuotaOption())) {
        return;
      }
      if (diskQuotaId != file.getServiceFileInfo().getDiskQuotaId()) {
        return;
      }
      // Files count only where uploads to that folder are allowed, but subfolders are descended
      // either way.
      boolean uploadToDirAllowed = file.getServiceFileInfo().isUploadToDirAllowed();
      ServiceFile[] files = file.listFiles();
      for (ServiceFile serviceFile : files) {
        if (serviceFile.isFile() && uploadToDirAllowed) {
          usedSpace += serviceFile.length();
        } else if (serviceFile.isDirectory()) {
          calculateFolderDiskSpace(diskQuotaId, serviceFile);
        }
      }
    } catch (Exception e) {
      // A listing failure is logged and the partial sum is kept; the step size is still recomputed
      // below.
      LOGGER.error("An unknown problem occurred listing the directory: " + file.getPath(), e);
    }
    calculateIncrementBytes();
  }
  
  /**
   * Changes usage by bytes; a decrement is floored at zero. Putting itself into the monitor first
   * puts this object back under its root's key. With sendMessage set, the change is broadcast
   * under that key. With checkAvailable set, it throws once nothing is left; usedSpace already
   * includes the bytes at that point, and the step size is then not recomputed.
   */
  public synchronized void updateDiskUsage(long bytes, boolean increment, boolean checkAvailable, boolean sendMessage) throws IOException {
    DiskQuotaMonitor.getInstance().putDiskQuotaFolder(this);
    if (increment) {
      usedSpace += bytes;
    } else {
      usedSpace -= bytes;
      if (usedSpace < 0) {
        usedSpace = 0;
      }
    }
    if (sendMessage) {
      SystemWorkerDispatcher.sendDiskQuotaUpdateMessage(bytes, DiskQuotaMonitor.getInstance().getKey(rootFolder), increment);
    }
    if (checkAvailable) {
      checkAvailableSpace();
    }
    calculateIncrementBytes();
  }
 
  /**
   * Sets the step to a fifth of the space left, with 1 MiB as the minimum. For example, a 100 MiB
   * limit with 40 MiB used gives 60 / 5 = 12 MiB. With 3 MiB left, 0.6 MiB is below the minimum,
   * so 1 MiB is used.
   */
  private void calculateIncrementBytes() {
    long fifthOfAvailable = getAvailableSpace() / 5;
    if (fifthOfAvailable < MIN_INCREMENT_BYTES) {
      nextIncrementBytes = MIN_INCREMENT_BYTES;
    } else {
      nextIncrementBytes = fifthOfAvailable;
    }
  }

  public void checkAvailableSpace() throws DiskQuotaException {
    // Usage over the limit is clamped to zero available, so it also counts as full.
    if (getAvailableSpace() <= 0) {
      throw new DiskQuotaException("The maximum disk space has been reached.");
    }
  }
  
  /**
   * True only if the bytes fit with at least one byte to spare: 100 available and 100 requested
   * gives false.
   */
  public boolean isSpaceAvailable(long bytes) {
    long availableSpace = getAvailableSpace();
    if (availableSpace > 0) {
      if ((availableSpace - bytes) > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Never negative, because usage above the limit yields 0.
   */
  public long getAvailableSpace() {
    long available = maxSpace - usedSpace;
    if (available < 0) {
      available = 0;
    }
    return available;
  }
  
  public String getAvailableSpaceDisplaySize() {
    return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), getAvailableSpace(), false, true);
  }
  
  public double getUsedPercent() {
    // Gives a ratio, not a percentage. With maxSpace at zero, the double division gives NaN
    // (nothing used) or Infinity rather than throwing.
    return Double.valueOf(usedSpace) / Double.valueOf(maxSpace);
  }
  
  public long getExpiresOn() {
    return expiresOn;
  }
  
  public void setExpiresOn(long expiresOn) {
    this.expiresOn = expiresOn;
  }
  
  /**
   * Orders by the root folder's user name, compared case-sensitively. When the names match
   * ignoring case, it orders by virtual path. If this folder's user name is null, the result is 0
   * whatever the other folder holds.
   */
  @Override
  public int compareTo(DiskQuotaFolder file) {
    int result = 0;
    if (getRootFolder().getServiceFileInfo().getUserName() != null) {
      if (getRootFolder().getServiceFileInfo().getUserName().equalsIgnoreCase(file.getRootFolder().getServiceFileInfo().getUserName() )) {
        result = getRootFolder().getServiceFileInfo().getVirtualPath().compareTo(file.getRootFolder().getServiceFileInfo().getVirtualPath());
      } else {
        result = getRootFolder().getServiceFileInfo().getUserName().compareTo(file.getRootFolder().getServiceFileInfo().getUserName());
      }
    }
    return result;
  }
}

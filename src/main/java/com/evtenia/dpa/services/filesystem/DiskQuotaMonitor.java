/*
 * Holds one process-wide cache of DiskQuotaFolder objects, keyed by user id and quota id and
 * created lazily through a holder class. Callers look a folder up by file and can have a new one
 * built and sized on a miss. They can also fetch a folder by key, remove it, or list all cached
 * entries together with their expiry times. updateDiskUsage puts its folder back on every change.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.ExpiringCache;
import com.evtenia.commons.ExpiringObject;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.data.db.DiskQuotaOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiskQuotaMonitor {
  private static final String ID_SEPARATOR = "_";
  private static final long EXPIRATION_TIME = 1000 * 60 * 10; //10 minutes;
  private ExpiringCache<String, DiskQuotaFolder> monitoredFolders = null;
  
  private static class DiskQuotaCacheHolder {
    static DiskQuotaMonitor instance = new DiskQuotaMonitor();
  } 
  
  private DiskQuotaMonitor() {
    super();
    // The second argument is EXPIRATION_TIME in milliseconds, 600,000.
    monitoredFolders = new ExpiringCache<>(50, EXPIRATION_TIME);
  }
  
 
  public static DiskQuotaMonitor getInstance() {
    return DiskQuotaCacheHolder.instance;
  }
  
  public synchronized DiskQuotaFolder getDiskQuotaFolder(String key) {
    return monitoredFolders.get(key);
  }
  
  /**
   * A file is monitored when its option is YES, or NOT_SPECIFIED with a positive quota id.
   * Otherwise null is returned and nothing is cached. On a miss with create set, the new folder is
   * fully sized before it is cached, all under this method's lock.
   */
  public synchronized DiskQuotaFolder getDiskQuotaFolder(ServiceFile file, boolean create) throws FileSystemException {
    if (file == null) return null;
    boolean monitored = false;
    if (DiskQuotaOption.YES.equals(file.getServiceFileInfo().getDiskQuotaOption())) {
      monitored = true;
    }
    if (DiskQuotaOption.NOT_SPECIFIED.equals(file.getServiceFileInfo().getDiskQuotaOption()) && file.getServiceFileInfo().getDiskQuotaId() > 0) {
      monitored = true;
    }
    if (!monitored) return null;
    // A user id 7 and quota id 3 give the key "7_3", so all of one user's files under one quota
    // share a single folder object.
    final String key = getKey(file);
    DiskQuotaFolder result = monitoredFolders.get(key);
    if (result == null && create) {
      result = new DiskQuotaFolder(file);
      result.calculateRootFolderDiskSpace();
      monitoredFolders.put(key, result);
    }
    return result;
  }
  
  public void removeDiskQuotaFolder(ServiceFile file) {
    monitoredFolders.remove(getKey(file));
  }

  public List<DiskQuotaFolder> getDiskQuotaFolders() {
    List<DiskQuotaFolder> list = new ArrayList<DiskQuotaFolder>();
    // Reads each key back through get, so keys whose lookup returns null are left out of the list.
    Iterator<String> itRow = monitoredFolders.getMap().keySet().iterator();
    while (itRow.hasNext()) {
      String key = itRow.next();
      DiskQuotaFolder folder = monitoredFolders.get(key);
      if (folder != null) {
        ExpiringObject<DiskQuotaFolder> expiringFolder = monitoredFolders.getExpiringObject(key);
        if (expiringFolder != null) {
          folder.setExpiresOn(expiringFolder.getExpiresOn());
        }
        list.add(folder);
      }
    }
    return list;
  }
  
  public String getKey(ServiceFile file) {
    return file.getServiceFileInfo().getUserId() + ID_SEPARATOR + file.getServiceFileInfo().getDiskQuotaId();
  }

  /**
   * Uses the same key scheme, taken from the root folder, so putting an existing key replaces its
   * entry.
   */
  public void putDiskQuotaFolder(DiskQuotaFolder diskQuotaFolder) {
    monitoredFolders.put(getKey(diskQuotaFolder.getRootFolder()), diskQuotaFolder);
  }
}

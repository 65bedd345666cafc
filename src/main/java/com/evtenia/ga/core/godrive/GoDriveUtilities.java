/*
 * Helpers that choose where a new GoDrive object is stored and build string keys for locks.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Utility methods for GoDrive.
 */
public class GoDriveUtilities {
  public final static String RESERVED_PREFIX="~";
  
  public static GoDriveStorageLocation getFileStorageLocation(String objectName) throws FileSystemException {
    GoDriveStorageLocation l;
    String                 dateFolderName=null;
    
    // Locale.US keeps the yyyy-MM-dd digits ASCII, so objects stored on the same day share one
    // folder named by that date.
    dateFolderName=new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(new Timestamp(System.currentTimeMillis()));
    // The path is relative: date folder, separator, object name, placed on whatever volume the
    // volume cache currently reports.
    l=new GoDriveStorageLocation(GoDriveVolumeCache.getInstance().getCurrentVolumeId(),dateFolderName+ File.separator+objectName);
    
    BaseFile file=GoDriveAPI.getFile(l);
    // Creates the date folder on first use; the file itself is not created here.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
    return(l);
  }
  
  /**
   * For id 7 and asset "a.txt" the key is "7-a.txt".
   */
  public static String generateLockKey(int id,String assetName) {
    return (String.valueOf(id) + "-" + assetName);
  }
  
  public static String generateLockKey(int id) {
    return(String.valueOf(id));
  }
  
  public static String generateLockKey(int id1,int id2,int id3) {
    return(String.valueOf(id1) + "-" + String.valueOf(id2) + String.valueOf(id3));
  }
}

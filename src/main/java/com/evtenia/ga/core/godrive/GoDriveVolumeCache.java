/*
 * Lazily created singleton that holds one GoDrive volume record read through GoDriveAPI and
 * resolves volume-relative paths against that volume's root. init runs on the first getInstance
 * call and again on each reinit. A DAOException is logged and leaves the previous value in place,
 * which is null after a failed first load.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveVolumeCache { 
  private static final Logger	LOGGER=LoggerFactory.getLogger(GoDriveVolumeCache.class);
  
  private GoDriveVolumeVO       volume=null;
  
  private static class InstanceHolder {
    public static final GoDriveVolumeCache INSTANCE=new GoDriveVolumeCache();
  }

  private GoDriveVolumeCache() {
    init();
  }
    
  public static GoDriveVolumeCache getInstance() {
    return(InstanceHolder.INSTANCE);
  }
  
  private void init() {
    try {
      this.volume=GoDriveAPI.getVolume();
    }
    catch (DAOException e) {
      LOGGER.error(e.getMessage(),e);
    } 
  }
  
  /**
   * Rereads the volume record so that later calls see the current stored values.
   */
  public void reinit() {
    init();
  }
  
  /**
   * Throws NullPointerException while volume is still null after a failed load.
   */
  public int getCurrentVolumeId() {
    return(this.volume.getId());
  }
  
  public GoDriveVolumeVO getVolume(int id) {
    return(this.volume);
  }
  
  /**
   * Resolves the volume's root path as a local or network file, then resolves path beneath that
   * root.
   */
  public BaseFile resolve(int volumeId,String path) throws FileSystemException {
    BaseFile    vp=FileSystemUtilities.resolveLocalOrNetworkFile(-1,getVolume(volumeId).getPath());
    
    return(vp.resolve(path));
  }
}

/*
 * Pairs a volume id with a path relative to that volume's root; there are no setters, so both
 * values stay as constructed.
 */
package com.evtenia.ga.core.godrive;

public class GoDriveStorageLocation {
  private int			volumeId=0;
  private String	relativePath=null; 
  
  public GoDriveStorageLocation(int volumeId,String path) {
    this.volumeId=volumeId;
    this.relativePath=path;
  }
  
  public String getRelativePath() {
    return(this.relativePath);
  }
  
  public int getVolumeId() {
    return(this.volumeId);
  }
}

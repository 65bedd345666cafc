/*
 * Mutable holder for one backup request: whether to back up, the folder path, the compression
 * format and the resolved target file.
 */
package com.evtenia.ga.core.backups;

import java.io.File;

/**
 * A basic POJO representation of the properties of each backup.
 * 
 */
public class BackupInformation {

  private boolean           createBackup;
  private String            backupFolderPath;
  private CompressionFormat compressionFormat;
  private File              backupTarget;

  /**
   * Defaults to no backup, with every reference field null until the caller sets it.
   */
  public BackupInformation() {
    this.createBackup = false;
    this.backupFolderPath = null;
    this.compressionFormat = null;
    this.backupTarget = null;
  }

  public boolean isCreateBackup() {
    return createBackup;
  }

  public void setCreateBackup(boolean createBackup) {
    this.createBackup = createBackup;
  }

  public File getBackupTarget() {
    return backupTarget;
  }

  public void setBackupTarget(File backupTarget) {
    this.backupTarget = backupTarget;
  }

  public String getBackupFolderPath() {
    return backupFolderPath;
  }

  public void setBackupFolderPath(String backupFolderPath) {
    this.backupFolderPath = backupFolderPath;
  }

  public CompressionFormat getCompressionFormat() {
    return compressionFormat;
  }

  public void setCompressionFormat(CompressionFormat compressionFormat) {
    this.compressionFormat = compressionFormat;
  }
}

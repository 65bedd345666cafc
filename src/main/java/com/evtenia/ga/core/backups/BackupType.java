/*
 * Kinds of backup; getBackupFolder maps each to its own folder.
 */
package com.evtenia.ga.core.backups;

public enum BackupType {
  ENCRYPTED_FOLDER, DERBY_DATABASE, AUDIT_LOG_INDEX
}

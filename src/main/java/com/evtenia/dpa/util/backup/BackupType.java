/*
 * Kinds of backup; each picks its default folder under the backups directory.
 */
package com.evtenia.dpa.util.backup;

public enum BackupType {
	ENCRYPTED_FOLDER, DERBY_DATABASE
}

/*
 * Archive format for a backup; NONE produces a plain directory copy.
 */
package com.evtenia.dpa.util.backup;

public enum CompressionFormat {
	NONE, ZIP, TAR_GZ
}

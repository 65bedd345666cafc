package com.evtenia.ga.core.backups;

/**
 * The {@link CompressionFormat} enumeration holds the various compression types
 * that the backup APIs support.
 * 
 */
public enum CompressionFormat {

  NONE,

  ZIP,

  TAR_GZ;
}

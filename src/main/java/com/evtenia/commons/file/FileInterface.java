package com.evtenia.commons.file;

/**
 * Common type of the entries of a file list, local or remote.
 */
public interface FileInterface {
}

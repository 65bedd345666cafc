/*
 * Common view of an open SFTP handle: its service file and the path it was opened with.
 */
package com.evtenia.dpa.services.filesystem.sftp;

import com.evtenia.dpa.services.filesystem.ServiceFile;

public interface OpenFile {

    ServiceFile getFile();

    String getPath();
}

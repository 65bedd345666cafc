package com.evtenia.gofast.server.impl;

import com.evtenia.gofast.common.file.GoFastFile;

import java.io.IOException;

/**
 * The files a GoFast user sees, by absolute virtual path ("/" is the user's root).
 */
public interface GoFastFileSystem {
	/**
	 * Paths are virtual; each implementation maps them onto real storage.
	 */
	GoFastFile getFile(String path) throws IOException;
}

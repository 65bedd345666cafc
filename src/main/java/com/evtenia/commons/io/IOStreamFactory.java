package com.evtenia.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.evtenia.commons.file.BaseFile;

/**
 * Opens streams on files in the way a job needs, for example with encrypted folder settings.
 */
public interface IOStreamFactory {

	/**
	 * Implementations decide how bytes are transformed, for example by the job's encrypted folder
	 * settings.
	 */
	InputStream getInputStream(BaseFile file) throws IOException;

	OutputStream getOutputStream(BaseFile file) throws IOException;
}

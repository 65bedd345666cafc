package com.evtenia.ga.core.services.gofast;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.gofast.common.GoFastException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a GoFast server file as a BaseFile for the NIO path of a transfer. Every call goes to the
 * service file it wraps, except the streams: they come from the GoFast file, so its permission
 * checks, append offset, content scan and monitoring apply.
 */
public class GoFastFileBaseFileAdapter extends BaseFileWrapper {

	private GoFastServerFileImpl file = null;
	private boolean append = false;

	/**
	 * @param append true to write after the current end of the file
	 */
	public GoFastFileBaseFileAdapter(GoFastServerFileImpl file, boolean append) {
		this.file = file;
		this.append = append;
		// Calls the wrapper does not override go to this service file, so it must be the one the
		// GoFast file wraps.
		this.wrappedFile = (BaseFile) file.getWrappedFile();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try {
			return file.getInputStream(true);
		} catch (GoFastException e) {
			// BaseFile callers expect only IOException, so the GoFast error is wrapped and keeps
			// its message and cause.
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException {
		// The options are ignored; the stream is always the one the GoFast file gives.
		return getInputStream();
	}

	/**
	 * GoFastServerFileImpl turns monitoring on when it is asked for an unmonitored stream, so the
	 * stream is asked for with false to have the transfer monitored.
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		try {
			return file.getOutputStream(append, false);
		} catch (GoFastException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException {
		// The options are ignored, so append comes only from the constructor.
		return getOutputStream();
	}
}

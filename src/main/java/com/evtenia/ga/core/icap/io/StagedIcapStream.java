package com.evtenia.ga.core.icap.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes straight through to the target stream, which itself keeps the content staged until it
 * is completed (a GoDrive upload, a multipart S3 upload). The plain close only flushes; the scan
 * verdict is applied by {@link #close(boolean)}, which hands the target to the close handler
 * together with whether to abort, once.
 */
public class StagedIcapStream extends IcapFileStream {

	private final OutputStream target;

	private final IcapOnCloseHandler onClose;

	/**
	 * Set once by close(boolean). Afterwards writes fail and flush does nothing.
	 */
	private boolean closed = false;

	public StagedIcapStream(OutputStream target, IcapOnCloseHandler onClose) {
		this.target = target;
		this.onClose = onClose;
	}

	@Override
	public void write(int b) throws IOException {
		checkOpen();
		target.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		checkOpen();
		target.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		// After close(boolean) the target belongs to the close handler, so it is not touched
		// again.
		if (!closed) {
			target.flush();
		}
	}

	/**
	 * Only flushes: the target is completed or aborted by {@link #close(boolean)}.
	 */
	@Override
	public void close() throws IOException {
		flush();
	}

	@Override
	public synchronized void close(boolean abort) throws IOException {
		if (closed) {
			return;
		}
		// Set before the handler runs, so a handler that throws is still never called twice.
		closed = true;
		onClose.onClose(target, abort);
	}

	private void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("The stream is closed.");
		}
	}
}

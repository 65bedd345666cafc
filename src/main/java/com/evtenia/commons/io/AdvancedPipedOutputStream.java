package com.evtenia.commons.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The writing end of a pipe to an {@link AdvancedPipedInputStream}. Writes wait while the pipe
 * is full; closing ends the stream for the reader.
 */
public class AdvancedPipedOutputStream extends OutputStream {

	private AdvancedPipedInputStream sink = null;
	private IOException externalException = null;
	private boolean closed = false;
	private boolean writePaused = false;

	/**
	 * An end that is connected later with {@link #connect(AdvancedPipedInputStream)}.
	 */
	public AdvancedPipedOutputStream() throws IOException {
	}

	public AdvancedPipedOutputStream(AdvancedPipedInputStream sink) throws IOException {
		connect(sink);
	}

	/**
	 * Connects this end to the reading end.
	 */
	public synchronized void connect(AdvancedPipedInputStream sink) throws IOException {
		if (this.sink != null) {
			throw new IOException("Already connected");
		}
		this.sink = sink;
		if (externalException != null) {
			sink.setWriterException(externalException);
		}
		// A pause or exception set before connecting takes effect now.
		sink.setWriteSidePaused(writePaused);
	}

	/**
	 * While paused, writes wait (an exception set from outside or the reader closing the pipe
	 * still ends them), as while the transfer behind the pipe is being resumed.
	 */
	public void setWriteSidePaused(boolean paused) {
		AdvancedPipedInputStream target;
		// As in the other setters, the sink is called after this end's lock is released.
		synchronized (this) {
			writePaused = paused;
			target = sink;
		}
		if (target != null) {
			target.setWriteSidePaused(paused);
		}
	}

	/**
	 * @return true once the reading end has closed the pipe
	 */
	public boolean isClosedByReader() {
		AdvancedPipedInputStream target;
		synchronized (this) {
			target = sink;
		}
		return target != null && target.isClosedByReader();
	}

	/**
	 * Makes the next writes throw the exception.
	 */
	public void setExternalException(IOException exception) {
		AdvancedPipedInputStream target;
		synchronized (this) {
			externalException = exception;
			target = sink;
		}
		if (target != null) {
			target.setWriterException(exception);
		}
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		// receive runs without this end's lock, so close or setExternalException can proceed while
		// a write waits for room. Either one ends that wait with an exception.
		sink().receive(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		AdvancedPipedInputStream target;
		synchronized (this) {
			if (externalException != null) {
				throw externalException;
			}
			target = sink;
		}
		if (target != null) {
			target.checkWriter();
		}
	}

	/**
	 * Ends the stream for the reader, which reads what is left and then the end.
	 */
	@Override
	public void close() throws IOException {
		AdvancedPipedInputStream target;
		synchronized (this) {
			// Closing twice does nothing. Closing an unconnected end only marks it closed.
			if (closed) {
				return;
			}
			closed = true;
			target = sink;
		}
		if (target != null) {
			target.closeWriter();
		}
	}

	/**
	 * A set exception is reported before "not connected" and "closed".
	 */
	private synchronized AdvancedPipedInputStream sink() throws IOException {
		if (externalException != null) {
			throw externalException;
		}
		if (sink == null) {
			throw new IOException("Pipe not connected");
		}
		if (closed) {
			throw new IOException("Pipe closed");
		}
		return sink;
	}
}

package com.evtenia.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * The reading end of a pipe between two threads, fed by an {@link AdvancedPipedOutputStream}.
 * Unlike java.io.PipedInputStream it does not depend on the writing thread staying alive: the
 * pipe ends when the writer closes it, and either side can be made to fail with an exception
 * set from outside, such as a network failure of the transfer behind the pipe.
 */
public class AdvancedPipedInputStream extends InputStream {

	private static final int DEFAULT_BUFFER_SIZE = 65536;

	/**
	 * Ring buffer: count bytes start at readPos and wrap to index 0. The rule 0 <= count <=
	 * buffer.length always holds.
	 */
	private final byte[] buffer;
	private int readPos = 0;
	private int count = 0;
	private boolean writerClosed = false;
	private boolean readerClosed = false;
	private IOException readerException = null;
	private IOException writerException = null;
	private boolean readPaused = false;
	private boolean writePaused = false;

	public AdvancedPipedInputStream() {
		this(DEFAULT_BUFFER_SIZE);
	}

	public AdvancedPipedInputStream(int bufferSize) {
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("Buffer size must be positive");
		}
		this.buffer = new byte[bufferSize];
	}

	/**
	 * Makes the next reads throw the exception.
	 */
	public synchronized void setExternalException(IOException exception) {
		// Wakes readers that are waiting, so they throw now rather than when their wait ends.
		this.readerException = exception;
		notifyAll();
	}

	/**
	 * While paused, reads wait (an exception set from outside or the end of the pipe still ends
	 * them), as while the transfer behind the pipe is being resumed.
	 */
	public synchronized void setReadSidePaused(boolean paused) {
		this.readPaused = paused;
		notifyAll();
	}

	/**
	 * @return true once the writing end has closed the pipe
	 */
	public synchronized boolean isClosedByWriter() {
		return writerClosed;
	}

	synchronized void setWriteSidePaused(boolean paused) {
		this.writePaused = paused;
		notifyAll();
	}

	synchronized boolean isClosedByReader() {
		return readerClosed;
	}

	synchronized void setWriterException(IOException exception) {
		this.writerException = exception;
		notifyAll();
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		// The mask turns byte 0xFF into 255, so it cannot be confused with the end value -1.
		return n < 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		// An exception wins over buffered bytes. After the writer closes, buffered bytes are still
		// returned, and -1 comes only once they are gone.
		while (true) {
			if (readerException != null) {
				throw readerException;
			}
			if (readerClosed) {
				throw new IOException("Pipe closed");
			}
			if (readPaused && !writerClosed) {
				waitForChange();
				continue;
			}
			if (count > 0) {
				break;
			}
			if (writerClosed) {
				return -1;
			}
			waitForChange();
		}
		// Example with an 8-byte buffer, readPos 6, count 4, len 10: two bytes come from 6 and 7,
		// two from 0 and 1, and readPos becomes 2.
		int n = Math.min(len, count);
		int first = Math.min(n, buffer.length - readPos);
		System.arraycopy(buffer, readPos, b, off, first);
		if (n > first) {
			System.arraycopy(buffer, 0, b, off + first, n - first);
		}
		readPos = (readPos + n) % buffer.length;
		count -= n;
		notifyAll();
		return n;
	}

	@Override
	public synchronized int available() throws IOException {
		if (readerException != null) {
			throw readerException;
		}
		return count;
	}

	@Override
	public synchronized void close() throws IOException {
		readerClosed = true;
		// Drops unread bytes; the writer's next receive then fails with "Pipe closed by the
		// reader".
		count = 0;
		notifyAll();
	}

	/**
	 * Puts bytes into the pipe for the reader, waiting while it is full.
	 */
	synchronized void receive(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			while (true) {
				if (writerException != null) {
					throw writerException;
				}
				if (readerClosed) {
					throw new IOException("Pipe closed by the reader");
				}
				if (writerClosed) {
					throw new IOException("Pipe closed");
				}
				if (!writePaused && count < buffer.length) {
					break;
				}
				waitForChange();
			}
			// A copy stops at the array end, and the loop writes the rest from index 0. With 8
			// bytes, readPos 2 and count 3, writePos is 5 and at most 3 bytes go in first.
			int writePos = (readPos + count) % buffer.length;
			int n = Math.min(len, Math.min(buffer.length - count, buffer.length - writePos));
			System.arraycopy(b, off, buffer, writePos, n);
			count += n;
			off += n;
			len -= n;
			notifyAll();
		}
	}

	synchronized void checkWriter() throws IOException {
		if (writerException != null) {
			throw writerException;
		}
	}

	synchronized void closeWriter() {
		writerClosed = true;
		notifyAll();
	}

	private void waitForChange() throws InterruptedIOException {
		try {
			// The timed wait makes every loop recheck the state at least once a second.
			wait(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting on the pipe");
		}
	}
}

package com.evtenia.commons.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes on until a limit is reached; a write past the limit fails with
 * {@link SizeLimitExceededException} and writes nothing of that call.
 */
public class SizeLimitedOutputStream extends FilterOutputStream {

	private final long limit;
	private long count = 0;

	/**
	 * @param limit
	 *            the most bytes allowed; 0 or less means no limit
	 */
	public SizeLimitedOutputStream(OutputStream out, long limit) {
		super(out);
		this.limit = limit;
	}

	@Override
	public void write(int b) throws IOException {
		check(1);
		out.write(b);
		count++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		check(len);
		out.write(b, off, len);
		// Counted only after the write succeeds, so a failed write does not use up the limit.
		count += len;
	}

	private void check(int len) throws SizeLimitExceededException {
		// Reaching the limit exactly is allowed: with limit 10 and 8 bytes written, a write of 2
		// passes and a write of 3 fails.
		if (limit > 0 && count + len > limit) {
			throw new SizeLimitExceededException("The size limit of " + limit + " bytes is exceeded");
		}
	}
}

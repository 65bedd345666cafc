package com.evtenia.dpa.drummond;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes a stream on and writes a copy of every byte read to another stream, so a test case can
 * keep the raw transport or payload. Closing this stream closes the copy too.
 */
public class DrummondInputStream extends FilterInputStream
{
	private final OutputStream copy;

	public DrummondInputStream(InputStream in, OutputStream copy)
	{
		super(in);
		this.copy = copy;
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		if (b >= 0)
			copy.write(b);
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int count = super.read(buffer, offset, length);
		if (count > 0)
			copy.write(buffer, offset, count);
		return count;
	}

	/**
	 * Skipped bytes are read, so that the copy stays whole.
	 */
	@Override
	public long skip(long n) throws IOException
	{
		byte[] buffer = new byte[8192];
		long skipped = 0;
		while (skipped < n)
		{
			// Goes through read so that skipped bytes also reach the copy. The cast is safe
			// because the count is at most 8192. A zero or negative n returns 0.
			int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (count < 0)
				break;
			skipped += count;
		}
		return skipped;
	}

	@Override
	public boolean markSupported()
	{
		// A reset would read bytes again and write them to the copy a second time.
		return false;
	}

	@Override
	public void close() throws IOException
	{
		try
		{
			super.close();
		}
		finally
		{
			// In finally so that the copy is closed even when closing the source throws.
			copy.close();
		}
	}
}

package com.evtenia.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Turns the network ASCII line endings (CR LF) of a stream into the platform's line separator.
 * On a platform whose separator is CR LF the stream passes unchanged.
 */
public class FromNetASCIIInputStream extends PushbackInputStream {

	private static final byte[] LINE_SEPARATOR = System.lineSeparator().getBytes();
	private static final boolean NO_CONVERSION = System.lineSeparator().equals("\r\n");

	public FromNetASCIIInputStream(InputStream in) {
		// Room for the rest of the separator after CR LF, or for the one byte read after a lone
		// CR.
		super(in, LINE_SEPARATOR.length + 1);
	}

	@Override
	public int read() throws IOException {
		int c = super.read();
		if (NO_CONVERSION || c != '\r') {
			return c;
		}
		int next = super.read();
		// A CR followed by anything other than LF, or by the end of the stream, is passed on
		// unchanged.
		if (next != '\n') {
			if (next != -1) {
				unread(next);
			}
			return c;
		}
		unread(LINE_SEPARATOR, 1, LINE_SEPARATOR.length - 1);
		return LINE_SEPARATOR[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int c = read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte) c;
		int n = 1;
		// After the first byte, reading continues only while bytes are available, so the call does
		// not wait to fill the whole array.
		while (n < len && (super.available() > 0)) {
			c = read();
			if (c == -1) {
				break;
			}
			b[off + n++] = (byte) c;
		}
		return n;
	}

	@Override
	public int available() throws IOException {
		return NO_CONVERSION ? super.available() : Math.max(0, super.available() - 1);
	}
}

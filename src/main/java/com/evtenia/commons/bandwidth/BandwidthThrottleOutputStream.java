package com.evtenia.commons.bandwidth;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.TransferInfo;

/**
 * An output stream that shows among the active transfers and, if throttled, keeps to its share of
 * the bandwidth limit. It leaves the list when closed.
 */
public class BandwidthThrottleOutputStream extends FilterOutputStream implements BandwidthThrottleStream {

	private final ThrottleState state;

	/**
	 * Takes the transfer info from the file.
	 */
	public BandwidthThrottleOutputStream(OutputStream out, BaseFile file, boolean throttled) {
		this(out, file, throttled, null);
	}

	public BandwidthThrottleOutputStream(OutputStream out, BaseFile file, boolean throttled, TransferInfo transferInfo) {
		super(out);
		// With no transfer info, an output stream counts as outbound, so it shares the limit for
		// data leaving the server.
		this.state = new ThrottleState(file, throttled, transferInfo, true);
	}

	@Override
	public void write(int b) throws IOException {
		// The byte is counted only after the wrapped stream took it, so a failed write adds
		// nothing.
		out.write(b);
		state.transferred(1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The write goes in chunks so that each pause after a chunk stays short. A zero or
		// negative len writes nothing.
		while (len > 0) {
			int n = state.chunk(len);
			out.write(b, off, n);
			state.transferred(n);
			off += n;
			len -= n;
		}
	}

	@Override
	public void close() throws IOException {
		// The stream leaves the active list even if closing the wrapped stream throws. A second
		// close changes nothing.
		try {
			super.close();
		} finally {
			state.close();
		}
	}

	@Override
	public String getId() {
		return state.getId();
	}

	@Override
	public boolean isThrottled() {
		return state.isThrottled();
	}

	@Override
	public long getTotalBytesTransferred() {
		return state.getTotalBytesTransferred();
	}

	@Override
	public TransferInfo getTransferInfo() {
		return state.getTransferInfo();
	}
}

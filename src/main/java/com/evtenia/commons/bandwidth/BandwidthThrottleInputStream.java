package com.evtenia.commons.bandwidth;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.TransferInfo;

/**
 * An input stream that shows among the active transfers and, if throttled, keeps to its share of
 * the bandwidth limit. It leaves the list when closed.
 */
public class BandwidthThrottleInputStream extends FilterInputStream implements BandwidthThrottleStream {

	private final ThrottleState state;

	/**
	 * Takes the transfer info from the file.
	 */
	public BandwidthThrottleInputStream(InputStream in, BaseFile file, boolean throttled) {
		this(in, file, throttled, null);
	}

	public BandwidthThrottleInputStream(InputStream in, BaseFile file, boolean throttled, TransferInfo transferInfo) {
		super(in);
		this.state = new ThrottleState(file, throttled, transferInfo, false);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b >= 0) {
			state.transferred(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// The request may be shortened by the throttle state; callers must accept fewer bytes than
		// asked.
		int n = in.read(b, off, state.chunk(len));
		// End of stream (-1) and empty reads are not counted.
		if (n > 0) {
			state.transferred(n);
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			// In finally, so the stream leaves the monitor even if the underlying close throws.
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

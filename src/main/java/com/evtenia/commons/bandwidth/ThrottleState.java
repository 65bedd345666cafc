package com.evtenia.commons.bandwidth;

import java.io.InterruptedIOException;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.TransferInfo;

/**
 * The shared part of the throttled streams: their registration with the monitor, the byte
 * count, and the pause that keeps a stream at its share of the limit.
 */
final class ThrottleState implements BandwidthThrottleStream {

	/** Length of the window over which the rate is kept, in milliseconds. */
	private static final long WINDOW = 1000;

	private final String id;
	private final boolean throttled;
	private final boolean outbound;
	private final TransferInfo transferInfo;
	private long total = 0;
	private long windowStart = System.currentTimeMillis();
	private long windowBytes = 0;
	private boolean closed = false;

	ThrottleState(BaseFile file, boolean throttled, TransferInfo transferInfo, boolean outputStream) {
		// The stream is registered while it is being built, so it shows as active from its first
		// byte.
		this.id = BandwidthThrottleMonitor.getInstance().newId();
		this.throttled = throttled;
		// Given transfer info wins over the file's. With neither, it stays null.
		this.transferInfo = transferInfo != null ? transferInfo : file == null ? null : file.getTransferInfo();
		// Transfer info fixes the direction. Otherwise the kind of stream does.
		this.outbound = this.transferInfo != null ? this.transferInfo.isOutbound() : outputStream;
		BandwidthThrottleMonitor.getInstance().register(this, outbound);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public boolean isThrottled() {
		return throttled;
	}

	@Override
	public synchronized long getTotalBytesTransferred() {
		return total;
	}

	@Override
	public TransferInfo getTransferInfo() {
		return transferInfo;
	}

	/**
	 * Counts the bytes moved and, if throttled, waits until they fit the stream's rate.
	 */
	void transferred(int bytes) throws InterruptedIOException {
		long sleep = 0;
		synchronized (this) {
			total += bytes;
			if (!throttled) {
				return;
			}
			long rate = BandwidthThrottleMonitor.getInstance().getStreamRate(outbound);
			long now = System.currentTimeMillis();
			// A rate of zero or less means no limit. A window left open for over ten seconds
			// starts again, so idle time cannot be spent later in one unpaused burst.
			if (rate <= 0 || now - windowStart > WINDOW * 10) {
				windowStart = now;
				windowBytes = 0;
				if (rate <= 0) {
					return;
				}
			}
			windowBytes += bytes;
			// For example, at 1000 bytes per second with 1500 bytes in the window, the bytes are
			// due 1500 ms after its start; at 500 ms in, the stream sleeps 1000 ms.
			long due = windowStart + windowBytes * 1000 / rate;
			sleep = due - now;
			// After a full window with nothing owed, counting starts afresh, so the rate follows
			// recent traffic.
			if (now - windowStart >= WINDOW && sleep <= 0) {
				windowStart = now;
				windowBytes = 0;
			}
		}
		// The sleep runs outside the lock, so reading the total is not held up during a pause.
		if (sleep > 0) {
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so that callers can still see it.
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("Interrupted while throttling");
			}
		}
	}

	/**
	 * Returns how many bytes to move at most in one call, so that a pause stays short.
	 */
	int chunk(int len) {
		if (!throttled) {
			return len;
		}
		long rate = BandwidthThrottleMonitor.getInstance().getStreamRate(outbound);
		if (rate <= 0) {
			return len;
		}
		// A quarter second's worth at the current rate, and at least one byte. At 1000 bytes per
		// second that is 250 bytes, so a pause lasts about 250 ms.
		return (int) Math.max(1, Math.min(len, rate / 4));
	}

	/**
	 * Only the first call unregisters. The monitor is called outside the lock.
	 */
	void close() {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		BandwidthThrottleMonitor.getInstance().unregister(this);
	}
}

package com.evtenia.commons.bandwidth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.evtenia.commons.file.TransferInfo;

class BandwidthThrottleOutputStreamTest {

	/**
	 * A minimal outbound transfer for the stream to report; clone returns an Info of this class.
	 */
	private static final class Info extends TransferInfo {
		private static final long serialVersionUID = 1L;

		Info() {
			super("file.bin");
			setOutbound(true);
		}

		@Override
		public TransferType getType() {
			return TransferType.SERVICE;
		}

		@Override
		public TransferInfo clone() {
			return new Info();
		}
	}

	/**
	 * The monitor is a single shared instance, so shutting it down after each test keeps limits
	 * and open streams from reaching the next test.
	 */
	@AfterEach
	void shutdown() {
		BandwidthThrottleMonitor.getInstance().shutdown();
	}

	private static long write(boolean throttled, int bytes) throws Exception {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		long start = System.nanoTime();
		try (OutputStream out = new BandwidthThrottleOutputStream(target, null, throttled, new Info())) {
			byte[] chunk = new byte[4096];
			for (int written = 0; written < bytes; written += chunk.length) {
				out.write(chunk, 0, Math.min(chunk.length, bytes - written));
			}
		}
		assertEquals(bytes, target.size());
		// Elapsed time in milliseconds: nanoseconds divided by 1,000,000.
		return (System.nanoTime() - start) / 1000000;
	}

	@Test
	void throttledStreamKeepsToTheOutboundLimit() throws Exception {
		BandwidthThrottleFilter always = new BandwidthThrottleFilter(true, false, null, null, false, 0);
		// Outbound limit of 100 * 1024 = 102400 bytes per second, with the filter named always on
		// both sides.
		BandwidthThrottleMonitor.getInstance().initialize(new BandwidthThrottleSettings(0, 100 * 1024, always, always, null));

		// 150 KB at 100 KB/s needs about 1.5 s; the bounds of 1.3 s and 4 s leave room for timer
		// slack on a slow machine.
		long millis = write(true, 150 * 1024);
		assertTrue(millis >= 1300, "150 KB at 100 KB/s took " + millis + " ms");
		assertTrue(millis < 4000, "150 KB at 100 KB/s took " + millis + " ms");
		assertTrue(write(false, 150 * 1024) < 1000, "an unthrottled stream is not slowed");
	}

	@Test
	void openStreamsAreListedByDirectionUntilClosed() throws Exception {
		// No limit is set here, but an unthrottled stream is still listed by the monitor while it
		// is open.
		OutputStream out = new BandwidthThrottleOutputStream(new ByteArrayOutputStream(), null, false, new Info());
		out.write(new byte[10]);
		BandwidthThrottleStream listed = BandwidthThrottleMonitor.getInstance().getOutboundStreams().values().iterator().next();
		assertEquals(10, listed.getTotalBytesTransferred());
		assertTrue(BandwidthThrottleMonitor.getInstance().getInboundStreams().isEmpty());
		// Closing the stream removes it from the monitor's list.
		out.close();
		assertTrue(BandwidthThrottleMonitor.getInstance().getOutboundStreams().isEmpty());
	}
}

package com.evtenia.commons.bandwidth;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the streams of the transfers in progress and shares each direction's bandwidth limit
 * among the throttled ones: with a limit of L bytes per second and n throttled streams in a
 * direction, each may move L / n bytes per second.
 */
public final class BandwidthThrottleMonitor {

	private static final BandwidthThrottleMonitor INSTANCE = new BandwidthThrottleMonitor();

	private final Map<String, BandwidthThrottleStream> inboundStreams = new LinkedHashMap<String, BandwidthThrottleStream>();
	private final Map<String, BandwidthThrottleStream> outboundStreams = new LinkedHashMap<String, BandwidthThrottleStream>();
	private final Map<String, Boolean> throttledIds = new LinkedHashMap<String, Boolean>();
	private final AtomicLong nextId = new AtomicLong();
	private int inboundThrottled = 0;
	private int outboundThrottled = 0;
	/**
	 * Volatile and read once into a local by each user, so shutdown can clear it while rates are
	 * being computed.
	 */
	private volatile BandwidthThrottleSettings settings = null;

	private BandwidthThrottleMonitor() {
	}

	public static BandwidthThrottleMonitor getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the limits; until this is called, nothing is throttled.
	 */
	public void initialize(BandwidthThrottleSettings settings) {
		// Not locked: the volatile write is enough, and later rate calls see the new limits.
		this.settings = settings;
	}

	/**
	 * Stops throttling and forgets the streams.
	 */
	public synchronized void shutdown() {
		settings = null;
		inboundStreams.clear();
		outboundStreams.clear();
		throttledIds.clear();
		inboundThrottled = 0;
		outboundThrottled = 0;
	}

	/**
	 * Returns a copy of the monitored streams into the server, by id.
	 */
	public synchronized Map<String, BandwidthThrottleStream> getInboundStreams() {
		// A copy, so callers can iterate while streams come and go.
		return Collections.unmodifiableMap(new LinkedHashMap<String, BandwidthThrottleStream>(inboundStreams));
	}

	/**
	 * Returns a copy of the monitored streams out of the server, by id.
	 */
	public synchronized Map<String, BandwidthThrottleStream> getOutboundStreams() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, BandwidthThrottleStream>(outboundStreams));
	}

	/**
	 * Returns a new stream id, prefixed with the system name in a cluster.
	 */
	String newId() {
		BandwidthThrottleSettings current = settings;
		// The counter needs no lock; the system name prefix keeps ids distinct across cluster
		// systems.
		String id = String.valueOf(nextId.incrementAndGet());
		if (current != null && current.getSystemInfo() != null && current.getSystemInfo().isClusterEnabled()) {
			id = current.getSystemInfo().getSystemName() + ":" + id;
		}
		return id;
	}

	/**
	 * Adds a stream; it is listed if it has transfer info, and counted for sharing if throttled.
	 */
	synchronized void register(BandwidthThrottleStream stream, boolean outbound) {
		// Listing and counting are separate: a throttled stream without transfer info still takes
		// a share.
		if (stream.getTransferInfo() != null) {
			(outbound ? outboundStreams : inboundStreams).put(stream.getId(), stream);
		}
		if (stream.isThrottled()) {
			// The direction is remembered by id, so unregister decrements the right counter even
			// for unlisted streams.
			throttledIds.put(stream.getId(), Boolean.valueOf(outbound));
			if (outbound) {
				outboundThrottled++;
			} else {
				inboundThrottled++;
			}
		}
	}

	synchronized void unregister(BandwidthThrottleStream stream) {
		inboundStreams.remove(stream.getId());
		outboundStreams.remove(stream.getId());
		// Unregistering a stream that was never counted, or one forgotten by shutdown, changes no
		// counter.
		Boolean outbound = throttledIds.remove(stream.getId());
		if (outbound != null) {
			if (outbound.booleanValue()) {
				outboundThrottled--;
			} else {
				inboundThrottled--;
			}
		}
	}

	/**
	 * Returns the bytes per second that one throttled stream of the direction may move now, or 0
	 * if it is not limited.
	 */
	long getStreamRate(boolean outbound) {
		BandwidthThrottleSettings current = settings;
		if (current == null) {
			return 0;
		}
		long max = current.getMaxBytes(outbound);
		BandwidthThrottleFilter filter = current.getFilter(outbound);
		// A null filter means the limit applies at all times.
		if (max <= 0 || (filter != null && !filter.isActive(Calendar.getInstance()))) {
			return 0;
		}
		int streams;
		synchronized (this) {
			// Only the count needs the lock; the settings are already held in the local.
			streams = outbound ? outboundThrottled : inboundThrottled;
		}
		// Example: a limit of 1,000,000 with 3 streams gives 333,333 each. With no streams the
		// divisor is 1, and the floor of 1 keeps a tiny limit (2 over 3 streams) from reading as
		// 0, which means unlimited.
		return Math.max(1, max / Math.max(1, streams));
	}
}

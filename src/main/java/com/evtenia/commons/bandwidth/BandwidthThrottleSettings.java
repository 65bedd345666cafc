package com.evtenia.commons.bandwidth;

/**
 * The bandwidth limits: bytes per second for transfers into and out of the server, shared by the
 * throttled transfers of each direction, and when each limit applies.
 */
public class BandwidthThrottleSettings {

	/**
	 * Bytes per second. Each limit is shared by all throttled streams of that direction.
	 */
	private final long inboundMaxBytes;
	private final long outboundMaxBytes;
	private final BandwidthThrottleFilter inboundFilter;
	private final BandwidthThrottleFilter outboundFilter;
	private final BandwidthThrottleSystemInfo systemInfo;

	public BandwidthThrottleSettings(long inboundMaxBytes, long outboundMaxBytes, BandwidthThrottleFilter inboundFilter,
			BandwidthThrottleFilter outboundFilter, BandwidthThrottleSystemInfo systemInfo) {
		this.inboundMaxBytes = inboundMaxBytes;
		this.outboundMaxBytes = outboundMaxBytes;
		this.inboundFilter = inboundFilter;
		this.outboundFilter = outboundFilter;
		this.systemInfo = systemInfo;
	}

	/**
	 * True picks the limit for data leaving the server, false the limit for data coming in.
	 */
	long getMaxBytes(boolean outbound) {
		return outbound ? outboundMaxBytes : inboundMaxBytes;
	}

	/**
	 * The filter decides when the limit of that direction applies.
	 */
	BandwidthThrottleFilter getFilter(boolean outbound) {
		return outbound ? outboundFilter : inboundFilter;
	}

	BandwidthThrottleSystemInfo getSystemInfo() {
		return systemInfo;
	}
}

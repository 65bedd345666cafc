package com.evtenia.commons.bandwidth;

/**
 * What the bandwidth throttle needs to know about the server it runs on.
 */
public interface BandwidthThrottleSystemInfo {

	/**
	 * True when this server runs as one member of a cluster.
	 */
	boolean isClusterEnabled();

	/**
	 * Returns the name of this system, which sets its streams apart from other cluster members'.
	 */
	String getSystemName();
}

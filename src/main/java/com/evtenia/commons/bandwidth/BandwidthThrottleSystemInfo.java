package com.evtenia.commons.bandwidth;

// SKELETON
public interface BandwidthThrottleSystemInfo {
}

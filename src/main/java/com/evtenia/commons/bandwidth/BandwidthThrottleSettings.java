package com.evtenia.commons.bandwidth;

// SKELETON
public class BandwidthThrottleSettings {
}

package com.evtenia.commons.checksum;

// SKELETON
public interface ChecksumCalculator {
}

package com.evtenia.commons.checksum;

// SKELETON
public class SHA256ChecksumCalculator {
}

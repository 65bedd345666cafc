package com.evtenia.commons.checksum;

import java.io.IOException;
import java.io.InputStream;

/**
 * Computes the checksum of data.
 */
public interface ChecksumCalculator {

	/**
	 * Reads the stream to its end and returns its checksum as lower case hex.
	 */
	String getChecksum(InputStream in) throws IOException;
}

/*
 * Contract for an incremental checksum: call reset, feed bytes through update, then read the
 * result with getChecksum(). The stream overloads run this whole sequence.
 */
package com.evtenia.dpa.services.filesystem.checksum;

import java.io.IOException;
import java.io.InputStream;

public interface ChecksumCalculator
{
	public void reset();
	public void update(byte[] b,int off,int len);
	public String getChecksum();
	public String getChecksum(InputStream in) throws IOException;
	public String getChecksum(InputStream in,long length) throws IOException;
}

/*
 * Checksum calculator backed by java.util.zip.CRC32; it returns the value as lowercase hex without
 * leading zeros.
 */
package com.evtenia.dpa.services.filesystem.checksum;

import java.util.zip.CRC32;

public class CRC32ChecksumCalculator extends AbstractChecksumCalculator
{
	private CRC32 crc32 = null;

	public CRC32ChecksumCalculator()
	{
		crc32=new CRC32();
	}

	@Override
	public String getChecksum()
	{
		return Long.toHexString(crc32.getValue());
	}

	@Override
	public void reset()
	{
		crc32.reset();
	}

	@Override
	public void update(byte[] b,int off,int len)
	{
		crc32.update(b,off,len);
	}
}

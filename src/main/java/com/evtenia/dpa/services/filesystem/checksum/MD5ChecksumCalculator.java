/*
 * Checksum calculator using the platform MD5 MessageDigest, with output as uppercase hex from
 * ChecksumUtils.toHex.
 */
package com.evtenia.dpa.services.filesystem.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5ChecksumCalculator extends AbstractChecksumCalculator
{
	private MessageDigest md5 = null;

	public MD5ChecksumCalculator() throws NoSuchAlgorithmException
	{
		md5=MessageDigest.getInstance("MD5");
	}

	@Override
	public String getChecksum()
	{
		// digest() also resets the digest, so a second call with no new updates returns the hash
		// of no data.
		return ChecksumUtils.toHex(md5.digest());
	}

	@Override
	public void reset()
	{
		md5.reset();
	}

	@Override
	public void update(byte[] b,int off,int len)
	{
		md5.update(b,off,len);
	}
}

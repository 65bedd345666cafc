/*
 * Checksum calculator using the SHA1 MessageDigest with uppercase hex output; the constructor
 * throws NoSuchAlgorithmException if no provider offers that name.
 */
package com.evtenia.dpa.services.filesystem.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1ChecksumCalculator extends AbstractChecksumCalculator
{
	private MessageDigest sha1 = null;

	public SHA1ChecksumCalculator() throws NoSuchAlgorithmException
	{
		sha1=MessageDigest.getInstance("SHA1");
	}

	@Override
	public String getChecksum()
	{
		// As with MD5, digest() resets the state after producing the value.
		return ChecksumUtils.toHex(sha1.digest());
	}

	@Override
	public void reset()
	{
		sha1.reset();
	}

	@Override
	public void update(byte[] b,int off,int len)
	{
		sha1.update(b,off,len);
	}
}

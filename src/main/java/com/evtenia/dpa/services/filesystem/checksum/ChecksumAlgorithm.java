/*
 * Lists the checksum algorithms that can be selected by name.
 */
package com.evtenia.dpa.services.filesystem.checksum;

public enum ChecksumAlgorithm
{
	SHA1,
	MD5,
	CRC32;

	public static ChecksumAlgorithm parse(String s) throws IllegalArgumentException
	{
		ChecksumAlgorithm vet[]=values();
		for(ChecksumAlgorithm a:vet)
		{
			// Matches the constant name ignoring case, so "md5" gives MD5; any other string, null
			// included, throws.
			if(a.toString().equalsIgnoreCase(s))
				return a;
		}
		
		throw new IllegalArgumentException("Invalid checksum algorithm: "+s);
	}
}

/*
 * Binary size units from terabytes down to bytes, each with a one-letter code and its byte
 * multiplier; for example, MB.getBytes(5) gives 5242880.
 */
package com.evtenia.ga.core.filesystem;

public enum FileSizeUnit
{
	TB("T", 1024l * 1024l * 1024l * 1024l),
	GB("G", 1024l * 1024l * 1024l),
	MB("M", 1024l * 1024l),
	KB("K", 1024l),
	BYTE("B", 1l);

	private String code = null;
	private long calculateNumber = 0l;

	FileSizeUnit(String code, long calculateNumber)
	{
		this.code = code;
		this.calculateNumber = calculateNumber;
	}

	public String getCode()
	{
		return code;
	}

	public long getBytes(long number)
	{
		return number * calculateNumber;
	}

	public long getCalculateNumber()
	{
		return calculateNumber;
	}

	public static FileSizeUnit parse(String code)
	{
		for (FileSizeUnit fle : FileSizeUnit.values())
		{
			if (fle.getCode().equalsIgnoreCase(code))
			{
				return fle;
			}
		}
		throw new IllegalArgumentException("Invalid file size unit code: " + code);
	}

	public static FileSizeUnit calcFileSizeUnit(long fileSize)
	{
		// Scans from the largest unit down and returns the first unit strictly smaller than the
		// size. So 2048 gives KB, but 1024 gives BYTE, as do 0 and negative sizes.
		for (FileSizeUnit fle : FileSizeUnit.values())
		{
			if (fileSize > fle.getCalculateNumber())
				return fle;
		}
		return BYTE;
	}
}

package com.evtenia.commons;

/**
 * Accepts sizes within a range of bytes, both ends included.
 */
public class SizeFilter implements Filter {

	private final long start;
	private final long end;

	public SizeFilter(long start, long end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean accept(Object obj) {
		// Non-numbers and null are rejected; fractions are cut by longValue, so 10.9 counts as 10.
		if (!(obj instanceof Number)) {
			return false;
		}
		long size = ((Number) obj).longValue();
		return size >= start && size <= end;
	}
}

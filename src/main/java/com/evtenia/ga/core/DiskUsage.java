/*
 * Holds a byte limit and the bytes used, and turns them into a usage ratio and a whole percentage.
 * A zero or negative limit reads as zero usage.
 */
package com.evtenia.ga.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DiskUsage {

	private long limit=0;
	private long bytesUsed=0;

	public DiskUsage(long limit, long bytesUsed) {

		this.limit=limit;
		this.bytesUsed=bytesUsed;
	}
	
	public long getLimit() {
		return limit;
	}

	public long getBytesUsed() {
		return bytesUsed;
	}
	
	public BigDecimal getUsageDecimal() {
		
		if(limit<=0) {
			
			return new BigDecimal(0);
		}
		
		// The ratio is rounded to two places, half-even. For example, 750 of 1000 gives 0.75, and
		// 125 of 1000 gives 0.12, so the percentage is 12.
		return new BigDecimal(bytesUsed).divide(new BigDecimal(limit),2,RoundingMode.HALF_EVEN);
	}
	
	public long getUsagePercent() {
		
		return Math.round(getUsageDecimal().multiply(new BigDecimal(100)).doubleValue());
	}
}

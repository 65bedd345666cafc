package com.evtenia.gofast.common.transfer;

import java.io.File;

/**
 * Bounds the memory that GoFast transfers hold in their buffers. A transfer reserves memory for
 * each packet it keeps and releases it when the packet is written; a reservation that would pass
 * the limit is refused, and the packet is not kept (its sender sends it again). Until the pool is
 * initialized there is no limit.
 */
public class MemoryPoolManager {

	private static final MemoryPoolManager INSTANCE = new MemoryPoolManager();

	/**
	 * 0 means no limit; initialize sets it, and it stays 0 until then.
	 */
	private long limit = 0;
	private long used = 0;

	private MemoryPoolManager() {
	}

	public static MemoryPoolManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @param limit the most bytes that transfers may hold, 0 for no limit
	 * @param overflowDirectory the folder set aside for GoFast's temporary files; transfers here
	 *            keep no temporary files, so it is not written to
	 */
	public synchronized void initialize(long limit, File overflowDirectory) {
		this.limit = limit;
	}

	/**
	 * @return true if the bytes were reserved, false if that would pass the limit
	 */
	public synchronized boolean reserve(long bytes) {
		// With no limit every reservation succeeds, but used is still counted. Example: limit
		// 1000, used 900, reserving 200 is refused.
		if (limit > 0 && used + bytes > limit) {
			return false;
		}
		used += bytes;
		return true;
	}

	public synchronized void release(long bytes) {
		// Clamped at 0, so releasing more than was reserved cannot make used negative.
		used = Math.max(0, used - bytes);
	}
}

package com.evtenia.gofast.server.transfer;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands out the UDP data ports of a range, each to one data connection at a time. A range of
 * 0 to 0 hands out 0, which lets the system pick a free port.
 */
public class UDPDataPortAllocator {
	private final int from;
	private final int to;
	private final Set<Integer> inUse = new HashSet<Integer>();
	/**
	 * Marks where the next search starts. It moves round the range, so freed ports are reused in
	 * turn rather than the lowest one first.
	 */
	private int next;

	public UDPDataPortAllocator(int from, int to) {
		this.from = from;
		this.to = to;
		this.next = from;
	}

	/**
	 * @return the next port of the range that is not in use
	 * @throws IllegalStateException when every port of the range is in use
	 */
	public synchronized int allocate() {
		if (from == 0 && to == 0) {
			return 0;
		}
		// Both bounds are inclusive: 5000 to 5009 gives 10 ports. If from is above to, size is 0
		// or less and every call throws.
		int size = to - from + 1;
		for (int i = 0; i < size; i++) {
			int port = next;
			// After to, the search wraps back to from.
			next = next >= to ? from : next + 1;
			// add returns false for a port already in use, so that port is skipped.
			if (inUse.add(port)) {
				return port;
			}
		}
		throw new IllegalStateException("All UDP data ports from " + from + " to " + to + " are in use");
	}

	public synchronized void release(int port) {
		// Releasing a port that is not in use, including 0, does nothing.
		inUse.remove(port);
	}
}

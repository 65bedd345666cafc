package com.evtenia.commons.net;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Decides whether a client address may connect: an ALLOW filter accepts only addresses in its
 * blocks, a DENY filter accepts all others. The loopback address can be accepted always, so that
 * the server cannot be locked out from its own host.
 */
public class IPAddressFilter {

	private final IPAddressFilterType type;
	private final List<CIDR> blocks;
	private final boolean acceptLoopback;

	/**
	 * A filter that always accepts the loopback address.
	 */
	public IPAddressFilter(IPAddressFilterType type, Collection<CIDR> blocks) {
		this(type, blocks, true);
	}

	public IPAddressFilter(IPAddressFilterType type, Collection<CIDR> blocks, boolean acceptLoopback) {
		this.type = type;
		// Copied, so later changes to the given collection do not affect the filter; null means no
		// blocks.
		this.blocks = blocks == null ? new ArrayList<CIDR>() : new ArrayList<CIDR>(blocks);
		this.acceptLoopback = acceptLoopback;
	}

	public boolean accept(InetAddress address) {
		if (acceptLoopback && address.isLoopbackAddress()) {
			return true;
		}
		boolean listed = false;
		for (CIDR block : blocks) {
			if (block.accept(address)) {
				listed = true;
				break;
			}
		}
		// With no blocks, ALLOW accepts only loopback (when that is enabled) and DENY accepts
		// every address.
		return type == IPAddressFilterType.ALLOW ? listed : !listed;
	}
}

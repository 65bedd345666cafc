package com.evtenia.commons.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CIDRTest {

	@Test
	void acceptsOnlyAddressesInsideTheBlock() throws Exception {
		CIDR block = new CIDR("192.168.10.77/26");
		assertEquals("192.168.10.64/26", block.toString());
		assertTrue(block.accept(InetAddress.getByName("192.168.10.64")));
		assertTrue(block.accept(InetAddress.getByName("192.168.10.127")));
		assertFalse(block.accept(InetAddress.getByName("192.168.10.128")));
		// An IPv6 address is not accepted by an IPv4 block.
		assertFalse(block.accept(InetAddress.getByName("::1")));
		assertTrue(new CIDR("2001:db8::/32").accept(InetAddress.getByName("2001:db8:ffff::1")));
	}

	@Test
	void turnsRangesAndWildcardsIntoTheBlocksThatCoverThemExactly() throws Exception {
		// 5..20 is split into the fewest aligned blocks: 5, 6-7, 8-15, 16-19 and 20, which is 1 +
		// 2 + 8 + 4 + 1 = 16 addresses.
		List<CIDR> range = CIDR.anyToCIDR("10.0.0.5-10.0.0.20");
		assertEquals(Arrays.asList(new CIDR("10.0.0.5/32"), new CIDR("10.0.0.6/31"), new CIDR("10.0.0.8/29"),
				new CIDR("10.0.0.16/30"), new CIDR("10.0.0.20/32")), range);
		// Each * covers a whole octet, so two of them make a /16.
		assertEquals(Arrays.asList(new CIDR("172.16.0.0/16")), CIDR.anyToCIDR("172.16.*.*"));
	}

	@Test
	void filterTypeDecidesWhetherListedAddressesPass() throws Exception {
		List<CIDR> blocks = CIDR.anyToCIDR("10.1.0.0/16");
		InetAddress listed = InetAddress.getByName("10.1.2.3");
		InetAddress other = InetAddress.getByName("10.2.2.3");
		// ALLOW lets only the listed addresses pass; DENY lets everything pass except them.
		assertTrue(new IPAddressFilter(IPAddressFilterType.ALLOW, blocks).accept(listed));
		assertFalse(new IPAddressFilter(IPAddressFilterType.ALLOW, blocks).accept(other));
		assertFalse(new IPAddressFilter(IPAddressFilterType.DENY, blocks).accept(listed));
		assertTrue(new IPAddressFilter(IPAddressFilterType.DENY, blocks).accept(other));
	}
}

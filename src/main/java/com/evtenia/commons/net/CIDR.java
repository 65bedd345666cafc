package com.evtenia.commons.net;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A block of IP addresses written as address/prefix length, such as 192.168.1.0/24 or
 * 2001:db8::/32. A single address is a block with the full prefix length.
 */
public class CIDR {

	private final byte[] network;
	private final int prefixLength;

	/**
	 * Parses "address/prefix" or a single address.
	 *
	 * @throws UnknownHostException
	 *             if the address cannot be resolved
	 * @throws IllegalArgumentException
	 *             if the prefix length is not valid
	 */
	public CIDR(String cidr) throws UnknownHostException {
		String text = cidr.trim();
		int slash = text.indexOf('/');
		// The host part may be a name, which InetAddress resolves. An IPv4 address gives 32 bits
		// and an IPv6 address 128.
		byte[] address = InetAddress.getByName(slash < 0 ? text : text.substring(0, slash).trim()).getAddress();
		int bits = address.length * 8;
		int prefix = bits;
		if (slash >= 0) {
			try {
				prefix = Integer.parseInt(text.substring(slash + 1).trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid prefix length in " + cidr, e);
			}
			// Prefix 0 is allowed and covers every address of that family.
			if (prefix < 0 || prefix > bits) {
				throw new IllegalArgumentException("Invalid prefix length in " + cidr);
			}
		}
		this.network = mask(address, prefix);
		this.prefixLength = prefix;
	}

	private CIDR(byte[] network, int prefixLength) {
		this.network = mask(network, prefixLength);
		this.prefixLength = prefixLength;
	}

	private static byte[] mask(byte[] address, int prefix) {
		byte[] result = address.clone();
		for (int i = 0; i < result.length; i++) {
			// Bits kept in byte i: with prefix 20, byte 2 keeps 4 bits (mask 0xF0) and byte 3
			// keeps none, since 0xFF << 8 cast to byte is 0.
			int keep = Math.max(0, Math.min(8, prefix - i * 8));
			result[i] &= (byte) (0xFF << (8 - keep));
		}
		return result;
	}

	/**
	 * Returns true if the address lies in this block.
	 */
	public boolean accept(InetAddress address) {
		byte[] bytes = address.getAddress();
		// An IPv4 address never matches an IPv6 block, nor the other way round.
		return bytes.length == network.length && Arrays.equals(mask(bytes, prefixLength), network);
	}

	/**
	 * Turns an address definition into CIDR blocks. A definition is a CIDR block
	 * ("10.0.0.0/8"), a single address or host name, a range of addresses ("10.0.0.5-10.0.0.20",
	 * which becomes the fewest blocks covering it exactly) or an IPv4 address with * for whole
	 * parts ("192.168.*.*").
	 *
	 * @throws UnknownHostException
	 *             if an address cannot be resolved
	 * @throws IllegalArgumentException
	 *             if the definition cannot be read
	 */
	public static List<CIDR> anyToCIDR(String definition) throws UnknownHostException {
		String text = definition.trim();
		List<CIDR> list = new ArrayList<CIDR>();
		// Order matters: '/' first, then '*', then a dash between two literals. A host name with a
		// dash, such as "my-host", is not read as a range.
		if (text.indexOf('/') >= 0) {
			list.add(new CIDR(text));
		} else if (text.indexOf('*') >= 0) {
			list.add(wildcardToCIDR(text));
		} else if (text.indexOf('-') > 0 && isRange(text)) {
			int dash = text.indexOf('-');
			addRange(list, InetAddress.getByName(text.substring(0, dash).trim()).getAddress(),
					InetAddress.getByName(text.substring(dash + 1).trim()).getAddress());
		} else {
			list.add(new CIDR(text));
		}
		return list;
	}

	private static boolean isRange(String text) {
		int dash = text.indexOf('-');
		String first = text.substring(0, dash).trim();
		String last = text.substring(dash + 1).trim();
		return isLiteral(first) && isLiteral(last);
	}

	private static boolean isLiteral(String text) {
		// Digits and dots, or anything with a colon (taken as IPv6). Letters make it a host name.
		return text.matches("[0-9.]+") || text.indexOf(':') >= 0;
	}

	private static CIDR wildcardToCIDR(String text) {
		String[] parts = text.split("\\.");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Invalid address: " + text);
		}
		byte[] address = new byte[4];
		int prefix = 0;
		boolean wild = false;
		for (int i = 0; i < 4; i++) {
			String part = parts[i].trim();
			if (part.equals("*")) {
				wild = true;
			} else {
				if (wild) {
					throw new IllegalArgumentException("Invalid address: " + text);
				}
				int value;
				try {
					value = Integer.parseInt(part);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("Invalid address: " + text, e);
				}
				if (value < 0 || value > 255) {
					throw new IllegalArgumentException("Invalid address: " + text);
				}
				address[i] = (byte) value;
				prefix += 8;
			}
		}
		return new CIDR(address, prefix);
	}

	private static void addRange(List<CIDR> list, byte[] first, byte[] last) {
		if (first.length != last.length) {
			throw new IllegalArgumentException("The range mixes IPv4 and IPv6 addresses");
		}
		int bits = first.length * 8;
		BigInteger start = new BigInteger(1, first);
		BigInteger end = new BigInteger(1, last);
		if (start.compareTo(end) > 0) {
			throw new IllegalArgumentException("The range ends before it starts");
		}
		while (start.compareTo(end) <= 0) {
			int size = start.signum() == 0 ? bits : Math.min(bits, start.getLowestSetBit());
			while (size > 0 && start.add(BigInteger.ONE.shiftLeft(size)).subtract(BigInteger.ONE).compareTo(end) > 0) {
				size--;
			}
			list.add(new CIDR(toBytes(start, first.length), bits - size));
			start = start.add(BigInteger.ONE.shiftLeft(size));
		}
	}

	private static byte[] toBytes(BigInteger value, int length) {
		byte[] raw = value.toByteArray();
		byte[] result = new byte[length];
		int copy = Math.min(raw.length, length);
		System.arraycopy(raw, raw.length - copy, result, length - copy, copy);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CIDR)) {
			return false;
		}
		CIDR other = (CIDR) obj;
		return prefixLength == other.prefixLength && Arrays.equals(network, other.network);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(network) * 31 + prefixLength;
	}

	/**
	 * Returns the block as "address/prefix", the form the constructor reads.
	 */
	@Override
	public String toString() {
		try {
			return InetAddress.getByAddress(network).getHostAddress() + "/" + prefixLength;
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.util;

import java.math.BigInteger;

/**
 * An unsigned 64-bit value, as SFTP carries file sizes and offsets.
 */
public class UnsignedInteger64 {
	private static final BigInteger MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

	private final BigInteger value;

	public UnsignedInteger64(String value) {
		this(new BigInteger(value.trim()));
	}

	public UnsignedInteger64(long value) {
		this(value >= 0 ? BigInteger.valueOf(value) : BigInteger.valueOf(value).add(BigInteger.ONE.shiftLeft(64)));
	}

	private UnsignedInteger64(BigInteger value) {
		if (value.signum() < 0 || value.compareTo(MAX) > 0)
			throw new IllegalArgumentException("Not an unsigned 64-bit value: " + value);
		this.value = value;
	}

	/**
	 * The low 64 bits; values above Long.MAX_VALUE come out negative.
	 */
	public long longValue() {
		return value.longValue();
	}
}

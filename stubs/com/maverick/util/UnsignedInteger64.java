/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.util;

/**
 * An unsigned 64-bit value, as SFTP carries file sizes and offsets.
 */
public class UnsignedInteger64 {
	private final long value;

	/**
	 * @throws NumberFormatException when the text is not an unsigned 64-bit value
	 */
	public UnsignedInteger64(String value) {
		this(Long.parseUnsignedLong(value.trim()));
	}

	/**
	 * @param value the low 64 bits; a negative value stands for one above Long.MAX_VALUE
	 */
	public UnsignedInteger64(long value) {
		this.value = value;
	}

	/**
	 * The low 64 bits; values above Long.MAX_VALUE come out negative.
	 */
	public long longValue() {
		return value;
	}
}

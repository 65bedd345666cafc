/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.util;

/**
 * An unsigned 32-bit value (0 to 0xFFFFFFFF), as SFTP carries flags and permissions.
 */
public class UnsignedInteger32 {
	private final long value;

	public UnsignedInteger32(long value) {
		if (value < 0 || value > 0xFFFFFFFFL)
			throw new IllegalArgumentException("Not an unsigned 32-bit value: " + value);
		this.value = value;
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}
}

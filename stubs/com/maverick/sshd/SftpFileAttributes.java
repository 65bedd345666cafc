/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.util.UnsignedInteger32;
import com.maverick.util.UnsignedInteger64;

/**
 * The attributes of a file as SFTP version 3 carries them: size, POSIX permissions (with the file
 * type bits) and access and modification times in seconds. Unset attributes are null.
 */
public class SftpFileAttributes {
	private static final long TYPE_MASK = 0170000L;
	private static final long TYPE_DIRECTORY = 0040000L;

	private UnsignedInteger64 size = null;
	private UnsignedInteger32 permissions = null;
	private UnsignedInteger64 accessedTime = null;
	private UnsignedInteger64 modifiedTime = null;

	/**
	 * @param charsetEncoding the encoding of the session's file names; version 3 attributes hold no
	 *            text, so nothing here depends on it
	 */
	public SftpFileAttributes(String charsetEncoding) {
	}

	public void setPermissions(UnsignedInteger32 permissions) {
		this.permissions = permissions;
	}

	public UnsignedInteger32 getPermissions() {
		return permissions;
	}

	public void setSize(UnsignedInteger64 size) {
		this.size = size;
	}

	public UnsignedInteger64 getSize() {
		return size;
	}

	public void setTimes(UnsignedInteger64 accessedTime, UnsignedInteger64 modifiedTime) {
		this.accessedTime = accessedTime;
		this.modifiedTime = modifiedTime;
	}

	public UnsignedInteger64 getAccessedTime() {
		return accessedTime;
	}

	public UnsignedInteger64 getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * True when the permissions carry the directory type bits.
	 */
	public boolean isDirectory() {
		return permissions != null && (permissions.longValue() & TYPE_MASK) == TYPE_DIRECTORY;
	}
}

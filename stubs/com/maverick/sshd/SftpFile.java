/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

/**
 * One directory entry: a file name and its attributes.
 */
public class SftpFile {
	private final String filename;
	private final SftpFileAttributes attributes;

	public SftpFile(String filename, SftpFileAttributes attributes) {
		this.filename = filename;
		this.attributes = attributes;
	}

	public String getFilename() {
		return filename;
	}

	public SftpFileAttributes getAttributes() {
		return attributes;
	}
}

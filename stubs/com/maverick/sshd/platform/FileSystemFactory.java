/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.platform;

import com.maverick.sshd.Connection;

import java.io.IOException;

/**
 * Makes the file system of one session when it starts SFTP or SCP.
 */
public interface FileSystemFactory {
	/**
	 * @param protocolInUse "sftp" or "scp"
	 */
	FileSystem createInstance(Connection connection, String protocolInUse) throws PermissionDeniedException, IOException;
}

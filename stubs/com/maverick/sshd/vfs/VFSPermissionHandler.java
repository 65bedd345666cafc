/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.vfs;

import com.maverick.sshd.SftpFileAttributes;

import java.io.FileNotFoundException;

/**
 * Permission checks of the library's own virtual file system, named by the system property of
 * this interface's name. This stand-in has no virtual file system of its own: its server always
 * serves the FileSystemFactory the context is given, so no implementation is consulted.
 */
public interface VFSPermissionHandler {
	boolean canExecute(String realpath, String user, String group);

	boolean canRead(String realpath, String user, String group);

	boolean canWrite(String realpath, String user, String group);

	SftpFileAttributes getPermissions(String user, String realpath) throws FileNotFoundException;

	String getVFSHomeDirectory(String user) throws FileNotFoundException;
}

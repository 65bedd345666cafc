package com.evtenia.gofast.server.impl;

/**
 * An authenticated GoFast user and the file system the user sees.
 */
public interface GoFastUser {
	String getName();

	/**
	 * Each user brings its own file system, so the same path may name different files for
	 * different users.
	 */
	GoFastFileSystem getFileSystem();
}

/*
 * Creates a new SFTPFileSystemImpl for each SSH connection. Every instance uses the same buffer
 * size, which is read once from the SFTP_SERVER_BUFFER_SIZE system property when the factory is
 * built and checked by positiveIntValidator.
 */
package com.evtenia.dpa.gsftp;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.filesystem.sftp.SFTPFileSystemImpl;
import com.evtenia.ga.core.system.SystemProperty;
import com.maverick.sshd.Connection;
import com.maverick.sshd.platform.FileSystem;
import com.maverick.sshd.platform.FileSystemFactory;
import com.maverick.sshd.platform.PermissionDeniedException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GSFTPFileSystemFactory implements FileSystemFactory {
	private static Logger LOGGER = LoggerFactory.getLogger(GSFTPFileSystemFactory.class);
	
	/**
	 * The default that is passed to getIntValue along with the validator.
	 */
	private static final Integer DEFAULT_BUFFER_SIZE = 1048576;

	private Integer bufferSize = null;

	public GSFTPFileSystemFactory() {
		super();

		// Get the configured buffer size
		bufferSize = SystemProperty.SFTP_SERVER_BUFFER_SIZE.getIntValue(DEFAULT_BUFFER_SIZE, sz -> this.positiveIntValidator(sz));

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("SFTP Server Buffer Size set to {}", bufferSize);
		}
	}

	public FileSystem createInstance(Connection connection, String guiName) throws PermissionDeniedException, IOException {
		try {
			return new SFTPFileSystemImpl(connection, bufferSize);
		} catch (FileSystemException e) {
			// Wraps the file system error in an IOException, keeping it as the cause, so it fits
			// the exceptions this interface declares.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Throws for zero and for negative values.
	 */
	public void positiveIntValidator(Integer value) throws IllegalArgumentException {
		if (value <= 0)
			throw new IllegalArgumentException("Integer must be greater than zero");
	}

}

package com.evtenia.dpa.services.filesystem.sftp;

import com.evtenia.ga.core.services.gsftp.GSFTPSettings;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Writes output to a SFTP connection, checking to see if Maximum Upload size is enabled
 * and exceeded for the Server (This field is applied in GSFTP Server configuration.)
 */
public class SFTPOutputStream extends BufferedOutputStream {
	/**
	 * The configured limit is in megabytes. For example, 10 gives 10485760 bytes.
	 */
	private final long BYTES_IN_MB = 1048576;
	private boolean maxUploadEnabled = false;
	private long maxUploadSize = 0;
	private BufferedOutputStream outputStream = null;
	private long bytesWritten = 0;

	public SFTPOutputStream(BufferedOutputStream out) {
		super(out);
		// Writes go straight to the wrapped stream, not through this stream's own buffer.
		outputStream = out;
		GSFTPSettings sftpSetting = GSFTPSettings.getCurrentSettings();
		maxUploadEnabled = sftpSetting.isMaxUploadEnabled();
		maxUploadSize = BYTES_IN_MB * sftpSetting.getMaxUploadFileSize();
	}

	public synchronized void write(long offset, byte[] b, int off, int len)
			throws IOException {
		// Max Upload Size is Disabled, or
		// Max Upload Size is Enabled and the larger of offset and bytes already
		// written, plus length, is less than max upload size.
		if (!maxUploadEnabled) {
			outputStream.write(b, off, len);
		} else {
			// The check fails when the larger of the offset and the bytes written, plus len,
			// reaches the limit. With a 1 MB limit, a write that ends exactly at 1048576 fails.
			if ((Math.max(offset, bytesWritten) + len) >= maxUploadSize)
				throw new IOException(SFTPFileSystemImplMessages.getBundleString("error.maxSizeExceeded"));
			else
				outputStream.write(b, off, len);
		}
		// The count grows only after a successful write.
		bytesWritten += len;
	}

}

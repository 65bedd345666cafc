package com.evtenia.ga.core.as4.out;

import com.evtenia.commons.file.BaseFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * One attachment of an outgoing message: the file, its content id, name and MIME type. The
 * content sent is the file, gzip-compressed when the message is compressed, or the encrypted
 * form WSS4J produced from that.
 */
public class SOAPAttachment {

	private final BaseFile file;
	private final String id;
	private final String mimeType;
	private final boolean compressed;
	private File encryptedContent = null;

	public SOAPAttachment(BaseFile file, String id, String mimeType, boolean compressed) {
		this.file = file;
		this.id = id;
		// A file whose MIME type is not found is sent as application/octet-stream.
		this.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
		this.compressed = compressed;
	}

	/**
	 * The content id (without "cid:" and angle brackets).
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return file.getName();
	}

	/**
	 * The MIME type of the file itself (before compression).
	 */
	public String getMimeType() {
		return mimeType;
	}

	public String getContentDisposition() {
		// Double quotes are removed so the name cannot end the quoted filename early. For example,
		// a"b.txt becomes ab.txt.
		return "attachment; filename=\"" + getName().replace("\"", "") + "\"";
	}

	public BaseFile getFile() {
		return file;
	}

	public boolean isCompressed() {
		return compressed;
	}

	/**
	 * The payload before encryption: the file, gzip-compressed when the message is compressed.
	 */
	public InputStream openPayloadStream() throws IOException {
		InputStream in = file.getInputStream();
		if (!compressed) {
			return in;
		}
		// Compression waits until the first read, so opening the stream costs nothing until the
		// content is written.
		return new CompressingInputStream(in);
	}

	/**
	 * The content to send: the encrypted payload when there is one, the payload otherwise.
	 */
	public InputStream openContentStream() throws IOException {
		// Each call opens a new stream, which the caller must close.
		return encryptedContent != null ? new FileInputStream(encryptedContent) : openPayloadStream();
	}

	public boolean isEncrypted() {
		return encryptedContent != null;
	}

	void setEncryptedContent(File encryptedContent) {
		this.encryptedContent = encryptedContent;
	}

	/**
	 * Deletes the temporary encrypted content.
	 */
	public void cleanUp() {
		// When the file cannot be deleted now, it is deleted when the JVM exits.
		if (encryptedContent != null && !encryptedContent.delete()) {
			encryptedContent.deleteOnExit();
		}
	}

	/**
	 * Gzip of a stream, compressed into a temporary file on first read.
	 */
	private static final class CompressingInputStream extends InputStream {
		private final InputStream source;
		private InputStream compressed = null;
		private File temp = null;

		CompressingInputStream(InputStream source) {
			this.source = source;
		}

		private InputStream stream() throws IOException {
			if (compressed == null) {
				// The whole source is compressed into a temporary file on the first read, then
				// read back from there.
				temp = File.createTempFile("as4out", ".gz");
				// Closing the GZIPOutputStream writes the gzip trailer before the file is read
				// back. The source is closed here as well.
				try (InputStream in = source; OutputStream out = new GZIPOutputStream(new java.io.FileOutputStream(temp))) {
					IOUtils.copy(in, out);
				}
				compressed = new FileInputStream(temp);
			}
			return compressed;
		}

		@Override
		public int read() throws IOException {
			return stream().read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return stream().read(b, off, len);
		}

		@Override
		public void close() throws IOException {
			try {
				if (compressed != null) {
					compressed.close();
				} else {
					// Never read, so no temporary file exists and only the source needs closing.
					source.close();
				}
			} finally {
				// The temporary gzip file is deleted when the stream is closed, or when the JVM
				// exits if that fails.
				if (temp != null && !temp.delete()) {
					temp.deleteOnExit();
				}
			}
		}
	}
}

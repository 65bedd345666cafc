/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): one entry queued on a Zip,
 * read either from a local path or from a stream.
 */
package ipworkszip;

import java.io.InputStream;

public class ZIPFile {

	private final String compressedName;
	private final String decompressedName;
	private final InputStream inputStream;
	private final long lastModified;

	/**
	 * @param compressedName   the entry name in the archive ("dir/" for a folder)
	 * @param decompressedName the local file or folder the entry is read from
	 */
	public ZIPFile(String compressedName, String decompressedName) {
		this.compressedName = compressedName;
		this.decompressedName = decompressedName;
		this.inputStream = null;
		this.lastModified = -1;
	}

	/**
	 * @param compressedName the entry name in the archive
	 * @param inputStream    the entry's data; the Zip closes it once read
	 */
	public ZIPFile(String compressedName, InputStream inputStream) {
		this(compressedName, inputStream, -1);
	}

	/**
	 * @param compressedName     the entry name in the archive
	 * @param inputStream        the entry's data; the Zip closes it once read
	 * @param lastModifiedMillis the entry's modification time, or less than 0 for the time it is
	 *                           written
	 */
	public ZIPFile(String compressedName, InputStream inputStream, long lastModifiedMillis) {
		this.compressedName = compressedName;
		this.decompressedName = null;
		this.inputStream = inputStream;
		this.lastModified = lastModifiedMillis;
	}

	String getCompressedName() {
		return compressedName;
	}

	String getDecompressedName() {
		return decompressedName;
	}

	InputStream getInputStream() {
		return inputStream;
	}

	long getLastModified() {
		return lastModified;
	}
}

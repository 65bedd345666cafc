/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): one entry queued on a Tar,
 * read from a stream.
 */
package ipworkszip;

import java.io.InputStream;

public class TARFile {

	private final String compressedName;
	private final InputStream inputStream;

	/**
	 * @param compressedName the entry name in the archive
	 * @param inputStream    the entry's data; the Tar closes it once read
	 */
	public TARFile(String compressedName, InputStream inputStream) {
		this.compressedName = compressedName;
		this.inputStream = inputStream;
	}

	String getCompressedName() {
		return compressedName;
	}

	InputStream getInputStream() {
		return inputStream;
	}
}

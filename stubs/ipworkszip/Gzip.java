/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): the Gzip component, with the
 * members this project calls, over the gzip streams of commons-compress. compress() reads the file
 * input stream into the archive output stream; scan() and extract() read the archive input stream.
 */
package ipworkszip;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.TooManyListenersException;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;

public class Gzip {

	private static final String WRITE_TO_PROGRESS_EVENT = "WriteToProgressEvent";

	private GzipEventListener listener;
	private String runtimeLicense;
	private int compressionLevel = 6;
	private InputStream fileInputStream;
	private OutputStream archiveOutputStream;
	private InputStream archiveInputStream;
	private GzipCompressorInputStream scanned;
	private String fileDecompressedName = "";
	private boolean writeToProgressEvent;

	public void addGzipEventListener(GzipEventListener l) throws TooManyListenersException {
		if (listener != null && listener != l)
			throw new TooManyListenersException();
		listener = l;
	}

	public void setRuntimeLicense(String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
	}

	/**
	 * @param compressionLevel 0 (stored) to 9 (smallest)
	 */
	public void setCompressionLevel(int compressionLevel) throws IPWorksZipException {
		if (compressionLevel < 0 || compressionLevel > 9)
			throw new IPWorksZipException("Compression level must be between 0 and 9: " + compressionLevel);
		this.compressionLevel = compressionLevel;
	}

	/** The data that compress() gzips. */
	public void setFileInputStream(InputStream fileInputStream) throws IPWorksZipException {
		this.fileInputStream = fileInputStream;
	}

	/** Where compress() writes the gzip data; it is finished and flushed, not closed. */
	public void setArchiveOutputStream(OutputStream archiveOutputStream) throws IPWorksZipException {
		this.archiveOutputStream = archiveOutputStream;
	}

	/** The gzip data that scan() and extract() read. */
	public void setArchiveInputStream(InputStream archiveInputStream) throws IPWorksZipException {
		this.archiveInputStream = archiveInputStream;
		this.scanned = null;
	}

	/**
	 * The file extract() writes; scan() sets it to the name stored in the gzip header. Empty: no
	 * file is written.
	 */
	public void setFileDecompressedName(String fileDecompressedName) throws IPWorksZipException {
		this.fileDecompressedName = fileDecompressedName == null ? "" : fileDecompressedName;
	}

	/**
	 * "Name=Value" sets a setting and returns "". The one setting is WriteToProgressEvent: when
	 * true, extract() hands the decompressed data to the progress events.
	 */
	public String config(String configurationString) throws IPWorksZipException {
		int eq = configurationString.indexOf('=');
		if (eq < 0 || !WRITE_TO_PROGRESS_EVENT.equalsIgnoreCase(configurationString.substring(0, eq).trim()))
			throw new IPWorksZipException("Unknown setting: " + configurationString);
		writeToProgressEvent = Boolean.parseBoolean(configurationString.substring(eq + 1).trim());
		return "";
	}

	public void compress() throws IPWorksZipException {
		if (fileInputStream == null || archiveOutputStream == null)
			throw new IPWorksZipException("The file input stream and the archive output stream must be set.");
		GzipParameters parameters = new GzipParameters();
		parameters.setCompressionLevel(compressionLevel);
		try {
			GzipCompressorOutputStream out = new GzipCompressorOutputStream(archiveOutputStream, parameters);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = fileInputStream.read(buffer)) != -1)
				out.write(buffer, 0, n);
			out.finish();
			archiveOutputStream.flush();
		} catch (IOException e) {
			throw new IPWorksZipException(e.getMessage(), e);
		}
	}

	/**
	 * Reads the gzip header, so the stored file name is known before extract().
	 */
	public void scan() throws IPWorksZipException {
		scanned = open();
		String name = scanned.getMetaData().getFilename();
		fileDecompressedName = name == null ? "" : name;
	}

	public void extract() throws IPWorksZipException {
		GzipCompressorInputStream in = scanned != null ? scanned : open();
		scanned = null;
		if (listener != null)
			listener.beginFile(new GzipBeginFileEvent(this));
		try (OutputStream file = fileDecompressedName.isEmpty() ? null : new FileOutputStream(fileDecompressedName)) {
			byte[] buffer = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				total += n;
				if (file != null)
					file.write(buffer, 0, n);
				if (listener != null)
					listener.progress(new GzipProgressEvent(this, writeToProgressEvent ? Arrays.copyOf(buffer, n) : null, total));
			}
		} catch (IOException e) {
			throw new IPWorksZipException(e.getMessage(), e);
		}
		if (listener != null)
			listener.endFile(new GzipEndFileEvent(this));
	}

	private GzipCompressorInputStream open() throws IPWorksZipException {
		if (archiveInputStream == null)
			throw new IPWorksZipException("The archive input stream is not set.");
		try {
			return new GzipCompressorInputStream(archiveInputStream);
		} catch (IOException e) {
			throw new IPWorksZipException(e.getMessage(), e);
		}
	}
}

/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): the Zip component, with the
 * members this project calls. Entries are queued with getFiles() and written by compress(), to the
 * archive file or to the archive output stream, through java.util.zip.
 */
package ipworkszip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {

	private static final String ENCODING = "Encoding";

	private final List<ZIPFile> files = new ArrayList<ZIPFile>();
	private ZipEventListener listener;
	private String runtimeLicense;
	private int compressionLevel = 6;
	private String archiveFile;
	private OutputStream archiveOutputStream;
	private String encoding = StandardCharsets.UTF_8.name();
	private volatile boolean aborted;

	public void addZipEventListener(ZipEventListener l) throws TooManyListenersException {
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

	public void setArchiveFile(String archiveFile) throws IPWorksZipException {
		this.archiveFile = archiveFile;
		this.archiveOutputStream = null;
	}

	/**
	 * The archive is written to this stream instead of the archive file; compress leaves it open.
	 */
	public void setArchiveOutputStream(OutputStream archiveOutputStream) throws IPWorksZipException {
		this.archiveOutputStream = archiveOutputStream;
	}

	/**
	 * "Name=Value" sets a setting and returns "". The one setting is Encoding, the charset of the
	 * entry names.
	 */
	public String config(String configurationString) throws IPWorksZipException {
		int eq = configurationString.indexOf('=');
		if (eq < 0 || !ENCODING.equalsIgnoreCase(configurationString.substring(0, eq).trim()))
			throw new IPWorksZipException("Unknown setting: " + configurationString);
		String value = configurationString.substring(eq + 1).trim();
		try {
			encoding = Charset.forName(value).name();
		} catch (IllegalArgumentException e) {
			throw new IPWorksZipException("Unknown encoding: " + value, e);
		}
		return "";
	}

	/**
	 * The entries that compress writes, in order.
	 */
	public List<ZIPFile> getFiles() {
		return files;
	}

	/**
	 * Writes every queued entry. An archive file left half written by a failure or an abort is
	 * deleted; an archive output stream is finished and flushed but not closed.
	 */
	public void compress() throws IPWorksZipException {
		aborted = false;
		boolean toFile = archiveOutputStream == null;
		if (toFile && (archiveFile == null || archiveFile.isEmpty()))
			throw new IPWorksZipException("No archive file or archive output stream is set.");
		boolean done = false;
		try {
			OutputStream target = toFile ? new FileOutputStream(archiveFile) : archiveOutputStream;
			try {
				ZipOutputStream zos = new ZipOutputStream(target, Charset.forName(encoding));
				zos.setLevel(compressionLevel);
				List<ZIPFile> queued = snapshot();
				int count = queued.size();
				for (int i = 0; i < count; i++) {
					writeEntry(zos, queued.get(i));
					if (listener != null)
						listener.progress(new ZipProgressEvent(this, (i + 1) * 100 / count));
				}
				zos.finish();
				zos.flush();
				done = true;
			} finally {
				if (toFile)
					target.close();
			}
		} catch (IOException e) {
			throw new IPWorksZipException(aborted ? "Compression aborted." : e.getMessage(), e);
		} finally {
			closeInputs();
			if (!done && toFile)
				new File(archiveFile).delete();
		}
	}

	private void writeEntry(ZipOutputStream zos, ZIPFile zipFile) throws IOException {
		if (listener != null)
			listener.beginFile(new ZipBeginFileEvent(this));
		String name = zipFile.getCompressedName();
		InputStream in = zipFile.getInputStream();
		File local = zipFile.getDecompressedName() != null ? new File(zipFile.getDecompressedName()) : null;
		if (local != null && local.isDirectory()) {
			ZipEntry entry = new ZipEntry(name.endsWith("/") ? name : name + "/");
			entry.setTime(local.lastModified());
			zos.putNextEntry(entry);
		} else {
			ZipEntry entry = new ZipEntry(name);
			if (local != null) {
				entry.setTime(local.lastModified());
				in = new FileInputStream(local);
			} else if (zipFile.getLastModified() >= 0) {
				entry.setTime(zipFile.getLastModified());
			}
			zos.putNextEntry(entry);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (aborted)
						throw new IOException("Compression aborted.");
					zos.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}
		zos.closeEntry();
		if (listener != null)
			listener.endFile(new ZipEndFileEvent(this));
	}

	/**
	 * Stops a compress running on another thread and drops the queued entries.
	 */
	public void abort() throws IPWorksZipException {
		aborted = true;
		closeInputs();
		synchronized (files) {
			files.clear();
		}
	}

	/**
	 * Drops the queued entries (closing their streams) and the archive file, stream and settings.
	 */
	public void reset() throws IPWorksZipException {
		closeInputs();
		synchronized (files) {
			files.clear();
		}
		archiveFile = null;
		archiveOutputStream = null;
		compressionLevel = 6;
		encoding = StandardCharsets.UTF_8.name();
		aborted = false;
	}

	private List<ZIPFile> snapshot() {
		synchronized (files) {
			return new ArrayList<ZIPFile>(files);
		}
	}

	private void closeInputs() {
		for (ZIPFile f : snapshot()) {
			if (f.getInputStream() != null) {
				try {
					f.getInputStream().close();
				} catch (IOException e) {
					// already closed or unreadable: nothing more to release
				}
			}
		}
	}
}

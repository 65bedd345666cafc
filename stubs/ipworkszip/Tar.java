/*
 * Stand-in for the unserved IP*Works Zip library (package ipworkszip): the Tar component, with the
 * members this project calls. Entries are queued with getFiles() and written by compress() to the
 * archive file through commons-compress, gzip-compressed when asked.
 */
package ipworkszip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

public class Tar {

	private final List<TARFile> files = new ArrayList<TARFile>();
	private String runtimeLicense;
	private String archiveFile;
	private boolean useGzipCompression;

	public void setRuntimeLicense(String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
	}

	public void setArchiveFile(String archiveFile) throws IPWorksZipException {
		this.archiveFile = archiveFile;
	}

	public void setUseGzipCompression(boolean useGzipCompression) throws IPWorksZipException {
		this.useGzipCompression = useGzipCompression;
	}

	/**
	 * The entries that compress writes, in order.
	 */
	public List<TARFile> getFiles() {
		return files;
	}

	/**
	 * Writes every queued entry to the archive file. A tar header holds the entry's size, so each
	 * stream is first copied to a temporary file. A half written archive is deleted.
	 */
	public void compress() throws IPWorksZipException {
		if (archiveFile == null || archiveFile.isEmpty())
			throw new IPWorksZipException("No archive file is set.");
		boolean done = false;
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(archiveFile));
			if (useGzipCompression)
				out = new GzipCompressorOutputStream(out);
			try (TarArchiveOutputStream tos = new TarArchiveOutputStream(out, "UTF-8")) {
				tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
				tos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
				for (TARFile f : files)
					writeEntry(tos, f);
				tos.finish();
			}
			done = true;
		} catch (IOException e) {
			throw new IPWorksZipException(e.getMessage(), e);
		} finally {
			closeInputs();
			if (!done)
				new File(archiveFile).delete();
		}
	}

	private void writeEntry(TarArchiveOutputStream tos, TARFile f) throws IOException {
		Path spool = Files.createTempFile("tar", ".part");
		try {
			try (InputStream in = f.getInputStream()) {
				Files.copy(in, spool, StandardCopyOption.REPLACE_EXISTING);
			}
			TarArchiveEntry entry = new TarArchiveEntry(f.getCompressedName());
			entry.setSize(Files.size(spool));
			tos.putArchiveEntry(entry);
			Files.copy(spool, tos);
			tos.closeArchiveEntry();
		} finally {
			Files.deleteIfExists(spool);
		}
	}

	/**
	 * Drops the queued entries (closing their streams), the archive file and the settings.
	 */
	public void reset() throws IPWorksZipException {
		closeInputs();
		files.clear();
		archiveFile = null;
		useGzipCompression = false;
	}

	private void closeInputs() {
		for (TARFile f : files) {
			try {
				f.getInputStream().close();
			} catch (IOException e) {
				// already closed or unreadable: nothing more to release
			}
		}
	}
}

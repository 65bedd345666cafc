package com.evtenia.ga.core.zip;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.ui.wc.action.TriggerDownloadListener;

import ipworkszip.IPWorksZipException;
import ipworkszip.ZIPFile;
import ipworkszip.Zip;
import ipworkszip.ZipBeginFileEvent;
import ipworkszip.ZipEndFileEvent;
import ipworkszip.ZipErrorEvent;
import ipworkszip.ZipEventListener;
import ipworkszip.ZipOverwriteEvent;
import ipworkszip.ZipPasswordEvent;
import ipworkszip.ZipProgressEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Building zip archives with the Zip component (entries are queued and written by compress) and
 * extracting uploaded archives into a temporary folder.
 */
public final class ZipUtilities {

	private static final Logger LOGGER = LoggerFactory.getLogger(ZipUtilities.class);

	private static final String RUNTIME_LICENSE = "YOUR_IPWORKS_ZIP_RUNTIME_LICENSE";

	private ZipUtilities() {
	}

	/**
	 * A new archive with UTF-8 entry names; the caller sets where it is written and compresses
	 * it.
	 */
	public static Zip createZip() {
		Zip zip = new Zip();
		zip.setRuntimeLicense(RUNTIME_LICENSE);
		try {
			zip.config("Encoding=UTF-8");
		} catch (IPWorksZipException e) {
			LOGGER.warn("Zip entry names could not be set to UTF-8: {}", e.getMessage());
		}
		return zip;
	}

	/**
	 * Queues a stream as the entry; the archive closes the stream once it is written (or reset).
	 * 
	 * @param lastModified the entry's modification time in milliseconds
	 * @param size the number of bytes the stream holds, or less than 0 when unknown
	 */
	public static void addFile(Zip zip, InputStream in, String entryName, long lastModified, long size) {
		zip.getFiles().add(new ZIPFile(toEntryName(entryName), in, lastModified));
		LOGGER.trace("Queued zip entry {} ({} bytes, modified {})", entryName, size, lastModified);
	}

	/**
	 * Queues a local file as the entry, with the file's modification time.
	 */
	public static void addFile(Zip zip, File file, String entryName) {
		zip.getFiles().add(new ZIPFile(toEntryName(entryName), file.getAbsolutePath()));
	}

	/**
	 * Queues a file of a file system, opened now with the options; the stream is also added to
	 * streams, so the caller can close every stream should the archive not be written.
	 */
	public static void addFile(Zip zip, BaseFile file, InputStreamOptions options, String entryName, long lastModified, long size,
			List<InputStream> streams) throws FileSystemException {
		InputStream in;
		try {
			in = file.getInputStream(options);
		} catch (IOException e) {
			throw new FileSystemException(e.getMessage(), e);
		}
		streams.add(in);
		addFile(zip, in, entryName, lastModified, size);
	}

	/**
	 * Queues an empty folder entry ("path/").
	 */
	public static void addEmptyFolder(Zip zip, String path) {
		addEmptyFolder(zip, path, null);
	}

	/**
	 * As {@link #addEmptyFolder(Zip, String)}, also adding the entry's stream to streams (when not
	 * null).
	 */
	public static void addEmptyFolder(Zip zip, String path, List<InputStream> streams) {
		String name = toEntryName(path);
		if (!name.endsWith("/")) {
			name += "/";
		}
		InputStream empty = new ByteArrayInputStream(new byte[0]);
		if (streams != null) {
			streams.add(empty);
		}
		zip.getFiles().add(new ZIPFile(name, empty));
	}

	/**
	 * Reports each entry the archive has written as a completed download: the n-th entry written is
	 * files.get(n), so files must list the queued entries in order. The streams the entries were
	 * read from are closed once the last entry is written.
	 */
	public static void addDownloadZipEventListener(Zip zip, WebUserSession session, long startTime, List<ServiceFile> files,
			List<InputStream> streams, TriggerDownloadListener listener) throws TooManyListenersException {
		zip.addZipEventListener(new ZipEventListener() {
			private int written = 0;

			@Override
			public void beginFile(ZipBeginFileEvent e) {
			}

			@Override
			public void endFile(ZipEndFileEvent e) {
				if (written < files.size()) {
					listener.addCompletedFile(files.get(written));
				}
				written++;
				if (written >= files.size()) {
					for (InputStream in : streams) {
						IOUtils.closeQuietly(in);
					}
				}
			}

			@Override
			public void error(ZipErrorEvent e) {
				LOGGER.warn("Zip download of user {} (started {}): entry {} failed", session == null ? null : session.getUserName(),
						startTime, written);
			}

			@Override
			public void overwrite(ZipOverwriteEvent e) {
			}

			@Override
			public void password(ZipPasswordEvent e) {
			}

			@Override
			public void progress(ZipProgressEvent e) {
			}
		});
	}

	/**
	 * Drops what a failed archive had queued, closing the entry streams; never throws.
	 */
	public static void resetZip(Zip zip) {
		if (zip == null) {
			return;
		}
		try {
			zip.reset();
		} catch (IPWorksZipException | RuntimeException e) {
			LOGGER.warn("Could not reset the zip archive: " + e.getMessage(), e);
		}
	}

	/**
	 * Extracts an archive into a new temporary folder and returns the folder; the caller deletes
	 * it when done.
	 * 
	 * @throws IPWorksZipException when the file is not a zip archive
	 */
	public static File extract(File archive) throws IPWorksZipException, IOException {
		try (InputStream in = new FileInputStream(archive)) {
			return extract(in);
		}
	}

	/**
	 * As {@link #extract(File)}, for an archive held in memory.
	 */
	public static File extract(byte[] archive) throws IPWorksZipException, IOException {
		if (archive == null) {
			throw new IPWorksZipException("No zip archive to extract.");
		}
		return extract(new ByteArrayInputStream(archive));
	}

	private static File extract(InputStream archive) throws IPWorksZipException, IOException {
		Path target = Files.createTempDirectory("zip-extract");
		File folder = target.toFile();
		boolean done = false;
		try (ZipInputStream zin = new ZipInputStream(archive, StandardCharsets.UTF_8)) {
			boolean any = false;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				any = true;
				Path out = target.resolve(entry.getName().replace('\\', '/')).normalize();
				if (!out.startsWith(target.normalize())) {
					throw new IPWorksZipException("Invalid zip archive: entry outside the archive folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(out);
				} else {
					Files.createDirectories(out.getParent());
					try (OutputStream os = Files.newOutputStream(out)) {
						FileUtilities.copy(zin, os, false);
					}
					if (entry.getTime() >= 0) {
						out.toFile().setLastModified(entry.getTime());
					}
				}
				zin.closeEntry();
			}
			if (!any) {
				throw new IPWorksZipException("The file is not a zip archive or holds no entries.");
			}
			done = true;
			return folder;
		} catch (ZipException e) {
			throw new IPWorksZipException("Invalid zip archive: " + e.getMessage(), e);
		} finally {
			if (!done) {
				FileUtils.deleteQuietly(folder);
			}
		}
	}

	private static String toEntryName(String name) {
		String n = name.replace('\\', '/');
		while (n.startsWith("/")) {
			n = n.substring(1);
		}
		return n;
	}
}

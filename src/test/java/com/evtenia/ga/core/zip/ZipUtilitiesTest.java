package com.evtenia.ga.core.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ipworkszip.IPWorksZipException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class ZipUtilitiesTest {

	@Test
	void extractsFilesAndFolders() throws Exception {
		// The null content gives "dir/" an entry with no bytes, written as a folder entry.
		byte[] zip = zip(new String[] { "a.txt", "dir/", "dir/b.txt" }, new String[] { "A", null, "B" });
		// extract returns a new folder that this test owns and deletes in finally.
		File folder = ZipUtilities.extract(zip);
		try {
			assertEquals("A", new String(Files.readAllBytes(new File(folder, "a.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("B", new String(Files.readAllBytes(new File(folder, "dir/b.txt").toPath()), StandardCharsets.UTF_8));
			assertTrue(new File(folder, "dir").isDirectory());
		} finally {
			FileUtils.deleteQuietly(folder);
		}
	}

	@Test
	void notAZipIsRefused() {
		// Bytes that are no zip make extract throw IPWorksZipException.
		assertThrows(IPWorksZipException.class, () -> ZipUtilities.extract("plain text".getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Builds a zip in memory; names and contents pair by index, and a null content writes an entry
	 * with no data.
	 */
	private static byte[] zip(String[] names, String[] contents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (int i = 0; i < names.length; i++) {
				out.putNextEntry(new ZipEntry(names[i]));
				if (contents[i] != null) {
					out.write(contents[i].getBytes(StandardCharsets.UTF_8));
				}
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}

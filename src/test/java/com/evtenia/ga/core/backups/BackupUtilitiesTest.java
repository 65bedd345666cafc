package com.evtenia.ga.core.backups;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.filesystem.LocalFile;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupUtilitiesTest {

	@TempDir
	Path tmp;

	private Path src;
	private byte[] big;

	@BeforeEach
	void makeTree() throws Exception {
		src = tmp.resolve("folder");
		Files.createDirectories(src.resolve("in/sub"));
		Files.createDirectories(src.resolve("empty"));
		Files.writeString(src.resolve("a.txt"), "alpha");
		big = new byte[150_000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i * 7);
		Files.write(src.resolve("in/sub/b.bin"), big);
	}

	@Test
	void tarGzBackupListsAndExtractsBackToTheFiles() throws Exception {
		File target = tmp.resolve("backup.tar.gz").toFile();

		BackupUtilities.doBackup(new LocalFile(-1, src.toFile()), target, CompressionFormat.TAR_GZ, null);

		Map<String, byte[]> entries = new TreeMap<>();
		try (TarArchiveInputStream in = new TarArchiveInputStream(
				new GzipCompressorInputStream(Files.newInputStream(target.toPath())))) {
			TarArchiveEntry entry;
			while ((entry = in.getNextTarEntry()) != null)
				entries.put(entry.getName(), in.readAllBytes());
		}
		assertFiles(entries);
	}

	@Test
	void zipBackupListsAndExtractsBackToTheFiles() throws Exception {
		File target = tmp.resolve("backup.zip").toFile();

		BackupUtilities.doBackup(new LocalFile(-1, src.toFile()), target, CompressionFormat.ZIP, null);

		Map<String, byte[]> entries = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(target.toPath()))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null)
				entries.put(entry.getName(), in.readAllBytes());
		}
		assertFiles(entries);
	}

	@Test
	void backupBesideAnEarlierOneNamedWithATimestampGetsTheNextFreeName() throws Exception {
		File target = tmp.resolve("db_20261214124500.zip").toFile();
		Files.writeString(target.toPath(), "earlier");

		BackupUtilities.doBackup(new LocalFile(-1, src.toFile()), target, CompressionFormat.ZIP, null);

		assertEquals("earlier", Files.readString(target.toPath()));
		assertTrue(tmp.resolve("db_20261214124500_2.zip").toFile().length() > 0);
	}

	// Only files become entries, named relative to the backed up folder; empty folders are left out.
	private void assertFiles(Map<String, byte[]> entries) {
		assertEquals(2, entries.size(), entries.keySet().toString());
		assertArrayEquals("alpha".getBytes(), entries.get("a.txt"));
		assertArrayEquals(big, entries.get("in/sub/b.bin"));
	}
}

package com.evtenia.ga.core.filesystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GAFileUtilitiesTest {

	@TempDir
	Path tmp;

	@Test
	void zipDirectoryListsAndExtractsBackToTheSameTree() throws Exception {
		Path src = tmp.resolve("src");
		// The deeper folder, the empty folder and the non-ASCII name each test a part of the tree.
		Files.createDirectories(src.resolve("sub/deeper"));
		Files.createDirectories(src.resolve("empty"));
		Files.writeString(src.resolve("a.txt"), "alpha");
		// The accented name only reads back if names are stored in UTF-8, which the ZipFile below
		// expects.
		Files.writeString(src.resolve("sub/\u00e9t\u00e9.txt"), "non-ASCII name");
		// 200,000 bytes. (byte)(i * 31) repeats every 256 bytes because 31 is odd.
		byte[] big = new byte[200_000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i * 31);
		Files.write(src.resolve("sub/deeper/b.bin"), big);
		File zip = tmp.resolve("out.zip").toFile();

		GAFileUtilities.zipDirectory(src.toFile(), zip);

		Path out = Files.createDirectory(tmp.resolve("out"));
		Set<String> names = new TreeSet<>();
		try (ZipFile zf = new ZipFile(zip, StandardCharsets.UTF_8)) {
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				names.add(entry.getName());
				Path target = out.resolve(entry.getName());
				// Folder entries end in "/", as the expected name list shows.
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// The parent folder is created for every file, so extraction works whatever
					// order the entries come in.
					Files.createDirectories(target.getParent());
					try (InputStream in = zf.getInputStream(entry)) {
						Files.copy(in, target);
					}
				}
			}
		}
		// Folders get entries of their own, so the empty one survives.
		assertEquals(new TreeSet<>(Set.of("a.txt", "empty/", "sub/", "sub/deeper/", "sub/deeper/b.bin",
				"sub/\u00e9t\u00e9.txt")), names);
		// Both trees are compared as relative paths with "/", so empty folders count too.
		assertEquals(tree(src), tree(out));
		assertArrayEquals(big, Files.readAllBytes(out.resolve("sub/deeper/b.bin")));
		assertEquals("alpha", Files.readString(out.resolve("a.txt")));
		assertEquals("non-ASCII name", Files.readString(out.resolve("sub/\u00e9t\u00e9.txt")));
	}

	private static Set<String> tree(Path root) throws IOException {
		try (Stream<Path> s = Files.walk(root)) {
			Set<String> result = new TreeSet<>();
			// Separators are turned into "/" so the sets match the zip names on every platform.
			s.filter(p -> !p.equals(root)).forEach(p -> result.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
			return result;
		}
	}
}

package com.evtenia.dpa.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalFileTest {

	@TempDir
	Path tmp;

	@Test
	void lockedWriteThatCannotLockKeepsTheFile() throws Exception {
		Path path = Files.writeString(tmp.resolve("a.txt"), "alpha");
		LocalFile file = new LocalFile(1, path.toFile());
		InputStreamOptions read = new InputStreamOptions();
		read.setAcquireLock(true);
		OutputStreamOptions write = new OutputStreamOptions();
		write.setAcquireLock(true);

		try (InputStream in = file.getInputStream(read)) {
			assertThrows(IOException.class, () -> file.getOutputStream(write));
		}
		assertEquals("alpha", Files.readString(path));
	}
}

package com.evtenia.ga.projects.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.evtenia.dpa.filesystem.LocalFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BufferedSearchTest
{
	@TempDir
	Path dir;

	/**
	 * A search text longer than the 1024 character read buffer is still found in a longer file.
	 */
	@Test
	void findsSearchTextLongerThanTheBuffer() throws Exception
	{
		String text = "begin " + "a".repeat(1500) + " end";
		Path file = dir.resolve("input.txt");
		Files.writeString(file, "first line\n" + text + "\nsecond line\n" + text + "\nlast line\n", StandardCharsets.UTF_8);
		BufferedSearch search = new BufferedSearch();
		search.setSearch(text);

		int found = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> search.execute(new LocalFile(0, file.toFile())));

		assertEquals(2, found);
	}
}

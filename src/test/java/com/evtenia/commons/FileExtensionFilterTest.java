package com.evtenia.commons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FileExtensionFilterTest {

	@Test
	void rejectsOrAcceptsOnlyTheListedExtensions() {
		FileExtensionFilter reject = new FileExtensionFilter(FileExtensionFilter.ExtensionFilterType.REJECT.getCode(),
				"exe, bat", false, true, false);
		// This REJECT filter ignores case ("EXE" matches "exe"), and it also rejects a name
		// without an extension.
		assertFalse(reject.accept("setup.EXE"));
		assertTrue(reject.accept("notes.txt"));
		assertFalse(reject.accept("README"));

		FileExtensionFilter accept = new FileExtensionFilter(FileExtensionFilter.ExtensionFilterType.ACCEPT.getCode(),
				"pdf", true, true, true);
		assertTrue(accept.accept("/upload/form.pdf"));
		// With these flags the ACCEPT filter is case sensitive, lets a name without an extension
		// pass, and ignores the directory part.
		assertFalse(accept.accept("form.PDF"));
		assertTrue(accept.accept("README"));
		// Code "N" puts no filter on names.
		assertTrue(new FileExtensionFilter("N", "", true, true, true).accept("anything.exe"));
	}
}

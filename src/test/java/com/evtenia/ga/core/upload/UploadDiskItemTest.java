package com.evtenia.ga.core.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UploadDiskItemTest {

	@Test
	void getReadsTheWholeContentWhenTheStreamDeliversItInParts() {
		UploadDiskItem item = new UploadDiskItem("file", "text/plain", false, "a.txt", null) {
			@Override
			public InputStream getInputStream() {
				return new SequenceInputStream(new ByteArrayInputStream("hello ".getBytes(StandardCharsets.UTF_8)),
						new ByteArrayInputStream("world".getBytes(StandardCharsets.UTF_8)));
			}

			@Override
			public long getSize() {
				return 11;
			}
		};

		assertEquals("hello world", item.getString());
	}
}

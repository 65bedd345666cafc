package com.evtenia.commandcenter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * Sends a string, encoded as UTF-8, as the content of a multipart file part.
 */
public class StringFilePartSource implements PartSource {
	private static final String FILE_NAME = "file.xml";
	private final byte[] content;

	public StringFilePartSource(String content) {
		// Encoded once, so getLength matches the bytes every new stream gives; null content sends
		// an empty file.
		this.content = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public long getLength() {
		return content.length;
	}

	@Override
	public String getFileName() {
		return FILE_NAME;
	}

	@Override
	public InputStream createInputStream() {
		return new ByteArrayInputStream(content);
	}
}

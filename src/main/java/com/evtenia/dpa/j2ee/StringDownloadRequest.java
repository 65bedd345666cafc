package com.evtenia.dpa.j2ee;

import java.nio.charset.StandardCharsets;

/**
 * A download of text made in memory (e.g. an exported project or add-on definition); it is sent
 * in UTF-8.
 */
public class StringDownloadRequest extends DownloadRequest
{
	private final String content;

	/**
	 * @param name the file name offered to the browser
	 * @param content the text to send
	 */
	public StringDownloadRequest(String name, String content)
	{
		// The content is sent as UTF-8. The request time is taken at construction, not passed in.
		super(name, StandardCharsets.UTF_8, null, null, false, System.currentTimeMillis());
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}
}

package com.evtenia.commons.net;

import java.net.URLConnection;

/**
 * MIME types of files.
 */
public final class MimeUtilities {

	private static final String DEFAULT_TYPE = "application/octet-stream";

	private MimeUtilities() {
	}

	/**
	 * Returns the MIME type that the file name's extension stands for, or
	 * application/octet-stream if it is not known.
	 */
	public static String getMimeType(String fileName) {
		// The JDK guesses from the extension only and gives null for unknown ones, which the
		// default then covers.
		String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
		return type == null ? DEFAULT_TYPE : type;
	}
}

/*
 * Stand-in for an addition to Commons HttpClient 3.x that version 3.1 lacks: a sink for the raw
 * bytes of the requests a client sends, written to the given stream.
 */
package org.apache.commons.httpclient;

import java.io.IOException;
import java.io.OutputStream;

public class RequestLogger {

	private final OutputStream out;

	public RequestLogger(OutputStream out) {
		this.out = out;
	}

	public void close() throws IOException {
		out.close();
	}
}

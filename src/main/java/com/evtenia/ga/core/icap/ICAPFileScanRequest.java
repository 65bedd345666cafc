package com.evtenia.ga.core.icap;

/**
 * One file to scan: the ICAP request line and headers and the encapsulated HTTP request and
 * response headers that precede the file's content.
 */
public class ICAPFileScanRequest {

	private final String fileName;
	private final String icapHeaders;
	private final String httpRequestHeaders;
	private final String httpResponseHeaders;

	/**
	 * @param icapHeaders the ICAP request line and headers without the Encapsulated header and the
	 *        blank line
	 * @param httpRequestHeaders the encapsulated request, ending in a blank line
	 * @param httpResponseHeaders the encapsulated response headers, ending in a blank line
	 */
	public ICAPFileScanRequest(String fileName, String icapHeaders, String httpRequestHeaders, String httpResponseHeaders) {
		// Offsets count bytes, so measure the headers in the encoding they are sent in, not in
		// chars.
		this.fileName = fileName;
		this.icapHeaders = icapHeaders;
		this.httpRequestHeaders = httpRequestHeaders;
		this.httpResponseHeaders = httpResponseHeaders;
	}

	public String getFileName() {
		return fileName;
	}

	public String getIcapHeaders() {
		return icapHeaders;
	}

	public String getHttpRequestHeaders() {
		return httpRequestHeaders;
	}

	public String getHttpResponseHeaders() {
		return httpResponseHeaders;
	}
}

package com.evtenia.ga.core.icap;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ICAP server's verdict on a file: the ICAP status code (204 means the file is unchanged,
 * that is clean), the status code of the HTTP response it returned (200 for an unchanged file)
 * and the response headers, ICAP and HTTP together, with names matched ignoring case.
 */
public class ICAPResponse {

	private final int icapStatusCode;
	private final String icapStatusText;
	private final int httpStatusCode;
	private final Map<String, String> headers;

	public ICAPResponse(int icapStatusCode, String icapStatusText, int httpStatusCode, Map<String, String> headers) {
		this.icapStatusCode = icapStatusCode;
		this.icapStatusText = icapStatusText;
		this.httpStatusCode = httpStatusCode;
		// Lookups ignore case. Where two given names differ only in case, the later value wins
		// under the earlier spelling. Null headers give an empty map.
		Map<String, String> h = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (headers != null) {
			h.putAll(headers);
		}
		// Read-only, so callers cannot alter the verdict's headers.
		this.headers = Collections.unmodifiableMap(h);
	}

	public int getIcapStatusCode() {
		return icapStatusCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	/**
	 * The ICAP response headers, and the headers of the encapsulated HTTP response where an ICAP
	 * header of the same name is absent.
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public String toString() {
		return "ICAP " + icapStatusCode + " " + icapStatusText + " (HTTP " + httpStatusCode + ")";
	}
}

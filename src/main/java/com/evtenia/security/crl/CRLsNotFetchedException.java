package com.evtenia.security.crl;

import java.util.Map;

/**
 * Thrown when one or more certificate revocation lists could not be fetched; maps each URL to the
 * exception that its fetch ended with.
 */
public class CRLsNotFetchedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as given, not copied.
	 */
	private final Map<String, Exception> causes;

	public CRLsNotFetchedException(Map<String, Exception> causes) {
		// URLs appear in the map's iteration order; an empty map gives a message naming none.
		super("Certificate revocation lists could not be fetched from: " + String.join(", ", causes.keySet()));
		this.causes = causes;
	}

	public Map<String, Exception> getCauses() {
		return causes;
	}
}

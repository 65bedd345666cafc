package com.evtenia.security.settings;

import com.evtenia.security.context.SecurityContext;
import com.evtenia.security.crl.CRLListRefreshWorker;
import com.evtenia.security.crl.CRLsNotFetchedException;

import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entry points for changing the global security settings.
 */
public class SecuritySettingsAPI {

	/**
	 * Only static entry points; never instantiated.
	 */
	private SecuritySettingsAPI() {
	}

	/**
	 * Reloads the global security settings after they were saved.
	 */
	public static void refreshGlobalSecuritySettings() {
		SecurityContext.getInstance().refresh();
	}

	/**
	 * Fetches the revocation list of every URL.
	 *
	 * @throws CRLsNotFetchedException naming each URL that could not be fetched
	 */
	public static void validateCRLs(List<String> urls) throws CRLsNotFetchedException {
		// The fetched lists go into a list nobody keeps. Only the map of failures, keyed by URL,
		// decides the outcome.
		Map<String, Exception> failures = CRLListRefreshWorker.fetch(urls, new ArrayList<X509CRL>());
		if (!failures.isEmpty()) {
			// One exception reports every URL that failed, not just the first.
			throw new CRLsNotFetchedException(failures);
		}
	}
}

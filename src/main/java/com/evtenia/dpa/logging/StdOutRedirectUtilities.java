/*
 * Replaces System.out with a stream that logs each println at info level. This is skipped only
 * when the system property is set to a value other than true, compared ignoring case; if the
 * property is unset or empty, output is redirected.
 */
package com.evtenia.dpa.logging;

import com.evtenia.commons.StringUtilities;

import org.slf4j.LoggerFactory;

public class StdOutRedirectUtilities {

	private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(StdOutRedirectUtilities.class);

	public static void redirectSystemOutAndErrToLog() {
		String redirect = System.getProperty("com.evtenia.logging.redirectStdOut");
		boolean doRedirect = true;
		if (!StringUtilities.isEmpty(redirect)) {
			doRedirect = Boolean.parseBoolean(redirect);
		}

		if (doRedirect) {
			//redirect only the system out to the log, at info level
			System.setOut(new LoggerRedirectStream(LoggerRedirectStream.Level.INFO, System.out, LOGGER));
		}
	}


}

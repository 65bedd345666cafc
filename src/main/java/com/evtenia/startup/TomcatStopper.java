package com.evtenia.startup;

/**
 * Stops the embedded Tomcat server that {@link Startup} started, with both web applications.
 */
public class TomcatStopper {

	private TomcatStopper() {
	}

	public static void stop() throws Exception {
		// This does nothing when the server was never started or is already stopped.
		Startup.stop();
	}
}

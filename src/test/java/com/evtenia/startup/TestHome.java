package com.evtenia.startup;

import com.evtenia.dpa.util.SystemInfo;

import java.io.File;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Prepares the test JVM as the start prepares the server's: the home folder at target/test-home
 * (before any test loads SystemInfo, which reads it once) and the security providers.
 */
public class TestHome implements LauncherSessionListener {

	@Override
	public void launcherSessionOpened(LauncherSession session) {
		// A home given on the command line wins. The property must be set before SystemInfo first
		// loads.
		if (System.getProperty(SystemInfo.HOME_PROPERTY) == null) {
			System.setProperty(SystemInfo.HOME_PROPERTY, new File("target/test-home").getAbsolutePath());
		}
		SecurityProviders.register();
	}
}

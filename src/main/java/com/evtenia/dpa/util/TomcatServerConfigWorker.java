/*
 * Lazily created singleton holding the server.xml file, resolved through
 * GAFileUtilities.resolveConfigFile from tomcat/conf/server.xml, plus an optional backup copy that
 * callers register and later discard with deleteBackupServerXmlFile.
 */
package com.evtenia.dpa.util;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

/**
 * Singleton class that stores file reference for global server.xml file for
 * Tomcat
 *
 *
 */
public class TomcatServerConfigWorker {

	private File backupServerXmlFile = null;
	private File serverXmlFile = null;

	private TomcatServerConfigWorker() {

		serverXmlFile = GAFileUtilities.resolveConfigFile("tomcat" + File.separator + "conf"
			+ File.separator + "server.xml");

	}

	/**
	 * The holder class is initialized only on the first getInstance call, and class initialization
	 * runs the constructor once even across threads.
	 */
	private static class TomcatServerConfigWorkerHolder {
		public static final TomcatServerConfigWorker INSTANCE = new TomcatServerConfigWorker();
	}

	public static TomcatServerConfigWorker getInstance() {
		return TomcatServerConfigWorkerHolder.INSTANCE;
	}

	public File getServerXmlFile() {
		return serverXmlFile;
	}

	public File getBackupServerXmlFile() {
		return backupServerXmlFile;
	}

	public void setBackupServerXmlFile(File backupServerXmlFile) {
		this.backupServerXmlFile = backupServerXmlFile;
	}

	public void deleteBackupServerXmlFile() {

		if (backupServerXmlFile != null) {
			// If the file can't be removed now it is scheduled for removal at JVM exit; the
			// reference is cleared either way, so a second call does nothing.
			if(!backupServerXmlFile.delete())
			{
				backupServerXmlFile.deleteOnExit();
			}
			
			backupServerXmlFile = null;
		}
	}

}

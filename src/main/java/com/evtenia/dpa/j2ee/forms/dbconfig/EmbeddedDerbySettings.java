/*
 * Describes an embedded Derby database by its directory and yields a derby JDBC URL that is just
 * the prefix plus that path.
 */
package com.evtenia.dpa.j2ee.forms.dbconfig;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class EmbeddedDerbySettings implements DatabaseSettings {

	private String directory = null;
	private boolean createDatabase = false;

	/**
	 * Defaults the directory to a path under userdata resolved by GAFileUtilities, and turns
	 * database creation on.
	 */
	public EmbeddedDerbySettings() {
		directory = GAFileUtilities.resolveFile("userdata" + File.separator + "database" + File.separator + "goanywhere").getPath();
		createDatabase = true;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public boolean isCreateDatabase() {
		return createDatabase;
	}

	public void setCreateDatabase(boolean createDatabase) {
		this.createDatabase = createDatabase;
	}

	@Override
	public String getUrl() {
		return "jdbc:derby:" + directory;
	}

}

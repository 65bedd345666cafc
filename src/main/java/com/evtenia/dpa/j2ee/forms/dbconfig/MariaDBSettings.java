package com.evtenia.dpa.j2ee.forms.dbconfig;

/**
 * Connection settings of a MariaDB (or MySQL) server: jdbc:mariadb://host:port/databaseName.
 */
public class MariaDBSettings implements DatabaseSettings {

	private String host = null;
	private int port = 0;
	private String databaseName = null;

	public MariaDBSettings() {
		// Defaults are port 3306, MariaDB's usual port, and database gadata. The host has no
		// default.
		port = 3306;
		databaseName = "gadata";
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder(128);
		sb.append("jdbc:mariadb://").append(host);
		if (port != 0)
			sb.append(":").append(port);
		sb.append("/").append(databaseName);
		return sb.toString();
	}

}

/*
 * Collects host, port, database, instance and security options and renders them as a sqlserver
 * JDBC URL with semicolon-separated properties.
 */
package com.evtenia.dpa.j2ee.forms.dbconfig;

import com.evtenia.commons.StringUtilities;

public class SQLServerSettings implements DatabaseSettings {

	private String host = null;
	private int port = 0;
	private String databaseName = null;
	private String instanceName = null;
	private boolean integratedSecurity = false;

	/**
	 * The port defaults to 1433 and the database name is preset; host and instance stay null until
	 * set.
	 */
	public SQLServerSettings() {
		port = 1433;
		databaseName = "GADATA";
		integratedSecurity = false;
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

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public boolean isIntegratedSecurity() {
		return integratedSecurity;
	}

	public void setIntegratedSecurity(boolean integratedSecurity) {
		this.integratedSecurity = integratedSecurity;
	}

	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder(128);

		sb.append("jdbc:sqlserver://");
		sb.append(host);

		if (!StringUtilities.isEmpty(databaseName)) {
			sb.append(";");
			sb.append("databaseName=");
			sb.append(databaseName);
		}

		if (port != 0) {
			sb.append(";");
			sb.append("portNumber=");
			sb.append(port);
		}

		if (!StringUtilities.isEmpty(instanceName)) {
			sb.append(";");
			sb.append("instanceName=");
			sb.append(instanceName);
		}

		if (integratedSecurity) {
			sb.append(";");
			sb.append("integratedSecurity=true");
		}

		sb.append(";");
		sb.append("applicationName=");
		sb.append("GoAnywhere");

		return sb.toString();
	}

}

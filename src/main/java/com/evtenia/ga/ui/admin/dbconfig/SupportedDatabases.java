/*
 * Lists the database choices the configuration screen offers, each with its JDBC driver class,
 * display name and a flag for national character encoding support; the form copies the driver
 * class into the config when one is chosen.
 */
package com.evtenia.ga.ui.admin.dbconfig;

public enum SupportedDatabases {
	DERBYEMBEDDED("org.apache.derby.jdbc.AutoloadedDriver", "Derby (Embedded)", false),
	DERBYNETWORK("org.apache.derby.jdbc.ClientDriver", "Derby (Network)", false),
	MARIADB("org.mariadb.jdbc.Driver", "MySQL/MariaDB", false),
	MSSQLSVR("com.microsoft.sqlserver.jdbc.SQLServerDriver", "Microsoft SQL Server", true),
	ORACLE("oracle.jdbc.OracleDriver", "Oracle", true), DB2("com.ibm.as400.access.AS400JDBCDriver", "DB2/400 (IBM i)",
			true),
	POSTGRESQL("org.postgresql.Driver", "PostgreSQL", false);

	private String driverClass = null;
	private String databaseName = null;
	private boolean nationalEncodingSupported = false;

	private SupportedDatabases(String driverClass, String databaseName, boolean nationalEncodingSupported) {
		this.driverClass = driverClass;
		this.databaseName = databaseName;
		this.nationalEncodingSupported = nationalEncodingSupported;
	}

	public String getDatabaseName() {
		return this.databaseName;
	}

	public String getDriverClass() {
		return this.driverClass;
	}

	public boolean isNationalEncodingSupported() {
		return this.nationalEncodingSupported;
	}

	/**
	 * Case-insensitive match on driver class; a null or unknown class throws
	 * IllegalArgumentException instead of returning null.
	 */
	public static SupportedDatabases parse(String driverClass) {
		for (SupportedDatabases database : values())
			if (database.getDriverClass().equalsIgnoreCase(driverClass))
				return database;
		throw new IllegalArgumentException("Invalid Driver Class: " + driverClass);
	}
}

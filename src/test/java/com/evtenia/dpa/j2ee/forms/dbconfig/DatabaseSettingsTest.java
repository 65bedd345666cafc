package com.evtenia.dpa.j2ee.forms.dbconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The JDBC URL each database type's settings make.
 */
class DatabaseSettingsTest
{
	@Test
	void networkDerby()
	{
		NetworkDerbySettings s = new NetworkDerbySettings();
		s.setHost("dbhost");
		assertEquals("jdbc:derby://dbhost:1527/GADATA", s.getUrl());
	}

	@Test
	void mariaDB()
	{
		MariaDBSettings s = new MariaDBSettings();
		s.setHost("dbhost");
		s.setPort(3307);
		s.setDatabaseName("files");
		assertEquals("jdbc:mariadb://dbhost:3307/files", s.getUrl());
	}

	@Test
	void postgreSQL()
	{
		PostgreSQLSettings s = new PostgreSQLSettings();
		s.setHost("dbhost");
		assertEquals("jdbc:postgresql://dbhost:5432/gadata", s.getUrl());
	}

	@Test
	void oracleByServiceNameOrSid()
	{
		OracleSettings s = new OracleSettings();
		s.setHost("dbhost");
		s.setSid("ORCL");
		assertEquals("jdbc:oracle:thin:@dbhost:1521:ORCL", s.getUrl());
		s.setServiceName("gadata.example.com");
		assertEquals("jdbc:oracle:thin:@//dbhost:1521/gadata.example.com", s.getUrl());
	}

	@Test
	void sqlServerAndDb2400()
	{
		SQLServerSettings sql = new SQLServerSettings();
		sql.setHost("dbhost");
		assertEquals(true, sql.getUrl().startsWith("jdbc:sqlserver://dbhost;databaseName=GADATA;portNumber=1433"));
		DB2400Settings db2 = new DB2400Settings();
		db2.setHost("ibmi");
		assertEquals(true, db2.getUrl().startsWith("jdbc:as400://ibmi/GADATA;"));
	}
}

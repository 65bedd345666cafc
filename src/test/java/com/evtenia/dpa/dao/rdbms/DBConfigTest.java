package com.evtenia.dpa.dao.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The database type of a configuration follows its JDBC driver; the properties are those stored
 * in database.xml.
 */
class DBConfigTest
{
	/**
	 * A configuration that holds nothing but the driver property, so each type check can depend
	 * only on the driver class.
	 */
	private static DBConfig withDriver(String driver)
	{
		Properties p = new Properties();
		p.setProperty("driver", driver);
		return new DBConfig(p);
	}

	@Test
	void eachDriverNamesOneDatabaseType()
	{
		// Each row pairs a driver class with the one type it must report. Derby is the only type
		// reached by more than one class: two classes for embedded, one for network.
		String[][] drivers = {
			{"org.apache.derby.jdbc.AutoloadedDriver", "embeddedDerby"},
			{"org.apache.derby.jdbc.EmbeddedDriver", "embeddedDerby"},
			{"org.apache.derby.jdbc.ClientDriver", "networkDerby"},
			{"org.mariadb.jdbc.Driver", "mariaDB"},
			{"com.mysql.cj.jdbc.Driver", "mySQL"},
			{"com.microsoft.sqlserver.jdbc.SQLServerDriver", "sqlServer"},
			{"oracle.jdbc.OracleDriver", "oracle"},
			{"com.ibm.as400.access.AS400JDBCDriver", "db2400"},
			{"org.postgresql.Driver", "postgreSQL"}};
		for (String[] d : drivers)
		{
			DBConfig c = withDriver(d[0]);
			assertEquals(d[1].equals("embeddedDerby"), c.isEmbeddedDerby(), d[0]);
			assertEquals(d[1].equals("networkDerby"), c.isNetworkDerby(), d[0]);
			// isDerby must hold for embedded and network Derby alike, hence the suffix match on
			// the expected type.
			assertEquals(d[1].endsWith("Derby"), c.isDerby(), d[0]);
			assertEquals(d[1].equals("mariaDB"), c.isMariaDB(), d[0]);
			assertEquals(d[1].equals("mySQL"), c.isMySQL(), d[0]);
			assertEquals(d[1].equals("sqlServer"), c.isSQLServer(), d[0]);
			assertEquals(d[1].equals("oracle"), c.isOracle(), d[0]);
			assertEquals(d[1].equals("db2400"), c.isDB2400(), d[0]);
			assertEquals(d[1].equals("postgreSQL"), c.isPostgreSQL(), d[0]);
		}
		// Without a driver property, no database type is reported.
		DBConfig none = new DBConfig(new Properties());
		assertFalse(none.isDerby() || none.isMariaDB() || none.isMySQL() || none.isSQLServer() || none.isOracle()
			|| none.isDB2400() || none.isPostgreSQL());
	}

	@Test
	void changesAreMadeInTheStoredProperties() throws Exception
	{
		Properties p = new Properties();
		DBConfig c = new DBConfig(p);
		c.setDriver("org.postgresql.Driver");
		c.setUrl("jdbc:postgresql://db:5432/gadata");
		c.setUser("ga");
		c.setPassword("plain");
		c.setPasswordIsEncrypted("false");
		assertEquals("jdbc:postgresql://db:5432/gadata", p.getProperty("url"));
		assertEquals("ga", p.getProperty("user"));
		assertEquals("plain", c.getDecryptedPassword());
		assertTrue(c.isPostgreSQL());

		// read back from a copy of the stored properties
		Properties copy = new Properties();
		// The copy shares no Properties object with c, so the equality below is a comparison of
		// content.
		copy.putAll(c.getProperties());
		DBConfig reread = new DBConfig(copy);
		assertEquals(c, reread);
		assertEquals("jdbc:postgresql://db:5432/gadata", reread.getUrl());

		// Setting null removes the key from the stored properties instead of storing a value.
		c.setUser(null);
		assertFalse(p.containsKey("user"));
	}
}

package com.evtenia.dpa.j2ee.forms.dbconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The JDBC URL the Oracle settings make, by SID or by service name.
 */
class DatabaseSettingsTest
{
	@Test
	void oracleByServiceNameOrSid()
	{
		OracleSettings s = new OracleSettings();
		s.setHost("dbhost");
		s.setSid("ORCL");
		assertEquals("jdbc:oracle:thin:@dbhost:1521:ORCL", s.getUrl());
		// Once a service name is set it wins over the SID, and the URL takes the
		// //host:port/service form.
		s.setServiceName("gadata.example.com");
		assertEquals("jdbc:oracle:thin:@//dbhost:1521/gadata.example.com", s.getUrl());
	}
}

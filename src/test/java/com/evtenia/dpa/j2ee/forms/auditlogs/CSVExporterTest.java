package com.evtenia.dpa.j2ee.forms.auditlogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The archive file of audit log rows, as the audit log monitor writes it.
 */
class CSVExporterTest
{
	@Test
	void writesAnEmptyFieldForANullTimestamp(@TempDir Path dir) throws Exception
	{
		File f = dir.resolve("log.csv").toFile();
		try (Connection c = DriverManager.getConnection("jdbc:derby:memory:csvExporterTest;create=true");
			Statement s = c.createStatement();
			ResultSet rs = s.executeQuery("VALUES (1, TIMESTAMP('2020-01-31 10:20:30'), CAST(NULL AS TIMESTAMP))"))
		{
			assertTrue(new CSVExporter().exportResultSetToCSVFile(rs, f));
		}
		assertEquals("1,2020-01-31 10:20:30.000,\n", Files.readString(f.toPath()));
	}
}

package com.evtenia.dpa.rowset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A row set read from a result set keeps every row and the column metadata after the statement
 * is closed (as the SQL task keeps it in a project variable).
 */
class ResultSetRowSetTest
{
	@Test
	void rowsAndMetadataOutliveTheStatement() throws Exception
	{
		ResultSetRowSet rows;
		try (Connection c = DriverManager.getConnection("jdbc:derby:memory:rowsetTest;create=true");
			Statement s = c.createStatement())
		{
			s.executeUpdate("CREATE TABLE t (id INTEGER, name VARCHAR(20), amount DECIMAL(10,2), born DATE)");
			// The second row is all NULL apart from its id, so the null reads below have a row to
			// check.
			s.executeUpdate("INSERT INTO t VALUES (1, 'one', 12.50, '2020-01-31'), (2, NULL, NULL, NULL)");
			try (ResultSet rs = s.executeQuery("SELECT id, name AS label, amount, born FROM t ORDER BY id"))
			{
				// The row set is built inside both try blocks, so every read below runs after the
				// result set, statement and connection are closed.
				rows = new ResultSetRowSet(rs);
			}
		}

		RowSetMetaData md = rows.getMetaData();
		// Columns are found by label, so the alias counts, not the table column. Derby turns
		// unquoted names to upper case, and indexes are 1-based.
		assertEquals(2, md.findColumn("LABEL"));
		assertEquals("AMOUNT", md.getColumnName(3));
		assertEquals(DataType.INTEGER, md.getColumnType(1));
		assertEquals(DataType.DATE, md.getColumnType(4));

		assertTrue(rows.next());
		assertEquals(1, rows.getInt(1));
		assertEquals("1", rows.getString(1));
		assertEquals("one", rows.getString(2));
		assertEquals(new BigDecimal("12.50"), rows.getBigDecimal(3));
		assertEquals(12.5d, rows.getDouble(3));
		assertEquals(Date.valueOf("2020-01-31"), rows.getDate(4));
		assertFalse(rows.wasNull());

		assertTrue(rows.next());
		assertNull(rows.getString(2));
		assertTrue(rows.wasNull());
		// A NULL number reads as 0, so only wasNull tells it from a real zero.
		assertEquals(0, rows.getInt(3));
		assertTrue(rows.wasNull());
		assertFalse(rows.next());
	}
}

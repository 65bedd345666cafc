package com.evtenia.ga.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.TestProjects;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A for-each loop over the rows a SQL query put into a row set, on PostgreSQL: each row holds its
 * columns' values as the database gave them, so an integer goes back into an integer column.
 */
class ForEachLoopIT {

	@Test
	void rowValuesKeepTheirDatabaseType() throws Exception {
		String url = System.getenv("TEST_POSTGRESQL_URL");
		assumeTrue(url != null, "TEST_POSTGRESQL_URL is not set");
		AdminSession.signedIn();
		String user = System.getenv("TEST_DB_USER");
		String password = System.getenv("TEST_DB_PASSWORD");
		// A table new on each run, dropped in the finally below.
		String table = "loop_it_" + System.currentTimeMillis();
		try (Connection db = DriverManager.getConnection(url, user, password); Statement stmt = db.createStatement()) {
			stmt.execute("CREATE TABLE " + table + " (id integer)");
			try {
				stmt.execute("INSERT INTO " + table + " VALUES (7)");
				// Both sql elements connect with the same URL and credentials as this test.
				String sql = "<sql url=\"" + url + "\" user=\"" + user + "\" password=\"" + password + "\">";
				// row[1] is the row's first column, counted from 1 as in JDBC; the value is
				// inserted back into the integer column.
				String project = TestProjects.add("/Loop" + System.currentTimeMillis(), "CopyRows", "<project name=\"CopyRows\" mainModule=\"Main\" version=\"2.0\">"
					+ "<module name=\"Main\">" + sql + "<query outputVariable=\"rows\"><statement>SELECT id FROM " + table + "</statement></query></sql>"
					+ "<forEachLoop itemsVariable=\"${rows}\" currentItemVariable=\"row\">" + sql + "<query><statement>INSERT INTO " + table
					+ " VALUES (${row[1]})</statement></query></sql></forEachLoop></module></project>");
				assertEquals("Successful", TestProjects.run(project));
				try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + table + " WHERE id = 7")) {
					rs.next();
					// The row inserted above plus the one the loop copied from it.
					assertEquals(2, rs.getInt(1));
				}
			} finally {
				stmt.execute("DROP TABLE " + table);
			}
		}
	}
}

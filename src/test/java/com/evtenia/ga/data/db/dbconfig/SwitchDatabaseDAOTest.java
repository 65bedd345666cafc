package com.evtenia.ga.data.db.dbconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.commons.SQLScriptParser;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseLogger;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseStatusMonitor;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The switch job's steps against the servers that .ci/run starts (TEST_POSTGRESQL_URL,
 * TEST_MARIADB_URL, TEST_DB_USER, TEST_DB_PASSWORD); a database without its URL is skipped.
 */
class SwitchDatabaseDAOTest {

	@BeforeAll
	static void database() throws Exception {
		// Keeps a home the build already set, otherwise target/test-home, stored as an absolute
		// path.
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		// The embedded database is the source the tables are copied from.
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void switchToPostgreSQL() throws Exception {
		switchTo("TEST_POSTGRESQL_URL", "org.postgresql.Driver", "postgresql.sql", Types.BINARY);
	}

	@Test
	void switchToMariaDB() throws Exception {
		switchTo("TEST_MARIADB_URL", "org.mariadb.jdbc.Driver", "mariadb.sql", Types.BLOB);
	}

	private static void switchTo(String urlVariable, String driver, String script, int binaryType) throws Exception {
		String url = System.getenv(urlVariable);
		// Skips rather than fails the test when that server is not configured.
		Assumptions.assumeTrue(url != null, urlVariable + " is not set");
		DBConfig config = new DBConfig(new Properties());
		config.setDriver(driver);
		config.setUrl(url);
		// Fails early with ClassNotFoundException when the driver is not on the class path.
		Class.forName(driver);
		SwitchDatabaseLogger logger = new SwitchDatabaseLogger();
		SwitchDatabaseStatusMonitor monitor = new SwitchDatabaseStatusMonitor();
		Connection source = RDBMSDataSource.getConnection();
		try (Connection target = DriverManager.getConnection(url, System.getenv("TEST_DB_USER"), System.getenv("TEST_DB_PASSWORD"))) {
			// tables with default data
			dropTables(target);
			runScript(target, script, logger, monitor);
			runScript(target, "default-data.sql", logger, monitor);
			// Each AdminRoleType must come out as one role, which the count below checks.
			ToolsWorker.insertDefaultData(target);
			assertEquals(AdminRoleType.values().length, RoleDAO.getRoles(target).size());

			// tables with the existing data of the embedded database
			dropTables(target);
			runScript(target, script, logger, monitor);
			// Every binary JDBC type is written as the target's binary type, BINARY for PostgreSQL
			// and BLOB for MariaDB.
			Map<Integer, Integer> typeMap = new HashMap<Integer, Integer>();
			for (int type : new int[] { Types.BLOB, Types.VARBINARY, Types.BINARY, Types.LONGVARBINARY })
				typeMap.put(type, binaryType);
			// One table list drives both the copy and the row count check.
			List<String> tables = SwitchDatabaseDAO.getTables();
			for (String table : tables)
				SwitchDatabaseDAO.copyTable(source, target, table, logger, monitor, config, typeMap);
			// Each table's source and target row counts must match; the table name is the failure
			// message.
			for (String table : tables)
				assertEquals(count(source, table), count(target, table), table);
		} finally {
			// The source connection goes back through closeConnection; the target closes with the
			// try block.
			RDBMSDataSource.closeConnection(source);
			logger.close();
		}
	}

	private static void dropTables(Connection target) throws Exception {
		try (Statement stmt = target.createStatement()) {
			// Dropped on its own, before the listed tables; "if exists" lets a fresh database
			// pass.
			stmt.executeUpdate("drop table if exists dpa_global_log_value");
			for (String table : SwitchDatabaseDAO.getTables())
				stmt.executeUpdate("drop table if exists " + table);
		}
	}

	private static void runScript(Connection target, String name, SwitchDatabaseLogger logger,
			SwitchDatabaseStatusMonitor monitor) throws Exception {
		String path = "/com/evtenia/ga/data/db/dbconfig/" + name;
		long length;
		// The resource is opened twice: once to count its bytes for runSQLScript's length
		// argument, once for the parser.
		try (InputStream in = SwitchDatabaseDAOTest.class.getResourceAsStream(path)) {
			length = in.readAllBytes().length;
		}
		try (InputStream in = SwitchDatabaseDAOTest.class.getResourceAsStream(path)) {
			SwitchDatabaseDAO.runSQLScript(target, logger, monitor,
					new SQLScriptParser(new InputStreamReader(in, StandardCharsets.UTF_8)), length);
		}
	}

	private static int count(Connection con, String table) throws Exception {
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("select count(*) from " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}

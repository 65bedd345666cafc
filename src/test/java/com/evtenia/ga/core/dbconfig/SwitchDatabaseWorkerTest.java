package com.evtenia.ga.core.dbconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.dbconfig.EmbeddedDerbySettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database switch job from the embedded database to a new embedded Derby database. The job
 * saves config/database.xml for the next start; each test puts the file back as it was.
 */
class SwitchDatabaseWorkerTest {

	@TempDir
	Path target;

	private File databaseXml;
	private Path savedXml;

	@BeforeAll
	static void home() throws Exception {
		// Falls back to target/test-home when no home is set. The path is made absolute so later
		// lookups don't depend on the working directory.
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		// RDBMSDataSource needs a current database to copy from.
		ToolsWorker.createEmbeddedDatabase();
	}

	/**
	 * An installation has its database.xml and its log folder; the job backs up the one and
	 * writes its log into the other.
	 */
	@BeforeEach
	void keepDatabaseXml() throws Exception {
		// The job writes its log into userdata/logs, which must exist.
		GAFileUtilities.resolveFile("userdata" + File.separator + "logs").mkdirs();
		databaseXml = GAFileUtilities.resolveConfigFile("config" + File.separator + "database.xml");
		if (databaseXml.exists()) {
			// A copy is kept outside config so the job's write can be undone after each test.
			savedXml = Files.createTempFile("database", ".xml");
			Files.copy(databaseXml.toPath(), savedXml, StandardCopyOption.REPLACE_EXISTING);
		} else {
			// With no database.xml, the current config is written out so the job has a file to
			// replace. restoreDatabaseXml deletes it again.
			databaseXml.getParentFile().mkdirs();
			try (java.io.OutputStream out = Files.newOutputStream(databaseXml.toPath())) {
				RDBMSDataSource.getDbConfig().getProperties().storeToXML(out, null, "UTF-8");
			}
		}
	}

	@AfterEach
	void restoreDatabaseXml() throws Exception {
		if (savedXml != null) {
			Files.copy(savedXml, databaseXml.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.delete(savedXml);
		} else {
			// No file existed before the test, so the one the job wrote is removed.
			Files.deleteIfExists(databaseXml.toPath());
		}
	}

	@Test
	void copiesEveryRowOfTheCurrentDatabaseIntoTheNewOne() throws Exception {
		SwitchDatabaseStatusMonitor monitor = new SwitchDatabaseStatusMonitor();
		DBConfig newConfig = switchTo(CopyOption.TABLES_WITH_EXISTING_DATA, monitor);

		// The monitor reaches 100 only when the job has finished.
		assertEquals(100, monitor.getProgress());
		for (String table : new String[] { "dpa_sequence", "dpa_role", "dpa_kms_vault", "dpa_web_user" }) {
			// count closes the connection it is given, so each call gets a fresh one.
			assertEquals(count(RDBMSDataSource.getConnection(), table), count(connect(newConfig), table), table);
		}
		// Equal counts would prove nothing if the table were empty.
		assertTrue(count(connect(newConfig), "dpa_role") > 0);
	}

	@Test
	void newDatabaseGetsTheDefaultData() throws Exception {
		DBConfig newConfig = switchTo(CopyOption.TABLES_WITH_DEFAULT_DATA, new SwitchDatabaseStatusMonitor());

		Connection con = connect(newConfig);
		// count closes con, so the next checks connect again.
		assertTrue(count(con, "dpa_sequence") > 0);
		assertTrue(count(connect(newConfig), "dpa_role") > 0);
		// the job's own admin log entry is written into the new database
		assertEquals(1, count(connect(newConfig), "dpa_admin_log"));
	}

	@Test
	void aDatabaseThatCannotBeReachedFailsWithTheLogFile() {
		EmbeddedDerbySettings settings = new EmbeddedDerbySettings();
		// A missing folder with createDatabase off cannot be connected to. The exception must
		// still point to an existing log file.
		settings.setDirectory(target.resolve("missing").toString());
		settings.setCreateDatabase(false);
		SwitchDatabaseException e = assertThrows(SwitchDatabaseException.class, () -> DBConfigAPI.switchDatabase(
				request(settings, CopyOption.TABLES_WITH_DEFAULT_DATA, new SwitchDatabaseStatusMonitor())));
		assertTrue(new File(e.getLogFilePath()).isFile());
	}

	private DBConfig switchTo(CopyOption option, SwitchDatabaseStatusMonitor monitor) throws Exception {
		EmbeddedDerbySettings settings = new EmbeddedDerbySettings();
		// Each test gets its own database folder under the JUnit temp directory.
		settings.setDirectory(target.resolve("db").toString());
		settings.setCreateDatabase(true);
		SwitchDatabaseRequest request = request(settings, option, monitor);
		String logFile = DBConfigAPI.switchDatabase(request);
		assertTrue(new File(logFile).isFile());
		// the next start reads the new database from config/database.xml
		Properties saved = new Properties();
		try (java.io.InputStream in = Files.newInputStream(databaseXml.toPath())) {
			saved.loadFromXML(in);
		}
		// The saved url must be the one the settings give for the new database.
		assertEquals(settings.getUrl(), saved.getProperty("url"));
		return request.getNewConfig();
	}

	private static SwitchDatabaseRequest request(EmbeddedDerbySettings settings, CopyOption option,
			SwitchDatabaseStatusMonitor monitor) {
		DBConfig newConfig = new DBConfig();
		newConfig.setUrl(settings.getUrl());
		return new SwitchDatabaseRequest(new SystemSession(), settings, "test", RDBMSDataSource.getDbConfig(), newConfig,
				option, EncodingOption.DATABASE_DEFAULT, monitor);
	}

	/**
	 * The job shut the new database down; connecting starts it again.
	 */
	private static Connection connect(DBConfig config) throws Exception {
		return SwitchDatabaseWorker.getNewDatabaseConnection(config, null);
	}

	/**
	 * The connection is always closed, also when the query fails.
	 */
	private static int count(Connection con, String table) throws Exception {
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("select count(*) from " + table)) {
			rs.next();
			return rs.getInt(1);
		} finally {
			con.close();
		}
	}
}

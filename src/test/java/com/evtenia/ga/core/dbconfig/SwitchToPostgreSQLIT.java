package com.evtenia.ga.core.dbconfig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.dbconfig.PostgreSQLSettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyDAO;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * The database switch job to PostgreSQL (in a schema of its own) on the started program: binary
 * columns keep their bytes, so the SFTP host key the next start loads is the one the embedded
 * database held. config/database.xml, which the job writes for the next start, is put back.
 */
class SwitchToPostgreSQLIT {

	@Test
	void sftpHostKeyKeepsItsBytes() throws Exception {
		String url = System.getenv("TEST_POSTGRESQL_URL");
		// Without a PostgreSQL URL the test is skipped, not failed.
		assumeTrue(url != null, "TEST_POSTGRESQL_URL is not set");
		// The switch copies from the running program's database, so it is started first.
		LicensedServer.start();
		// The time suffix keeps runs from meeting a schema an earlier run left behind.
		String schema = "switch_it_" + System.currentTimeMillis();
		String user = System.getenv("TEST_DB_USER");
		String password = System.getenv("TEST_DB_PASSWORD");
		File databaseXml = GAFileUtilities.resolveConfigFile("config" + File.separator + "database.xml");
		// null means there was no file, so the finally block deletes the one the job writes.
		byte[] savedXml = databaseXml.isFile() ? Files.readAllBytes(databaseXml.toPath()) : null;
		try (Connection admin = DriverManager.getConnection(url, user, password); Statement stmt = admin.createStatement()) {
			stmt.execute("CREATE SCHEMA " + schema);
			try {
				DBConfig target = new DBConfig();
				target.setDriver("org.postgresql.Driver");
				// "?currentSchema=" is appended as is, so TEST_POSTGRESQL_URL must not carry a
				// query string of its own.
				target.setUrl(url + "?currentSchema=" + schema);
				target.setUser(user);
				target.setPassword(password);
				DBConfigAPI.switchDatabase(new SwitchDatabaseRequest(new SystemSession(), new PostgreSQLSettings(), "test",
					RDBMSDataSource.getDbConfig(), target, CopyOption.TABLES_WITH_EXISTING_DATA,
					EncodingOption.DATABASE_DEFAULT, new SwitchDatabaseStatusMonitor()));

				// the default RSA host key of the system key vault
				String keyId = SSHKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", "sftp-rsa-2048", KeyVaultKeyType.PRIVATE).getKeyId();
				// The copy is read on its own connection, not through the running program's data
				// source.
				try (Connection copy = SwitchDatabaseWorker.getNewDatabaseConnection(target, null)) {
					// The running program's key bytes must equal the copied column byte for byte.
					assertArrayEquals(SSHKeyAPI.getKeyBytes(keyId), SSHKeyDAO.getBytes(copy, keyId));
				}
			} finally {
				// CASCADE also drops the tables the job created in the schema.
				stmt.execute("DROP SCHEMA " + schema + " CASCADE");
				if (savedXml != null) {
					Files.write(databaseXml.toPath(), savedXml);
				} else {
					Files.deleteIfExists(databaseXml.toPath());
				}
			}
		}
	}
}

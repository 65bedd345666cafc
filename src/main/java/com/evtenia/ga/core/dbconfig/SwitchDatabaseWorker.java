package com.evtenia.ga.core.dbconfig;

import com.evtenia.commons.SQLScriptParser;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseSettings;
import com.evtenia.dpa.j2ee.forms.dbconfig.EmbeddedDerbySettings;
import com.evtenia.ga.data.db.dbconfig.SwitchDatabaseDAO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The steps of a database switch on the target database: connecting to it, creating its tables
 * from the SQL script of its type, filling them with the default rows or with the rows of the
 * current database, and shutting an embedded Derby target down again.
 * <p>
 * The table script accounts for half of the progress, the default rows or the copied tables for
 * the other half.
 */
public class SwitchDatabaseWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(SwitchDatabaseWorker.class);

	private static final String SCRIPT_FOLDER = "/com/evtenia/ga/data/db/dbconfig/";

	private static final String DEFAULT_DATA_SCRIPT = "default-data.sql";

	/**
	 * Derby's SQL state for a database that was shut down as asked.
	 */
	private static final String DERBY_SHUTDOWN_STATE = "08006";

	/**
	 * Only static steps, so the class is never instantiated.
	 */
	private SwitchDatabaseWorker() {
	}

	/**
	 * A connection of its own to the database the configuration names, in auto-commit mode; an
	 * embedded Derby database is created when its settings ask for it.
	 * 
	 * @throws ClassNotFoundException when the configured JDBC driver is not there
	 * @throws CryptoException when the stored password cannot be decrypted
	 * @throws DAOException when the database refuses the connection
	 */
	protected static Connection getNewDatabaseConnection(DBConfig dbConfig, DatabaseSettings dbSettings)
			throws DAOException, ClassNotFoundException, CryptoException {
		// Loads the driver class so DriverManager can find the driver for the URL.
		Class.forName(dbConfig.getDriver());
		String url = dbConfig.getUrl();
		if (dbSettings instanceof EmbeddedDerbySettings && ((EmbeddedDerbySettings) dbSettings).isCreateDatabase()) {
			// Derby's create attribute is appended to the URL. For example, jdbc:derby:db becomes
			// jdbc:derby:db;create=true.
			url = url + ";create=true";
		}
		try {
			// A new connection from DriverManager rather than a pooled one, so the caller must
			// close it.
			return DriverManager.getConnection(url, getConnectionProperties(dbConfig));
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Creates the tables of the target database from the table script of its type; with national
	 * encoding the types that have national character columns (SQL Server, Oracle, DB2 on IBM i)
	 * take their national script.
	 */
	protected static void runDDL(Connection con, SwitchDatabaseLogger logger, SwitchDatabaseStatusMonitor monitor,
			DBConfig newDBConfig, EncodingOption encodingOption) throws DAOException {
		// The script is chosen before the status changes, so an unknown driver fails before
		// anything is reported or run.
		String script = getTableScript(newDBConfig, encodingOption);
		monitor.setMessage("status.createTables", new Object[] {});
		logger.logInfo("Creating the tables with the script " + script);
		runScript(con, logger, monitor, script);
	}

	/**
	 * Inserts the default rows of a new database (sequences, default domain, login methods, admin
	 * group, anonymous web user, default job queue); the same script serves every database type.
	 */
	protected static void runDML(Connection con, SwitchDatabaseLogger logger, SwitchDatabaseStatusMonitor monitor,
			DBConfig newDBConfig) throws DAOException {
		monitor.setMessage("status.insertDefaultData", new Object[] {});
		logger.logInfo("Inserting the default data into the target database " + newDBConfig.getUrl());
		runScript(con, logger, monitor, DEFAULT_DATA_SCRIPT);
	}

	/**
	 * Copies every table, in the order of the table definitions, from the current database to the
	 * target database.
	 */
	protected static void copyData(Connection oldCon, DBConfig oldDBConfig, Connection newCon, DBConfig newDBConfig,
			SwitchDatabaseLogger logger, SwitchDatabaseStatusMonitor monitor) throws DAOException {
		logger.logInfo("Copying the data of " + oldDBConfig.getUrl() + " to " + newDBConfig.getUrl());
		// Built once and used for every table.
		Map<Integer, Integer> typeMap = getBinaryTypeMap(newDBConfig);
		List<String> tables = SwitchDatabaseDAO.getTables();
		for (String table : tables) {
			SwitchDatabaseDAO.copyTable(oldCon, newCon, table, logger, monitor, newDBConfig, typeMap);
			// Each table adds an equal share of the copy's half of the progress. For example, 200
			// tables add 0.25 each. With no tables the loop never divides.
			monitor.incrementProgress(50.0F / tables.size());
		}
		logger.logInfo(tables.size() + " table(s) copied");
	}

	/**
	 * Shuts an embedded Derby database down so that it releases its files; failures are logged
	 * only.
	 * 
	 * @param logger the switch log, or null when it could not be opened
	 */
	protected static void shutdownDerbyDatabase(SwitchDatabaseLogger logger, DBConfig newDBConfig) {
		String url = newDBConfig.getUrl();
		// Attributes after the first ';' are dropped so create=true is not sent with the shutdown.
		// For example, jdbc:derby:db;create=true becomes jdbc:derby:db;shutdown=true.
		int attributes = url.indexOf(';');
		if (attributes >= 0) {
			url = url.substring(0, attributes);
		}
		try {
			// Derby reports a successful shutdown by throwing an SQLException. A connection that
			// is returned anyway is closed at once.
			DriverManager.getConnection(url + ";shutdown=true", getConnectionProperties(newDBConfig)).close();
		} catch (SQLException e) {
			// This state is the expected outcome, so it is logged as information, not as an error.
			if (DERBY_SHUTDOWN_STATE.equals(e.getSQLState())) {
				if (logger != null) {
					logger.logInfo("The target database " + url + " was shut down");
				}
				return;
			}
			LOGGER.error(e.getMessage(), e);
			if (logger != null) {
				logger.logWarning("Unable to shut down the target database " + url + ": " + e.getMessage());
			}
		} catch (CryptoException e) {
			LOGGER.error(e.getMessage(), e);
			if (logger != null) {
				logger.logWarning("Unable to shut down the target database " + url + ": " + e.getMessage());
			}
		}
	}

	private static Properties getConnectionProperties(DBConfig dbConfig) throws CryptoException {
		Properties info = new Properties();
		// User and password are set only when not empty, so the driver never receives empty
		// credentials.
		if (!StringUtilities.isEmpty(dbConfig.getUser())) {
			info.setProperty("user", dbConfig.getUser());
		}
		String password = dbConfig.getDecryptedPassword();
		if (!StringUtilities.isEmpty(password)) {
			info.setProperty("password", password);
		}
		return info;
	}

	private static String getTableScript(DBConfig dbConfig, EncodingOption encodingOption) throws DAOException {
		// National encoding changes the script only for SQL Server, Oracle and DB2 on IBM i.
		boolean national = encodingOption == EncodingOption.NATIONAL;
		if (dbConfig.isDerby()) {
			return "derby.sql";
		} else if (dbConfig.isMariaDB() || dbConfig.isMySQL()) {
			return "mariadb.sql";
		} else if (dbConfig.isPostgreSQL()) {
			return "postgresql.sql";
		} else if (dbConfig.isSQLServer()) {
			return national ? "sqlserver-national.sql" : "sqlserver.sql";
		} else if (dbConfig.isOracle()) {
			return national ? "oracle-national.sql" : "oracle.sql";
		} else if (dbConfig.isDB2400()) {
			return national ? "db2400-national.sql" : "db2400.sql";
		}
		// An unknown database type fails before any table is created.
		throw new DAOException("No table script for the database driver " + dbConfig.getDriver());
	}

	/**
	 * The target's type for null values of the binary types, as RDBMSDataSource.getBlobDataType
	 * gives it for the current database.
	 */
	private static Map<Integer, Integer> getBinaryTypeMap(DBConfig newDBConfig) {
		// BLOB for every type other than PostgreSQL (BINARY) and SQL Server (VARBINARY).
		int binaryType = Types.BLOB;
		if (newDBConfig.isPostgreSQL()) {
			binaryType = Types.BINARY;
		} else if (newDBConfig.isSQLServer()) {
			binaryType = Types.VARBINARY;
		}
		Map<Integer, Integer> typeMap = new HashMap<Integer, Integer>();
		// All four binary source types map to the same target type.
		typeMap.put(Types.BLOB, binaryType);
		typeMap.put(Types.VARBINARY, binaryType);
		typeMap.put(Types.BINARY, binaryType);
		typeMap.put(Types.LONGVARBINARY, binaryType);
		return typeMap;
	}

	private static void runScript(Connection con, SwitchDatabaseLogger logger, SwitchDatabaseStatusMonitor monitor,
			String name) throws DAOException {
		byte[] script;
		// The script is loaded from the classpath, relative to the script folder.
		try (InputStream in = SwitchDatabaseWorker.class.getResourceAsStream(SCRIPT_FOLDER + name)) {
			if (in == null) {
				throw new DAOException("SQL script not found: " + SCRIPT_FOLDER + name);
			}
			// The script is read fully into memory so its byte length can be passed along with the
			// parser.
			script = in.readAllBytes();
		} catch (IOException e) {
			throw new DAOException(e.getMessage(), e);
		}
		SQLScriptParser parser = new SQLScriptParser(
				new InputStreamReader(new ByteArrayInputStream(script), StandardCharsets.UTF_8));
		SwitchDatabaseDAO.runSQLScript(con, logger, monitor, parser, script.length);
	}
}

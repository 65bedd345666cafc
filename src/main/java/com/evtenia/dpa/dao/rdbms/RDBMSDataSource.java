package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.system.workers.sequence.SequenceRetriever;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import org.apache.commons.dbcp2.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's database connections: a pool opened on first use from config/database.xml (the
 * embedded Derby database when the file is missing), an optional second pool for sequence
 * numbers, helpers that close and end transactions quietly, and the next values of the
 * sequences.
 */
public class RDBMSDataSource
{
	private static final Logger LOGGER = LoggerFactory.getLogger(RDBMSDataSource.class);

	/**
	 * Each is set once, lazily, by the synchronized getters and never reassigned, so later edits
	 * to database.xml are not picked up by this class.
	 */
	private static DBConfig dbConfig = null;
	private static BasicDataSource dataSource = null;
	private static BasicDataSource sequenceDataSource = null;

	private RDBMSDataSource()
	{
	}

	/**
	 * The configuration the pools were opened with.
	 */
	public static synchronized DBConfig getDbConfig()
	{
		if (dbConfig == null)
			dbConfig = loadConfig();
		return dbConfig;
	}

	private static DBConfig loadConfig()
	{
		File file = GAFileUtilities.resolveConfigFile("config" + File.separator + "database.xml");
		// A missing file falls back to the embedded Derby defaults. A file that exists but cannot
		// be read or parsed throws instead of falling back.
		if (!file.exists())
		{
			LOGGER.info("No database configuration at " + file + "; using the embedded database");
			return new DBConfig();
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			// Expects the XML properties format of java.util.Properties, not arbitrary XML.
			properties.loadFromXML(in);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Unable to read the database configuration " + file + ": " + e.getMessage(), e);
		}
		return new DBConfig(properties);
	}

	/**
	 * Synchronized so concurrent first callers build only one pool.
	 */
	private static synchronized BasicDataSource getDataSource() throws SQLException
	{
		if (dataSource == null)
		{
			DBConfig config = getDbConfig();
			dataSource = createDataSource(config, config.getInitialSize(), config.getMaxActive(), config.getMaxIdle(),
					config.getMaxWait());
		}
		return dataSource;
	}

	private static synchronized BasicDataSource getSequenceDataSource() throws SQLException
	{
		DBConfig config = getDbConfig();
		// With the sequence pool off, sequence connections come from the main pool.
		if (!config.isUseSequencePool())
			return getDataSource();
		if (sequenceDataSource == null)
		{
			sequenceDataSource = createDataSource(config, config.getSequencePoolInitialSize(),
					config.getSequencePoolMaxActive(), config.getSequencePoolMaxIdle(), config.getSequencePoolMaxWait());
		}
		return sequenceDataSource;
	}

	private static BasicDataSource createDataSource(DBConfig config, String initialSize, String maxActive, String maxIdle,
			String maxWait) throws SQLException
	{
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(config.getDriver());
		ds.setUrl(config.getUrl());
		if (!StringUtilities.isEmpty(config.getUser()))
			ds.setUsername(config.getUser());
		String password = getPassword(config);
		if (!StringUtilities.isEmpty(password))
			ds.setPassword(password);
		// Empty or non-numeric sizes fall back to an initial size of 0, at most 8 in use and 8
		// idle, and a wait of -1, which in DBCP means waiting without limit.
		ds.setInitialSize(parse(initialSize, 0));
		ds.setMaxTotal(parse(maxActive, 8));
		ds.setMaxIdle(parse(maxIdle, 8));
		ds.setMaxWaitMillis(parse(maxWait, -1));
		// Only the pool's default; getConnection sets auto-commit on every connection it hands
		// out.
		ds.setDefaultAutoCommit(Boolean.TRUE);
		return ds;
	}

	/**
	 * The password in plain text, from the configured class's public static method when one is
	 * named.
	 */
	private static String getPassword(DBConfig config) throws SQLException
	{
		try
		{
			// The file's password is used unless both the class and the method are named. The
			// method is invoked with a null target, so it must be static, and its result must be a
			// String.
			if (StringUtilities.isEmpty(config.getImplementationClass())
					|| StringUtilities.isEmpty(config.getImplementationMethod()))
				return config.getDecryptedPassword();
			Method method = Class.forName(config.getImplementationClass()).getMethod(config.getImplementationMethod());
			return (String) method.invoke(null);
		}
		catch (Exception e)
		{
			// Any failure, including decryption or reflection, becomes an SQLException, so
			// building the pool fails with it.
			throw new SQLException("Unable to get the database password: " + e.getMessage(), e);
		}
	}

	private static int parse(String value, int defaultValue)
	{
		try
		{
			// " 30 " gives 30; "abc" or "" gives the default.
			return StringUtilities.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * A pooled connection in auto-commit mode.
	 */
	public static Connection getConnection() throws DAOException
	{
		return getConnection(true);
	}

	/**
	 * A pooled connection; with auto-commit off the caller ends the transaction with
	 * {@link #commit(Connection)} or {@link #rollback(Connection)}.
	 */
	public static Connection getConnection(boolean autoCommit) throws DAOException
	{
		try
		{
			Connection conn = getDataSource().getConnection();
			// Set on every borrow so the connection matches the caller's request, whatever state
			// it was pooled in.
			conn.setAutoCommit(autoCommit);
			return conn;
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * A connection for reading and advancing sequences, from the sequence pool when one is
	 * configured.
	 */
	public static Connection getSequenceConnection() throws DAOException
	{
		try
		{
			Connection conn = getSequenceDataSource().getConnection();
			conn.setAutoCommit(true);
			return conn;
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

	public static void commit(Connection conn) throws DAOException
	{
		try
		{
			// Does nothing on null or auto-commit connections, so callers can call it without
			// checking.
			if (conn != null && !conn.getAutoCommit())
				conn.commit();
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Rolls the connection's transaction back; a failure is only logged, as this runs while
	 * another failure is handled.
	 */
	public static void rollback(Connection conn)
	{
		try
		{
			// Skips closed connections, where getAutoCommit would itself throw.
			if (conn != null && !conn.isClosed() && !conn.getAutoCommit())
				conn.rollback();
		}
		catch (SQLException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns the connection to the pool; null and already closed connections are ignored.
	 */
	public static void closeConnection(Connection conn)
	{
		try
		{
			if (conn != null && !conn.isClosed())
				conn.close();
		}
		catch (SQLException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	public static void closeStatement(Statement stmt)
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	public static void close(Connection conn)
	{
		closeConnection(conn);
	}

	public static void close(Statement stmt)
	{
		closeStatement(stmt);
	}

	public static void close(ResultSet rs)
	{
		try
		{
			if (rs != null)
				rs.close();
		}
		catch (SQLException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Closes the statement, then the connection.
	 */
	public static void close(Connection conn, Statement stmt)
	{
		// The statement is closed before its connection goes back to the pool.
		closeStatement(stmt);
		closeConnection(conn);
	}

	/**
	 * Whether the failure is a violated constraint (a duplicate key or a missing parent row): SQL
	 * state class 23.
	 */
	public static boolean isDataIntegrityException(SQLException e)
	{
		// Walks the chained exceptions too, because a driver may report the constraint error on a
		// later link.
		for (SQLException x = e; x != null; x = x.getNextException())
		{
			if (x instanceof SQLIntegrityConstraintViolationException)
				return true;
			String state = x.getSQLState();
			// SQL state class 23 covers constraint violations, for example 23505 for a unique
			// violation.
			if (state != null && state.startsWith("23"))
				return true;
		}
		return false;
	}

	/**
	 * The JDBC type for a null binary large object in this database.
	 */
	public static int getBlobDataType()
	{
		DBConfig config = getDbConfig();
		if (config.isPostgreSQL())
			return Types.BINARY;
		if (config.isSQLServer())
			return Types.VARBINARY;
		return Types.BLOB;
	}

	/**
	 * The next value of the named sequence of the dpa_sequence table.
	 */
	public static int getNextIntForSequence(String sequenceName) throws DAOException
	{
		try
		{
			return SequenceRetriever.getInstance().getNextIntForSequence(sequenceName).intValue();
		}
		catch (DAOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * The next admin log id, read and advanced over the given connection: used while the
	 * database is being switched, when the target database is not yet the pool's.
	 */
	public static int getNextIntForAdminLogSwitchDatabase(Connection conn) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			// Runs on the caller's connection and does not commit or close it; the caller's
			// transaction settings apply.
			stmt = conn.prepareStatement("select next_value from dpa_sequence where sequence_name=?");
			stmt.setString(1, "dpa_admin_log");
			ResultSet rs = stmt.executeQuery();
			if (!rs.next())
				throw new DAOException("Sequence not found: dpa_admin_log");
			int value = rs.getInt(1);
			// Closed before the variable is reused, so the finally block closes only the update
			// statement.
			closeStatement(stmt);
			stmt = conn.prepareStatement("update dpa_sequence set next_value=? where sequence_name=?");
			// Returns the stored value and leaves value + 1: with 41 stored, this returns 41 and
			// stores 42.
			stmt.setInt(1, value + 1);
			stmt.setString(2, "dpa_admin_log");
			stmt.executeUpdate();
			return value;
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			closeStatement(stmt);
		}
	}

	/**
	 * Lets each sequence getter below pass its retriever call as a lambda that may throw anything.
	 */
	private interface LongSequence
	{
		Long next() throws Exception;
	}

	/**
	 * A DAOException passes through unchanged, and any other failure is wrapped, so callers only
	 * ever see DAOException.
	 */
	private static long getNextLong(LongSequence sequence) throws DAOException
	{
		try
		{
			return sequence.next().longValue();
		}
		catch (DAOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

	public static long getNextLongForJob() throws DAOException
	{
		return getNextLong(() -> SequenceRetriever.getInstance().getNextJobId());
	}

	public static long getNextLongForExecution() throws DAOException
	{
		return getNextLong(() -> SequenceRetriever.getInstance().getNextExecutionId());
	}

	public static long getNextLongForAgentLog() throws DAOException
	{
		return getNextLong(() -> SequenceRetriever.getInstance().getNextAgentLogId());
	}

	public static long getNextLongForAgentNotification() throws DAOException
	{
		return getNextLong(() -> SequenceRetriever.getInstance().getNextAgentNotificationId());
	}

	public static long getNextLongForJobFileLog() throws DAOException
	{
		return getNextLong(() -> SequenceRetriever.getInstance().getNextJobFileId());
	}

	public static long getNextLongForGofastFileID() throws DAOException
	{
		return getNextLong(() -> SequenceRetriever.getInstance().getNextGoFastFileId());
	}

	public static long getNextLongForProcessedEDIDocID() throws DAOException
	{
		return getNextLong(() -> SequenceRetriever.getInstance().getNextLongProcessedEDIDocID());
	}

	public static long getNextLongForServiceLevelAgreementLog() throws DAOException
	{
		return getNextLong(() -> SequenceRetriever.getInstance().getNextSLALogId());
	}
}

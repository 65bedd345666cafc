package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.j2ee.forms.dbconfig.EmbeddedDerbySettings;

import java.io.Serializable;
import java.util.Properties;

/**
 * The database connection settings kept in config/database.xml: the JDBC driver, URL and
 * credentials, and the sizes of the connection pool and of the optional separate pool for sequence
 * numbers. The database type is told from the driver class.
 */
public class DBConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String DRIVER = "driver";
	private static final String URL = "url";
	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String PASSWORD_IS_ENCRYPTED = "passwordIsEncrypted";
	private static final String IMPLEMENTATION_CLASS = "implementationClass";
	private static final String IMPLEMENTATION_METHOD = "implementationMethod";
	private static final String INITIAL_SIZE = "initialSize";
	private static final String MAX_ACTIVE = "maxActive";
	private static final String MAX_IDLE = "maxIdle";
	private static final String MAX_WAIT = "maxWait";
	private static final String USE_SEQUENCE_POOL = "useSequencePool";
	private static final String SEQUENCE_POOL_INITIAL_SIZE = "sequencePool.initialSize";
	private static final String SEQUENCE_POOL_MAX_ACTIVE = "sequencePool.maxActive";
	private static final String SEQUENCE_POOL_MAX_IDLE = "sequencePool.maxIdle";
	private static final String SEQUENCE_POOL_MAX_WAIT = "sequencePool.maxWait";

	/**
	 * The embedded driver of derby.jar, as the switch-database job names it (SupportedDatabases).
	 */
	private static final String EMBEDDED_DERBY_DRIVER = "org.apache.derby.jdbc.AutoloadedDriver";

	/**
	 * Either created here or the caller's own object; setters write into it, and equals and
	 * hashCode follow its contents.
	 */
	private final Properties properties;

	/**
	 * The default configuration: the embedded Derby database in its default directory.
	 */
	public DBConfig()
	{
		properties = new Properties();
		properties.setProperty(DRIVER, EMBEDDED_DERBY_DRIVER);
		// create=true makes Derby create the database on the first connection if it does not exist
		// yet.
		properties.setProperty(URL, new EmbeddedDerbySettings().getUrl() + ";create=true");
		// Empty credentials are not passed to the pool, so the embedded database is opened without
		// a user or password.
		properties.setProperty(USER, "");
		properties.setProperty(PASSWORD, "");
		properties.setProperty(PASSWORD_IS_ENCRYPTED, "false");
		// Pool defaults: 5 connections opened at start, at most 100 in use and 20 idle, and a
		// 30000 ms (30 s) wait for a free one.
		properties.setProperty(INITIAL_SIZE, "5");
		properties.setProperty(MAX_ACTIVE, "100");
		properties.setProperty(MAX_IDLE, "20");
		properties.setProperty(MAX_WAIT, "30000");
		// The sequence pool sizes below matter only once useSequencePool is true.
		properties.setProperty(USE_SEQUENCE_POOL, "false");
		properties.setProperty(SEQUENCE_POOL_INITIAL_SIZE, "1");
		properties.setProperty(SEQUENCE_POOL_MAX_ACTIVE, "10");
		properties.setProperty(SEQUENCE_POOL_MAX_IDLE, "5");
		properties.setProperty(SEQUENCE_POOL_MAX_WAIT, "30000");
	}

	/**
	 * A configuration backed by the given properties, as read from database.xml; changes are made
	 * in them.
	 */
	public DBConfig(Properties properties)
	{
		this.properties = properties;
	}

	/**
	 * The properties to store in database.xml.
	 */
	public Properties getProperties()
	{
		return properties;
	}

	private String get(String name)
	{
		return properties.getProperty(name);
	}

	private void set(String name, String value)
	{
		// A null value removes the key, because Properties does not accept null values.
		if (value == null)
			properties.remove(name);
		else
			properties.setProperty(name, value);
	}

	public String getDriver()
	{
		return get(DRIVER);
	}

	public void setDriver(String driver)
	{
		set(DRIVER, driver);
	}

	public String getUrl()
	{
		return get(URL);
	}

	public void setUrl(String url)
	{
		set(URL, url);
	}

	public String getUser()
	{
		return get(USER);
	}

	public void setUser(String user)
	{
		set(USER, user);
	}

	/**
	 * The password as stored, encrypted when {@link #setPasswordIsEncrypted(String)} says so.
	 */
	public String getPassword()
	{
		return get(PASSWORD);
	}

	public void setPassword(String password)
	{
		set(PASSWORD, password);
	}

	public void setPasswordIsEncrypted(String passwordIsEncrypted)
	{
		set(PASSWORD_IS_ENCRYPTED, passwordIsEncrypted);
	}

	/**
	 * The password in plain text.
	 */
	public String getDecryptedPassword() throws CryptoException
	{
		String password = getPassword();
		// Decrypts only a non-empty password whose flag reads "true" in any case; a missing flag
		// counts as false, and the stored text is returned as is.
		if (!StringUtilities.isEmpty(password) && Boolean.parseBoolean(get(PASSWORD_IS_ENCRYPTED)))
			return EncryptionTool.decryptPassword(password);
		return password;
	}

	/**
	 * The class whose public static method returns the password, when the password is not kept in
	 * the file.
	 */
	public String getImplementationClass()
	{
		return get(IMPLEMENTATION_CLASS);
	}

	/**
	 * Names a public static method of the implementation class; it is called without arguments.
	 */
	public String getImplementationMethod()
	{
		return get(IMPLEMENTATION_METHOD);
	}

	/**
	 * Pool sizes are kept as text. An empty or non-numeric value falls back to a default when the
	 * pool is built.
	 */
	public String getInitialSize()
	{
		return get(INITIAL_SIZE);
	}

	public String getMaxActive()
	{
		return get(MAX_ACTIVE);
	}

	public String getMaxIdle()
	{
		return get(MAX_IDLE);
	}

	/**
	 * Milliseconds to wait for a free connection.
	 */
	public String getMaxWait()
	{
		return get(MAX_WAIT);
	}

	/**
	 * Whether sequence numbers are taken over connections of their own pool.
	 */
	public boolean isUseSequencePool()
	{
		return Boolean.parseBoolean(get(USE_SEQUENCE_POOL));
	}

	public String getSequencePoolInitialSize()
	{
		return get(SEQUENCE_POOL_INITIAL_SIZE);
	}

	public String getSequencePoolMaxActive()
	{
		return get(SEQUENCE_POOL_MAX_ACTIVE);
	}

	public String getSequencePoolMaxIdle()
	{
		return get(SEQUENCE_POOL_MAX_IDLE);
	}

	public String getSequencePoolMaxWait()
	{
		return get(SEQUENCE_POOL_MAX_WAIT);
	}

	private boolean isDriver(String... drivers)
	{
		String driver = getDriver();
		if (driver == null)
			return false;
		for (String d : drivers)
		{
			// Matches ignore case and whitespace around the configured driver name.
			if (d.equalsIgnoreCase(driver.trim()))
				return true;
		}
		return false;
	}

	/**
	 * Derby run inside the server.
	 */
	public boolean isEmbeddedDerby()
	{
		// Both Derby driver classes count as embedded.
		return isDriver(EMBEDDED_DERBY_DRIVER, "org.apache.derby.jdbc.AutoloadedDriver", "org.apache.derby.jdbc.EmbeddedDriver");
	}

	/**
	 * Derby reached over the network.
	 */
	public boolean isNetworkDerby()
	{
		return isDriver("org.apache.derby.jdbc.ClientDriver", "org.apache.derby.client.ClientAutoloadedDriver");
	}

	/**
	 * Derby of either kind.
	 */
	public boolean isDerby()
	{
		return isEmbeddedDerby() || isNetworkDerby();
	}

	public boolean isMariaDB()
	{
		return isDriver("org.mariadb.jdbc.Driver");
	}

	public boolean isMySQL()
	{
		return isDriver("com.mysql.jdbc.Driver", "com.mysql.cj.jdbc.Driver");
	}

	public boolean isSQLServer()
	{
		return isDriver("com.microsoft.sqlserver.jdbc.SQLServerDriver");
	}

	public boolean isOracle()
	{
		return isDriver("oracle.jdbc.OracleDriver", "oracle.jdbc.driver.OracleDriver");
	}

	/**
	 * DB2 on IBM i.
	 */
	public boolean isDB2400()
	{
		return isDriver("com.ibm.as400.access.AS400JDBCDriver");
	}

	public boolean isPostgreSQL()
	{
		return isDriver("org.postgresql.Driver");
	}

	/**
	 * Configurations are equal when they hold the same properties.
	 */
	@Override
	public boolean equals(Object o)
	{
		// Equal only when the property sets match exactly, so a default configuration equals a
		// loaded one only if the file holds the same keys and values.
		return o instanceof DBConfig && properties.equals(((DBConfig) o).properties);
	}

	@Override
	public int hashCode()
	{
		return properties.hashCode();
	}
}

package com.evtenia.commons;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens a JDBC connection with a driver named by class, loading the driver class first. The
 * driver is asked directly, so drivers loaded by another class loader than the JDBC
 * DriverManager's work too.
 */
public final class DriverManagerPlus {

	private DriverManagerPlus() {
	}

	/**
	 * @throws ClassNotFoundException
	 *             if there is no driver class of that name
	 * @throws SQLException
	 *             if the driver cannot be made, does not take the URL or cannot connect
	 */
	public static Connection getConnection(String driverClass, String url, String user, String password)
			throws SQLException, ClassNotFoundException {
		// Prefers the thread's context class loader and falls back to this class's loader when the
		// thread has none.
		Class<?> type = Class.forName(driverClass, true, Thread.currentThread().getContextClassLoader() != null
				? Thread.currentThread().getContextClassLoader() : DriverManagerPlus.class.getClassLoader());
		Driver driver;
		try {
			driver = (Driver) type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			throw new SQLException("Unable to load JDBC driver " + driverClass + ": " + e.getMessage(), e);
		}
		Properties info = new Properties();
		// Only the given credentials are set, since Properties rejects null values.
		if (user != null) {
			info.setProperty("user", user);
		}
		if (password != null) {
			info.setProperty("password", password);
		}
		// Driver.connect returns null, rather than throwing, for a URL it does not handle; hence
		// the check below.
		Connection connection = driver.connect(url, info);
		if (connection == null) {
			throw new SQLException("The driver " + driverClass + " does not accept the URL " + url);
		}
		return connection;
	}
}

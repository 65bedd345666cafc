package com.evtenia.ga.ui.admin.tools.jdbcwizard;

import com.evtenia.commons.StringUtilities;

import java.io.Serializable;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Builds a JDBC URL for a known driver from host, port, database and service name (see
 * DriverInfoBean for the template), or starts from a URL the user typed for any other driver.
 * loadProperties asks the driver which connection properties it takes; the properties the user
 * changes in that list, and the driver's preset ones, are added to the generated URL.
 */
public class UrlBuilder implements Serializable
{
	private static final long serialVersionUID = -3912663025377484562L;

	private static final String DATABASE_PLACEHOLDER = "dbName";
	private static final String PORT_PLACEHOLDER = "port";
	private static final String SERVICE_NAME_PLACEHOLDER = "ServiceName";

	private DriverInfoBean driver = null;
	private String driverClass = null;
	private String customUrl = null;
	private String host = null;
	private String port = null;
	private String database = null;
	private String serviceName = null;
	private List<DriverPropertyInfoBean> properties = new ArrayList<DriverPropertyInfoBean>();

	public UrlBuilder(DriverInfoBean driver)
	{
		this.driver = driver;
		this.driverClass = driver.getDriverClass();
	}

	/**
	 * A driver the wizard does not know: its class and the URL as typed.
	 */
	public UrlBuilder(String driverClass, String url)
	{
		this.driverClass = driverClass;
		this.customUrl = url;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public void setPort(String port)
	{
		this.port = port;
	}

	public void setDatabase(String database)
	{
		this.database = database;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * Loads the driver class and asks it for its connection properties, sorted by name in the
	 * given locale.
	 *
	 * @throws ClassNotFoundException when the driver class is not on the class path
	 */
	public void loadProperties(Locale locale) throws ClassNotFoundException, SQLException, ReflectiveOperationException
	{
		// The context class loader comes first, so drivers on the web application's class path are
		// found. This class's loader is used when none is set.
		ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
				? Thread.currentThread().getContextClassLoader() : UrlBuilder.class.getClassLoader();
		Class<?> type = Class.forName(driverClass, true, loader);
		// The driver is created directly and needs an accessible no-argument constructor.
		Driver jdbcDriver = (Driver) type.getDeclaredConstructor().newInstance();

		Map<String, String> fixed = new LinkedHashMap<String, String>();
		// The driver is asked with the same base URL and properties that generateUrl starts from.
		String url = buildBaseUrl(fixed);
		Properties info = new Properties();
		info.putAll(fixed);

		List<DriverPropertyInfoBean> list = new ArrayList<DriverPropertyInfoBean>();
		// A null result counts as no properties.
		DriverPropertyInfo[] infos = jdbcDriver.getPropertyInfo(url, info);
		if (infos != null) {
			for (DriverPropertyInfo propertyInfo : infos) {
				list.add(new DriverPropertyInfoBean(propertyInfo));
			}
		}
		Collator collator = Collator.getInstance(locale);
		// String.valueOf turns a null name into "null", so the collator never gets null.
		list.sort((a, b) -> collator.compare(String.valueOf(a.getName()), String.valueOf(b.getName())));
		// Replaces the earlier list, so values edited before a reload are lost.
		this.properties = list;
	}

	public boolean isContainsProperties()
	{
		return !properties.isEmpty();
	}

	public List<DriverPropertyInfoBean> getProperties()
	{
		return properties;
	}

	/**
	 * The URL from the template (or the typed URL), followed by the preset properties, the
	 * properties that carry the port, database or service name, and every property whose value
	 * the user changed.
	 */
	public String generateUrl()
	{
		Map<String, String> props = new LinkedHashMap<String, String>();
		String url = buildBaseUrl(props);
		for (DriverPropertyInfoBean property : properties) {
			String value = property.getValue();
			// A user value with the name of a preset or template property overrides that value but
			// keeps its position.
			if (!StringUtilities.isEmpty(value) && !value.equals(property.getDefaultValue())) {
				props.put(property.getName(), value);
			}
		}

		StringBuilder sb = new StringBuilder(url);
		String first = getFirstPropertySeparator(url);
		String separator = getPropertySeparator(url);
		boolean firstProperty = true;
		for (Map.Entry<String, String> entry : props.entrySet()) {
			sb.append(firstProperty ? first : separator).append(entry.getKey()).append('=').append(entry.getValue());
			firstProperty = false;
		}
		return sb.toString();
	}

	/**
	 * A typed URL that already has a query part gets "&amp;" between properties, any other ";".
	 */
	private String getFirstPropertySeparator(String url)
	{
		if (driver != null) {
			return driver.getFirstPropertySeparator();
		}
		return url.contains("?") ? "&" : (url.endsWith(";") ? "" : ";");
	}

	private String getPropertySeparator(String url)
	{
		if (driver != null) {
			return driver.getPropertySeparator();
		}
		return url.contains("?") ? "&" : ";";
	}

	/**
	 * Fills the template and puts the properties the driver always needs into props.
	 */
	private String buildBaseUrl(Map<String, String> props)
	{
		if (driver == null) {
			// A typed URL is used trimmed and gets no preset or template properties; null gives
			// "".
			return customUrl == null ? "" : customUrl.trim();
		}
		// Presets go in first, so they lead the property list.
		props.putAll(driver.getPresetProperties());

		// The host has no prefix and no property fallback; a null host leaves the placeholder
		// empty.
		String url = driver.getUrlTemplate().replace("[$host]", nonNull(host));
		url = fill(url, driver.getPortProperty(), PORT_PLACEHOLDER, port, ":", props);
		url = fill(url, driver.getDatabaseProperty(), DATABASE_PLACEHOLDER, database, "/", props);
		url = fill(url, driver.getServiceNameProperty(), SERVICE_NAME_PLACEHOLDER, serviceName, "/", props);
		return url;
	}

	/**
	 * Puts a value into the template. "[$name]" takes the value as is, except the port, which
	 * gets its ":"; "[/$name]" takes "/" and the value. A property name without a placeholder
	 * in the template makes the value a connection property. Placeholders left empty go.
	 */
	private static String fill(String url, String property, String placeholder, String value, String prefix,
			Map<String, String> props)
	{
		// A named property overrides the placeholder name, e.g. portProperty "PORT" looks for
		// "[$PORT]".
		String name = property != null ? property : placeholder;
		String v = nonNull(value).trim();
		String plain = "[$" + name + "]";
		String prefixed = "[" + prefix + "$" + name + "]";
		if (url.contains(plain)) {
			boolean isPort = PORT_PLACEHOLDER.equals(name);
			// The ":" is added only when the name is "port" itself: "1521" in "[$port]" gives
			// ":1521". An empty port leaves nothing, not a lone ":".
			url = url.replace(plain, isPort && !v.isEmpty() ? ":" + v : v);
		}
		else if (url.contains(prefixed)) {
			// Example: database "sales" in "[/$dbName]" gives "/sales"; an empty database gives
			// "".
			url = url.replace(prefixed, v.isEmpty() ? "" : prefix + v);
		}
		else if (property != null && !v.isEmpty()) {
			// Reached only with a named property and a value. With no property and no placeholder,
			// the value is dropped.
			props.put(property, v);
		}
		// Default-named placeholders are always removed, so they never remain in the URL when a
		// named property took the value.
		url = url.replace("[$" + placeholder + "]", "").replace("[" + prefix + "$" + placeholder + "]", "");
		return url;
	}

	private static String nonNull(String s)
	{
		return s == null ? "" : s;
	}
}

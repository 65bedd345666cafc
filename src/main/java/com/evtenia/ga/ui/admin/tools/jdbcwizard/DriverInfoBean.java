package com.evtenia.ga.ui.admin.tools.jdbcwizard;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JDBC driver the URL wizard knows: its name, id, description, driver class and URL template,
 * and which of host, port, database and service name the page asks for.
 * <p>
 * The template holds placeholders: [$host], [$port] (":" and the port), [$dbName], [/$dbName]
 * ("/" and the database, left out when there is none) and [$ServiceName]. When a database, port or
 * service name property is set, the value goes in the placeholder of that name if the template
 * has one, else it is added to the URL as a connection property of that name. Connection
 * properties follow the first separator and are joined with the property separator.
 * Drivers sort by name.
 */
public class DriverInfoBean implements Serializable, Comparable<DriverInfoBean>
{
	private static final long serialVersionUID = 3358305128842671957L;

	private String name = null;
	private String id = null;
	private String description = null;
	private String driverClass = null;
	private String urlTemplate = null;
	/**
	 * Appended as given: the first one goes between the base URL and the first connection
	 * property, the other one between the following properties.
	 */
	private String firstPropertySeparator = null;
	private String propertySeparator = null;

	/**
	 * "Required" flags say the page must have a value. "Rendered" flags say the field is shown at
	 * all. Port, database and service name start out shown, and none starts out required.
	 */
	private boolean hostRequired = false;
	private boolean portRequired = false;
	private boolean databaseRequired = false;
	private boolean serviceNameRequired = false;
	private boolean portRendered = true;
	private boolean databaseRendered = true;
	private boolean serviceNameRendered = true;
	/**
	 * When one of these is null, its value goes only into the placeholder of the default name. If
	 * the template has no such placeholder, the value is dropped.
	 */
	private String databaseProperty = null;
	private String portProperty = null;
	private String serviceNameProperty = null;
	/**
	 * Insertion order is the order in the URL. Adding a property again keeps its first position
	 * and takes the last value.
	 */
	private Map<String, String> presetProperties = new LinkedHashMap<String, String>();

	/**
	 * The flags and property names are set afterwards through the setters.
	 */
	public DriverInfoBean(String name, String id, String description, String driverClass, String urlTemplate,
			String firstPropertySeparator, String propertySeparator)
	{
		this.name = name;
		this.id = id;
		this.description = description;
		this.driverClass = driverClass;
		this.urlTemplate = urlTemplate;
		this.firstPropertySeparator = firstPropertySeparator;
		this.propertySeparator = propertySeparator;
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDriverClass()
	{
		return driverClass;
	}

	public String getUrlTemplate()
	{
		return urlTemplate;
	}

	public String getFirstPropertySeparator()
	{
		return firstPropertySeparator;
	}

	public String getPropertySeparator()
	{
		return propertySeparator;
	}

	/**
	 * Connection properties this driver always gets, in the order they were added.
	 */
	public void addPresetProperty(String property, String value)
	{
		presetProperties.put(property, value);
	}

	public Map<String, String> getPresetProperties()
	{
		return presetProperties;
	}

	public boolean isHostRequired()
	{
		return hostRequired;
	}

	public void setHostRequired(boolean hostRequired)
	{
		this.hostRequired = hostRequired;
	}

	public boolean isPortRequired()
	{
		return portRequired;
	}

	public void setPortRequired(boolean portRequired)
	{
		this.portRequired = portRequired;
	}

	public boolean isDatabaseRequired()
	{
		return databaseRequired;
	}

	public void setDatabaseRequired(boolean databaseRequired)
	{
		this.databaseRequired = databaseRequired;
	}

	public boolean isServiceNameRequired()
	{
		return serviceNameRequired;
	}

	public void setServiceNameRequired(boolean serviceNameRequired)
	{
		this.serviceNameRequired = serviceNameRequired;
	}

	public boolean isPortRendered()
	{
		return portRendered;
	}

	public void setPortRendered(boolean portRendered)
	{
		this.portRendered = portRendered;
	}

	public boolean isDatabaseRendered()
	{
		return databaseRendered;
	}

	public void setDatabaseRendered(boolean databaseRendered)
	{
		this.databaseRendered = databaseRendered;
	}

	public boolean isServiceNameRendered()
	{
		return serviceNameRendered;
	}

	public void setServiceNameRendered(boolean serviceNameRendered)
	{
		this.serviceNameRendered = serviceNameRendered;
	}

	public String getDatabaseProperty()
	{
		return databaseProperty;
	}

	public void setDatabaseProperty(String databaseProperty)
	{
		this.databaseProperty = databaseProperty;
	}

	public String getPortProperty()
	{
		return portProperty;
	}

	public void setPortProperty(String portProperty)
	{
		this.portProperty = portProperty;
	}

	public String getServiceNameProperty()
	{
		return serviceNameProperty;
	}

	public void setServiceNameProperty(String serviceNameProperty)
	{
		this.serviceNameProperty = serviceNameProperty;
	}

	public int compareTo(DriverInfoBean other)
	{
		// Case-insensitive, so names differing only in case compare equal. Both names must be
		// non-null.
		return name.compareToIgnoreCase(other.name);
	}
}

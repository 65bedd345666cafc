package com.evtenia.ga.ui.admin.tools.jdbcwizard;

import java.io.Serializable;
import java.sql.DriverPropertyInfo;

/**
 * One connection property a JDBC driver reports, as edited in the advanced settings table. The
 * value starts as the driver's own value; defaultValue keeps that so the URL builder only adds
 * properties the user changed.
 */
public class DriverPropertyInfoBean implements Serializable
{
	private static final long serialVersionUID = -7305981762047124730L;

	private String name = null;
	private String description = null;
	private boolean required = false;
	private String[] choices = null;
	private String value = null;
	private String defaultValue = null;

	public DriverPropertyInfoBean(DriverPropertyInfo info)
	{
		this.name = info.name;
		this.description = info.description;
		this.required = info.required;
		this.choices = info.choices;
		this.value = info.value;
		// Both start from the driver's value, so an untouched property equals its default and
		// stays out of the URL.
		this.defaultValue = info.value;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isRequired()
	{
		return required;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Setting the value back to the default, or to empty, drops the property from the URL.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}
}

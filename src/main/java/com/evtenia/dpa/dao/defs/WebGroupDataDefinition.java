package com.evtenia.dpa.dao.defs;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * The columns of the web user group table that group values are validated against.
 */
public class WebGroupDataDefinition
{
	/**
	 * Keyed by column name.
	 */
	public final TreeMap<String, ColumnDefinition> COLUMNS = new TreeMap<String, ColumnDefinition>();

	public final ColumnDefinition COLUMN_GROUP_NAME;
	public final ColumnDefinition COLUMN_DESCRIPTION;
	public final ColumnDefinition COLUMN_LDAP_GROUP_DN;

	private static class WebGroupDataDefinitionHolder
	{
		/**
		 * The definition is built by class initialisation on the first getInstance call, and only
		 * once even under concurrent calls.
		 */
		static final WebGroupDataDefinition INSTANCE = new WebGroupDataDefinition();
	}

	private WebGroupDataDefinition()
	{
		// Only the group name may not be null, so it alone gets a minimum length of 1. The maximum
		// lengths are 100, 256 and 1024 characters.
		COLUMN_GROUP_NAME = add("group_name", "column.groupName", DataType.STRING, false, true, 100);
		COLUMN_DESCRIPTION = add("group_desc", "column.description", DataType.STRING, true, true, 256);
		COLUMN_LDAP_GROUP_DN = add("ldap_group_dn", "column.ldapGroupDN", DataType.STRING, true, true, 1024);
	}

	public static WebGroupDataDefinition getInstance()
	{
		return WebGroupDataDefinitionHolder.INSTANCE;
	}

	/**
	 * A column of the given data type, with no range; strings of at least one character when the
	 * column may not be null. Display names come from the bundle in the system log locale when
	 * the definition is first built.
	 */
	private ColumnDefinition add(String columnName, String key, DataType dataType, boolean nullable, boolean sortable,
			Integer maxLength)
	{
		ColumnDefinition column = new ColumnDefinition();
		column.setColumnName(columnName);
		column.setDisplayName(getBundleString(key));
		column.setNullable(nullable);
		column.setSortable(sortable);
		column.setExportable(true);
		// Every STRING column is marked lowerable, whatever it holds.
		column.setLowerable(dataType == DataType.STRING);
		column.setWrapInCdata(false);
		column.setDataType(dataType);
		if (!nullable && dataType == DataType.STRING)
			column.setMinLength(Integer.valueOf(1));
		column.setMaxLength(maxLength);
		column.setRangeType(RangeType.NO_RANGE);
		// A second column with the same name would replace the first in COLUMNS, while each field
		// keeps its own object.
		COLUMNS.put(columnName, column);
		return column;
	}

	private static String getBundleString(String key)
	{
		// The bundle is fetched for each column. A missing key throws MissingResourceException, so
		// the instance is never built; every key used above must exist in WebGroupDaoMessages.
		return ResourceBundle.getBundle("com.evtenia.dpa.dao.rdbms.WebGroupDaoMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

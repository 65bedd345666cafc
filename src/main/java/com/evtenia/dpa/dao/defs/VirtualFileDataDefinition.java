/*
 * Builds the column metadata for virtual file data once and serves it by column name. The private
 * constructor creates two ColumnDefinition objects, one for the physical path and one for the disk
 * quota size. It takes their display labels from a resource bundle in the system log locale and
 * puts each into COLUMNS under its column name, which getColumn then reads. The holder class
 * delays construction until getInstance is first called, and every caller then shares that one
 * instance and its public fields.
 */
package com.evtenia.dpa.dao.defs;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * <p>
 * Title: VirtualFileData Data Definition
 * </p>
 * 
 * <p>
 * Description: Singleton definition of VirtualFileData specific column
 * attributes
 * </p>
 */
public class VirtualFileDataDefinition {
	/**
	 * A TreeMap iterates its keys in sorted order, so "vf_disk_quota_size" comes before "vf_path".
	 */
	public TreeMap<String, ColumnDefinition> COLUMNS = new TreeMap<String, ColumnDefinition>();
	public ColumnDefinition COLUMN_PHYSICAL_PATH = null;
	public ColumnDefinition COLUMN_DISK_QUOTA_SIZE = null;

	private static class VirtualFileDataDefinitionHolder {
		static VirtualFileDataDefinition instance = new VirtualFileDataDefinition();
	}

	private VirtualFileDataDefinition() {

		COLUMN_PHYSICAL_PATH = new ColumnDefinition();
		COLUMN_PHYSICAL_PATH.setColumnName("vf_path");
		// The label is read once, when the instance is built, so it keeps the locale in effect at
		// the first getInstance call; a missing key throws MissingResourceException and the
		// instance is never built.
		COLUMN_PHYSICAL_PATH.setDisplayName(getBundleString("column.physicalPath"));
		COLUMN_PHYSICAL_PATH.setNullable(true);
		COLUMN_PHYSICAL_PATH.setSortable(true);
		COLUMN_PHYSICAL_PATH.setExportable(true);
		COLUMN_PHYSICAL_PATH.setLowerable(true);
		COLUMN_PHYSICAL_PATH.setWrapInCdata(false);
		COLUMN_PHYSICAL_PATH.setDataType(DataType.STRING);
		COLUMN_PHYSICAL_PATH.setMinLength(new Integer(1));
		COLUMN_PHYSICAL_PATH.setMaxLength(new Integer(256));
		COLUMN_PHYSICAL_PATH.setRangeType(RangeType.NO_RANGE);
		// The key must be the same string as the column name, because getColumn looks definitions
		// up by that name.
		COLUMNS.put(COLUMN_PHYSICAL_PATH.getColumnName(), COLUMN_PHYSICAL_PATH);
		
		COLUMN_DISK_QUOTA_SIZE = new ColumnDefinition();
		COLUMN_DISK_QUOTA_SIZE.setColumnName("vf_disk_quota_size");
		COLUMN_DISK_QUOTA_SIZE.setDisplayName(getBundleString("column.diskQuotaSize"));
		COLUMN_DISK_QUOTA_SIZE.setNullable(false);
		COLUMN_DISK_QUOTA_SIZE.setSortable(false);
		COLUMN_DISK_QUOTA_SIZE.setExportable(true);
		COLUMN_DISK_QUOTA_SIZE.setLowerable(false);
		COLUMN_DISK_QUOTA_SIZE.setWrapInCdata(false);
		COLUMN_DISK_QUOTA_SIZE.setDataType(DataType.INT);
		COLUMN_DISK_QUOTA_SIZE.setMinLength(new Integer(1));
		COLUMN_DISK_QUOTA_SIZE.setMaxLength(new Integer(999999));
		COLUMN_DISK_QUOTA_SIZE.setRangeType(RangeType.NO_RANGE);
		COLUMNS.put(COLUMN_DISK_QUOTA_SIZE.getColumnName(), COLUMN_DISK_QUOTA_SIZE);
		
	}

	/**
	 * Returns null for an unknown name; a null name throws NullPointerException because the
	 * TreeMap uses natural ordering.
	 */
	public ColumnDefinition getColumn(String columnName) {
		return COLUMNS.get(columnName);
	}

	public static VirtualFileDataDefinition getInstance() {
		return VirtualFileDataDefinitionHolder.instance;
	}

	private static String getBundleString(String key) {
		// Looks the bundle up on every call, using whatever locale the current settings return at
		// that moment.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.dao.rdbms.VirtualFileDaoMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
}

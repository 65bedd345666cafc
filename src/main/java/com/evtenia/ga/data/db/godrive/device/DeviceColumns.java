/*
 * Names the columns of a device record as string constants. getDefaultDeviceColumns returns eight
 * of those names in a fixed order.
 */
package com.evtenia.ga.data.db.godrive.device;

import java.util.ArrayList;
import java.util.List;

public class DeviceColumns {

	public static final String COLUMN_DEVICE_ID            = "device_id";
	public static final String COLUMN_USER_ID              = "user_id";
	public static final String COLUMN_USER_NAME            = "user_name";
	public static final String COLUMN_OS_NAME              = "os_name";
	public static final String COLUMN_CLIENT_TYPE          = "client_type";
	public static final String COLUMN_STATUS               = "status";
	public static final String COLUMN_CLIENT_SYSTEM_NAME   = "client_system_name";
	public static final String COLUMN_FOLDER               = "folder";
	public static final String COLUMN_DEACTIVATED_FROM     = "deactivated_from";
	public static final String COLUMN_DEACTIVATED_ON       = "deactivated_on";
	public static final String COLUMN_ACTIVATED_ON         = "activated_on";
	public static final String COLUMN_VERIFICATION_PIN     = "verification_pin";
	public static final String COLUMN_PIN_EMAILED          = "pin_emailed";
	public static final String COLUMN_APPROVED_ON          = "approved_on";
	public static final String COLUMN_APPROVED_BY          = "approved_by";
	public static final String COLUMN_LOST_STOLEN          = "lost_stolen";
	public static final String COLUMN_LOST_STOLEN_ON       = "lost_stolen_on";
	public static final String COLUMN_MODIFIED_ON       = "modified_on";
	public static final String COLUMN_CREATED_ON       = "created_on";
	public static final String COLUMN_LAST_CONNECTED_ON       = "last_connected_on";
	/**
	 * The constant is called COLUMN_DOMAIN, but its value is domain_id.
	 */
	public static final String COLUMN_DOMAIN = "domain_id";

	public DeviceColumns() {

		super();
	}

	/**
	 * Builds a new list on every call, so a caller can change the list it gets without affecting
	 * other callers. The initial capacity of 8 matches the eight names added. The order of the
	 * adds sets the order returned, starting with device id and ending with last connected.
	 */
	public static List<String> getDefaultDeviceColumns() {
		
		List<String> columns = new ArrayList<String>(8);
		columns.add(COLUMN_DEVICE_ID);
		columns.add(COLUMN_USER_NAME);
		columns.add(COLUMN_CLIENT_SYSTEM_NAME);
		columns.add(COLUMN_STATUS);
		columns.add(COLUMN_LOST_STOLEN);
		columns.add(COLUMN_OS_NAME);
		columns.add(COLUMN_CLIENT_TYPE);
		columns.add(COLUMN_LAST_CONNECTED_ON);

		return columns;
	}
}

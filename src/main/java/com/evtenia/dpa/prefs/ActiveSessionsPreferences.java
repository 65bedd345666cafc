/*
 * Column preferences for an active sessions view. The constants name the columns a session listing
 * can show. Seven of the eleven form the default set. Defaults sort ascending on the interface
 * column.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class ActiveSessionsPreferences extends AbstractSearchColumnsPreferences {

	public final static String SYSTEM_COLUMN="system";
	public final static String INTERFACE_COLUMN="interface";
	public final static String CONNECTED_SINCE_COLUMN="connected_since";
	public final static String USER_COLUMN="user";
	public final static String DEVICE_ID_COLUMN="device_id";
	public final static String REMOTE_ADDRESS_COLUMN="remote_address";
	public final static String GATEWAY_COLUMN="through_gateway";
	public final static String LOCAL_ADDRESS_COLUMN="local_address";
	public final static String LOCAL_PORT_COLUMN="local_port";
	public final static String BYTES_SENT_COLUMN="bytes_sent";
	public final static String BYTES_RECEIVED_COLUMN="bytes_received";
	
	public final static String TAG_NAME="activeSessionsPreferences";
	 
	public ActiveSessionsPreferences(){
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Override
	public void setColumnsAsDefault() {
		// The device, gateway and byte counter columns are left out, so a user must add them
		// explicitly.
		List<String> list=new ArrayList<String>(7);
		list.add((SYSTEM_COLUMN));
		list.add((INTERFACE_COLUMN));
		list.add((CONNECTED_SINCE_COLUMN));
		list.add((USER_COLUMN));
		list.add((REMOTE_ADDRESS_COLUMN));
		list.add((LOCAL_ADDRESS_COLUMN));
		list.add((LOCAL_PORT_COLUMN));
		this.columnsElement=list;
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		// Same text as INTERFACE_COLUMN, written as a literal.
		this.sortColumnElement="interface";
		// Overrides the descending order that the page defaults set.
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
		// Columns are set last, after the parent defaults, which leave the list untouched.
		this.setColumnsAsDefault();
	}
}

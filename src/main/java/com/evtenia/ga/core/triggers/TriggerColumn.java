/*
 * Columns that a trigger list can show and sort by, each pairing an external id with a database
 * column name.
 */
package com.evtenia.ga.core.triggers;

public enum TriggerColumn {
	
	NAME("Name", "trg_name"),
	DOMAIN("Domain", "domain_id"),
	EVENT_TYPE("EventType", "event_type_id"), 
	DESCRIPTION("Description", "trg_desc"),
	/**
	 * No database column backs this entry, so sorting by it passes a null column name on.
	 */
	CONDITIONS("Conditions", null),
	TRIGGER_ACTION("TriggerAction", "action_type"),
	STOP_PROCESSING("Stop", "trg_stop_processing"), 
	PRIORITY("Priority", "priority"),
	STATUS("Status", "trg_status"),
	SERVICE("Service", "service"),
	CREATED_BY("CreatedBy", "created_by"),
	CREATED_ON("CreatedOn", "created_on"),
	MODIFIED_BY("ModifiedBy", "modified_by"),
	MODIFIED_ON("ModifiedOn", "modified_on");
		
	private String id = null;

	private String columnName = null;

	
	TriggerColumn(String id, String columnName) {
		this.id = id;
		this.columnName = columnName;
	}

	public String getId() {
		return id;
	}

	/**
	 * Package access lets TriggerSearchRequest turn a sort column into its database name.
	 */
	protected String getColumnName() {
		return columnName;
	}

	/**
	 * Matches by id, ignoring case, so "priority" gives PRIORITY; a null or unknown value throws
	 * IllegalArgumentException.
	 */
	public static TriggerColumn parse(String value) {
		for (TriggerColumn col : TriggerColumn.values()) {
			if (col.id.equalsIgnoreCase(value)) {
				return col;
			}
		}
		throw new IllegalArgumentException("Invalid Trigger Column ID: " + value);	
	}
}

/*
 * Maps each audit log field to a lowercase index field name and a Lucene sort type, so that
 * callers can build sort fields and look fields up by name. parse resolves a name back to its
 * constant, and SEARCH_FIELDS holds every field name in declaration order, built once when the
 * class is initialized.
 */
package com.evtenia.ga.data.db.auditlog;

import org.apache.lucene.search.SortField.Type;

public enum AuditLogField {

	/**
	 * Each constant pairs its stored name with the SortField.Type used for sorting; counts, times
	 * and sizes are LONG, ids and ports are INT, and flags such as SUCCESSFUL and INDEXED sort as
	 * STRING.
	 */
	EVENT_ID("event_id",Type.LONG),
	EVENT_TYPE("event_type", Type.STRING),
	SUCCESSFUL ("successful", Type.STRING),
	START_TIME ("start_time", Type.LONG),
	END_TIME ("end_time", Type.LONG),
	SYSTEM_NAME ("system_name", Type.STRING),
	FILE_NAME ("file_name", Type.STRING),
	FOLDER_NAME ("folder_name", Type.STRING),
	ORIGIN_FOLDER_NAME ("origin_folder_name", Type.STRING),
	DESTINATION_FOLDER_NAME ("destination_folder_name", Type.STRING),
	PREVIOUS_NAME ("previous_name", Type.STRING),
	NEW_NAME ("new_name", Type.STRING),
	FILE_SIZE ("file_size", Type.LONG),
	USER_NAME ("user_name", Type.STRING),
	USER_ID ("user_id", Type.INT),
	LAST_MODIFIED ("last_modified", Type.LONG),
	COMMENT ("comment", Type.STRING),
	SESSION_ID ("session_id", Type.STRING),
	DEVICE_ID ("device_id", Type.STRING),
	LOCAL_IP ("local_ip", Type.STRING),
	LOCAL_PORT ("local_port", Type.INT),
	REMOTE_IP ("remote_ip", Type.STRING),
	REMOTE_PORT ("remote_port", Type.INT),
	CONTENTS ("contents", Type.STRING),
	ASSOCIATED_USER_ID ("associated_user_id", Type.INT),
	ASSOCIATED_EMAIL ("associated_email", Type.STRING),
	RESTORED_FROM_REVISION("restored_from_revision", Type.STRING),
	ERROR_MESSAGE("error_message", Type.STRING),
	DEVICE_STATUS ("device_status", Type.STRING),
	INDEXED ("indexed", Type.STRING),
	DOMAIN ("domain", Type.INT),
	/**
	 * These two names are camelCase, unlike the rest, but parse ignores case, so "sourcetype"
	 * still resolves to SOURCE_TYPE.
	 */
	SOURCE_TYPE ("sourceType", Type.STRING),
	SOURCE_NAME ("sourceName", Type.STRING),
	CHECKSUM ("checksum", Type.STRING);

	private String name = null;
	private Type type = null;
	
	private AuditLogField(String name, Type type){
		this.name = name;
		this.type = type;
	}
	
	public String getName(){
		return name;
	}
	 
	public Type getType(){
		return type;
	}
	
	/**
	 * Scans values() in declaration order and returns the first case-insensitive match; an unknown
	 * name, or null (equalsIgnoreCase(null) is false), ends in IllegalArgumentException.
	 */
	public static AuditLogField parse(String name){
		for(AuditLogField sf : values()){
			if(sf.getName().equalsIgnoreCase(name)){
				return sf;
			}
		}
		throw new IllegalArgumentException("Invalid name for AuditLogIndexedField: "+name);
	}
	
	/**
	 * Copies each constant's name into a new array at the same position, so SEARCH_FIELDS[i] is
	 * values()[i].getName().
	 */
	private static String[] getSearchFields(){
		AuditLogField values[] = values();
		String rc[] = new String[values.length];
		for(int ii=0;ii<values.length; ii++){
			rc[ii] = values[ii].getName();
		}
		return rc;
	}
	
	/**
	 * Enum constants are created before this static field, so values() is already filled when
	 * getSearchFields runs.
	 */
	public static final String[] SEARCH_FIELDS = getSearchFields();
	
	

}

/*
 * Column name constants for job file audit logs, each the lower-case, underscore-separated name of
 * a result set column.
 */
package com.evtenia.dpa.j2ee.forms.auditlogs;

public class JobFileAuditLogConstants {

	/**
	 * event_id, event_type and domain_id use the same text as in AuditLogConstants, so
	 * AuditLogCSVExporter's rewriting by column name also applies to result sets with these
	 * columns.
	 */
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_START_TIME = "start_time";
	public static final String COLUMN_TIME_TAKEN = "time_taken";
	public static final String COLUMN_EVENT_TYPE = "event_type";
	public static final String COLUMN_SOURCE_FILE_NAME = "source_file_name";
	public static final String COLUMN_SOURCE_FILE_PATH = "source_file_path";
	public static final String COLUMN_SOURCE_FILE_SIZE = "source_file_size";
	public static final String COLUMN_SOURCE_RESOURCE_NAME = "source_resource_name";
	public static final String COLUMN_SOURCE_PROTOCOL = "source_protocol";
	public static final String COLUMN_DESTINATION_FILE_NAME = "destination_file_name";
	public static final String COLUMN_DESTINATION_FILE_PATH = "destination_file_path";
	public static final String COLUMN_DESTINATION_FILE_SIZE = "destination_file_size";
	public static final String COLUMN_DESTINATION_RESOURCE_NAME = "destination_resource_name";
	public static final String COLUMN_DESTINATION_PROTOCOL = "destination_protocol";
	public static final String COLUMN_DESTINATION_SERVER_HOST = "destination_server_host";
	public static final String COLUMN_DESTINATION_SERVER_USER = "destination_server_user";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_TASK_NAME = "task_name";
	public static final String COLUMN_JOB_ID = "job_id";
	public static final String COLUMN_ADMIN_USER = "admin_user";
	public static final String COLUMN_SOURCE_SERVER_HOST = "source_server_host";
	public static final String COLUMN_SOURCE_SERVER_USER = "source_server_user";
	/**
	 * CSVExporter.includeColumnHeadings writes DOMAIN as this column's heading instead of its
	 * name.
	 */
	public static final String COLUMN_DOMAIN = "domain_id";
	public static final String COLUMN_AGENT_NAME = "agent_name";
	public static final String COLUMN_AGENT_GROUP_NAME = "agent_group_name";
}

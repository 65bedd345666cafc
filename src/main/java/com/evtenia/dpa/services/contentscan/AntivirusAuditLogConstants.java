/*
 * Column names and status codes shared by code that writes or reads antivirus audit log records.
 */
package com.evtenia.dpa.services.contentscan;

public class AntivirusAuditLogConstants {
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_DOMAIN = "domain_id";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_TIME_TAKEN = "time_taken";
    public static final String COLUMN_EVENT_TYPE = "event_type";
    public static final String COLUMN_SERVICE = "service";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_FILE_NAME = "file_name";
    public static final String COLUMN_FILE_PATH = "file_path";
    public static final String COLUMN_FILE_SIZE = "file_size";
    /**
     * Column for the flag that marks a scan whose scanner could not be reached.
     */
    public static final String COLUMN_UNREACHABLE = "unreachable";
    public static final String COLUMN_SCANNER_STATUS_CODE = "scanner_status_code";
    public static final String COLUMN_HTTPS_STATUS_CODE = "https_status_code";
    public static final String COLUMN_REMARKS = "remarks";
    /**
     * The single-letter values stored in the status column. Each of the three outcomes
     * (successful, failed, warning) has its own letter.
     */
    public static final String STATUS_SUCCESSFUL = "I";
    public static final String STATUS_FAILED = "E";
    public static final String STATUS_WARNING = "W";
}

/*
 * Shared string constants for audit log screens: operator keys, the column names of audit log
 * result sets, and single-letter severity codes. CSVExporter.exploadColumns checks the caller's
 * column list against these names with exact, case-sensitive List.contains, so renaming a constant
 * changes which values are written.
 */
package com.evtenia.dpa.j2ee.forms.auditlogs;

public class AuditLogConstants {

	public static final String FILE_OPERATOR_EQUALS = "equals";
	public static final String FILE_OPERATOR_BEGINS_WITH = "beginsWith";
	public static final String FILE_OPERATOR_ENDS_WITH = "endsWith";
	public static final String FILE_OPERATOR_CONTAINS = "contains";

	/**
	 * Column names as they appear in result sets and in the list passed to
	 * CSVExporter.exportAuditLogVOToCSV, which upper-cases the same text for its heading row.
	 */
	public final static String COLUMN_EVENT_ID = "event_id";
	public final static String COLUMN_SYSTEM_NAME = "system_name";
	public final static String COLUMN_START_TIME = "start_time";
	public final static String COLUMN_END_TIME = "end_time";
	public final static String COLUMN_SEVERITY = "severity";
	public final static String COLUMN_LOCAL_IP = "local_ip";
	public final static String COLUMN_LOCAL_PORT = "local_port";
	public final static String COLUMN_REMOTE_IP = "remote_ip";
	public final static String COLUMN_REMOTE_PORT = "remote_port";
	public final static String COLUMN_SESSION_ID = "session_id";
	public final static String COLUMN_USER = "user_name";
	public final static String COLUMN_COMMAND = "command";
	public final static String COLUMN_EVENT_TYPE = "event_type";
	public final static String COLUMN_TIME_TAKEN = "time_taken";
	public final static String COLUMN_FILE_PATH = "file_path";
	public final static String COLUMN_FILE_SIZE = "file_size";
	public final static String COLUMN_VIRTUAL_PATH = "virtual_path";
	public final static String COLUMN_REMARKS = "remarks";

	/**
	 * Columns that AS2 audit records carry; convertLogToCSV writes the ones that exploadColumns
	 * maps to a flag, and only when the record is an AS2AuditLogVO.
	 */
	public final static String COLUMN_SUBJECT = "subject";
	public final static String COLUMN_MESSAGE_ID = "message_id";
	public final static String COLUMN_MIC = "mic";
	public final static String COLUMN_MIC_ALGORITHM = "mic_algorithm";
	public final static String COLUMN_SIGNATURE_ALGORITHM = "signature_algorithm";
	public final static String COLUMN_ENCRYPTION_ALGORITHM = "encryption_algorithm";
	public final static String COLUMN_COMPRESSED = "compressed";
	public final static String COLUMN_MDN_TYPE = "mdn_type";
	public final static String COLUMN_RECEIPT_TYPE = "receipt_type";
	public final static String COLUMN_MDN_SIGNED = "mdn_signed";
	public final static String COLUMN_RECEIPT_SIGNED = "receipt_signed";
	public final static String COLUMN_MDN_SENT = "mdn_sent";
	public final static String COLUMN_RECEIPT_SENT = "receipt_sent";
	public final static String COLUMN_FROM_ID = "from_id";
	public final static String COLUMN_FROM_PARTY_TYPE = "from_party_type";
	public final static String COLUMN_FROM_ROLE = "from_role";
	public final static String COLUMN_TO_ID = "to_id";
	public final static String COLUMN_TO_PARTY_TYPE = "to_party_type";
	public final static String COLUMN_TO_ROLE = "to_role";
	public final static String COLUMN_MPC = "mpc";

	/**
	 * Single-letter severity codes.
	 */
	public final static String SEVERITY_INFO = "I";
	public final static String SEVERITY_ERROR = "E";
	public final static String SEVERITY_WARN = "W";

	/**
	 * Columns that convertLogToCSV writes only when the record is a GHTTPSAuditLogVO.
	 */
	public final static String COLUMN_PACKAGE_ID = "package_id";
	public final static String COLUMN_PAYLOAD_ID = "payload_id";
	public final static String COLUMN_RECIPIENT_EMAIL = "recipient_email";

	public final static String COLUMN_COMMENT = "comment";
	public final static String COLUMN_LOCKED_BY = "locked_by";
	public final static String COLUMN_DEVICE_ID = "device_id";
	public final static String COLUMN_LAST_MODIFIED = "last_modified";
	public final static String COLUMN_OLD_NAME = "old_name";
	public final static String COLUMN_NEW_NAME = "new_name";
	public final static String COLUMN_DEST_FOLDER = "dst_folder";
	public final static String COLUMN_SOURCE_FOLDER = "src_folder";
	public final static String COLUMN_FOLDER_NAME = "folder_name";
	public final static String COLUMN_FILE_NAME = "file_name";

	public final static String COLUMN_SUCCESS = "success";
	public final static String COLUMN_TARGET_EMAIL = "target_email";
	public final static String COLUMN_TARGET_USER = "target_user";
	public final static String COLUMN_ERROR_MESSAGE = "error_message";
	public final static String COLUMN_USER_ID = "user_id";
	public final static String COLUMN_DEVICE_STATUS = "device_status";

	/**
	 * CSVExporter.includeColumnHeadings writes this column's heading as DOMAIN, and
	 * AuditLogCSVExporter replaces its values with domain names.
	 */
	public final static String COLUMN_DOMAIN = "domain_id";

	public final static String COLUMN_SOURCE_TYPE = "source_type";
	public final static String COLUMN_SOURCE_NAME = "source_name";
	public final static String COLUMN_SERVER_ID = "server_id";
	public final static String COLUMN_TRANSFER_ID = "transfer_id";

}

/*
 * Lists the structured-data field names used in syslog records and, for each one, a bitmask of the
 * protocols it belongs to. getFieldsForProtocol goes through values() in declaration order and
 * keeps every field whose mask shares a bit with the requested flag. The public getters return
 * that result as a new List, or copy it into a String array. Because lists follow declaration
 * order, reordering the constants reorders every field list built from them.
 */
package com.evtenia.dpa.logging;

import java.util.ArrayList;
import java.util.List;

public enum StructuredDataField {
	// second argument is a bitmask of the protocol flags declared below
	EVENT_ID("event_id", 127),
	START_TIME("start_time", 127),
	END_TIME("end_time", 127),
	/**
	 * 95 is 127 without the GODRIVE bit (127 - 32), so this field appears in every service list
	 * except GoDrive and is absent from the admin list.
	 */
	SEVERITY("severity", 95),
	/**
	 * 32 is the GODRIVE bit alone, so this field appears only in the GoDrive list.
	 */
	STATUS("status", 32),
	LOCAL_IP("local_ip", 127),
	LOCAL_PORT("local_port", 127),
	REMOTE_IP("remote_ip", 127),
	REMOTE_PORT("remote_port", 127),
	SESSION_ID("session_id", 127),
	USER_NAME("user_name", 127),
	COMMAND("command", 95),
	EVENT_TYPE("event_type", 127),
	TIME_TAKEN("time_taken", 95),
	FILE_PATH("file_path", 95),
	FILE_SIZE("file_size", 127),
	REMARKS("remarks", 95),
	SYSTEM_NAME("system_name", 127),
	VIRTUAL_PATH("virtual_path", 95),
	
	/**
	 * 128 is the ADMIN bit alone, so this field and the ones after it with the same mask appear
	 * only in the admin list.
	 */
	ENTRY_ID("entry_id", 128),
	ENTRY_TYPE("entry_type", 128),
	COMP_TYPE("comp_type", 128),
	COMP_ID("comp_id", 128),
	COMP_NAME("comp_name", 128),
	ADMIN_USER_ID("admin_user_id", 128),
	ADMIN_USER_NAME("admin_user_name", 128),
	CREATED_ON("created_on", 128),
	OVERRIDE_MESSAGE("override_message", 128),
	FIELD_LABEL("field_label", 128),
	OLD_VALUE("old_value", 128),
	NEW_VALUE("new_value", 128),
	/**
	 * 255 sets all eight bits, so DOMAIN is the only field that appears in every list, including
	 * admin.
	 */
	DOMAIN("domain", 255), 
	/**
	 * 1 is the HTTPS bit alone.
	 */
	PACKAGE_ID("package_id", 1), 
	RECIPIENT_EMAIL("recipient_email", 1), 
	/**
	 * 2 is the AS2 bit alone.
	 */
	MIC("mic", 2), 
	COMPRESSED("compressed", 2), 
	MDN_TYPE("mdn_type", 2), 
	MDN_SIGNED("mdn_signed", 2), 
	SUBJECT("subject", 2), 
	FROM_ID("from_id", 2), 
	TO_ID("to_id", 2),	
	FILE_NAME("file_name", 32), 
	FOLDER_NAME("folder_name", 32), 
	MOVED_FROM("moved_from", 32), 
	MOVED_TO("moved_to", 32), 
	RENAMED_TO("renamed_to", 32),
	LAST_MODIFIED("last_modified", 32), 
	DEVICE_ID("device_id", 32), 
	COMMENT("comment", 32),	
	TARGET_EMAIL("target_email", 32), 
	TARGET_USER("target_user", 32),	
	ERROR("error", 32),
	DEVICE_STATUS("device_status", 32),
	SOURCE_TYPE("source_type", 32), 
	SOURCE_NAME("source_name", 32),	
	PAYLOAD_ID("payload_id", 1); 
	
	private String code = null;
	private int protocols = 0;
	
	private static final int HTTPS = 1;
	private static final int AS2 = 2;
	private static final int FTP = 4;
	private static final int FTPS = 8;
	private static final int SFTP = 16;
	private static final int GODRIVE = 32;
	private static final int GOFAST = 64;
	private static final int ADMIN = 128;
	/**
	 * 127 is the OR of the seven service flags (1 through 64), and 255 adds the ADMIN bit to that.
	 */
	private static final int ALL_SERVICES = 127;
	private static final int ALL = 255;
	
	private StructuredDataField(String code, int protocols) {
		this.code = code;	
		this.protocols = protocols;
	}
	
	private int getProtocols() {
		return this.protocols;
	}
	
	/**
	 * A field matches when any bit overlaps, so a mask with several bits returns the union of
	 * those protocols, and a mask of 0 returns an empty list. For example, SEVERITY (95) with FTP
	 * (4) gives 95 & 4 = 4, so it is included; with GODRIVE (32) it gives 95 & 32 = 0, so it is
	 * excluded. Each call builds a new list.
	 */
	private static List<String> getFieldsForProtocol(int protocolMask) {
		List<String> fieldList = new ArrayList<String>();
		for (StructuredDataField field : StructuredDataField.values()) {
			if ((field.getProtocols() & protocolMask) != 0) {
				fieldList.add(field.getCode());
			}
		}
		
		return fieldList;
	}
	
	public static List<String> getHttpsFieldList() {
		return getFieldsForProtocol(HTTPS);
	}
	
	/**
	 * The array has the same contents and order as the list. The array getters below follow the
	 * same pattern for their own protocols.
	 */
	public static String[] getHttpsFieldArray() {
		List<String> fieldList = getHttpsFieldList();
		return fieldList.toArray(new String[fieldList.size()]);
	}
	
	public static List<String> getAs2FieldList() {
		return getFieldsForProtocol(AS2);
	}
	
	public static String[] getAs2FieldArray() {
		List<String> fieldList = getAs2FieldList();
		return fieldList.toArray(new String[fieldList.size()]);
	}
	
	public static List<String> getFtpFieldList() {
		return getFieldsForProtocol(FTP);
	}
	
	public static String[] getFtpFieldArray() {
		List<String> fieldList = getFtpFieldList();
		return fieldList.toArray(new String[fieldList.size()]);
	}
	
	public static List<String> getFtpsFieldList() {
		return getFieldsForProtocol(FTPS);
	}
	
	public static String[] getFtpsFieldArray() {
		List<String> fieldList = getFtpsFieldList();
		return fieldList.toArray(new String[fieldList.size()]);
	}
	
	public static List<String> getSftpFieldList() {
		return getFieldsForProtocol(SFTP);
	}
	
	public static String[] getSftpFieldArray() {
		List<String> fieldList = getSftpFieldList();
		return fieldList.toArray(new String[fieldList.size()]);
	}
	
	public static List<String> getGoDriveFieldList() {
		return getFieldsForProtocol(GODRIVE);
	}
	
	public static String[] getGoDriveFieldArray() {
		List<String> fieldList = getGoDriveFieldList();
		return fieldList.toArray(new String[fieldList.size()]);
	}
	
	public static List<String> getGoFastFieldList() {
		return getFieldsForProtocol(GOFAST);
	}
	
	public static String[] getGoFastFieldArray() {
		List<String> fieldList = getGoFastFieldList();
		return fieldList.toArray(new String[fieldList.size()]);
	}
	
	public static List<String> getAdminFieldList() {
		return getFieldsForProtocol(ADMIN);
	}
	
	public static String[] getAdminFieldArray() {
		List<String> fieldList = getAdminFieldList();
		return fieldList.toArray(new String[fieldList.size()]);
	}

	public String getCode() {
		return this.code;
	} 
	
}

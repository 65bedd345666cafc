/*
 * Catalogues the events the services report, each with a numeric code and a lowercase name that
 * doubles as the resource bundle key for its display label. parse maps a stored code back to a
 * constant. getLabel looks the label up in the EventTypes bundle on every call, in English or in a
 * given locale. Nothing is loaded when the enum initializes, so a missing key only fails when that
 * label is requested.
 */
package com.evtenia.dpa.services;

import java.util.Locale;
import java.util.ResourceBundle;

public enum EventType
{
	/**
	 * Constants are grouped by feature, not by code, so values() order differs from code order;
	 * every code is unique, so parse finds at most one match.
	 */
	CONNECT(800, "connect"),
	CONNECTION_REJECTED(801, "connection_rejected"),

	DISCONNECT(810, "disconnect"),
	
	/**
	 * Many groups use a base code for the BEFORE event, base plus 1 for failure and base plus 2
	 * for success, e.g. 110, 111 and 112 for downloads.
	 */
	BEFORE_LOGIN(100, "before_login"),
	LOGIN_FAILED(101, "login_failed"),
	LOGIN_SUCCESSFUL(102, "login_successful"),
	/**
	 * getName returns login_successful_partial here, so the key cannot be derived from the
	 * constant's name() value.
	 */
	MFA_INITIATED(103, "login_successful_partial"),

	BEFORE_DOWNLOAD(110, "before_download"),
	DOWNLOAD_FAILED(111, "download_failed"),
	DOWNLOAD_SUCCESSFUL(112, "download_successful"),

	BEFORE_UPLOAD(120, "before_upload"),
	UPLOAD_FAILED(121, "upload_failed"),
	UPLOAD_SUCCESSFUL(122, "upload_successful"),
	
	BEFORE_GODRIVE_UPLOAD(123, "before_godrive_upload"),

	BEFORE_CREATE_FOLDER(130, "before_create_folder"),
	CREATE_FOLDER_FAILED(131, "create_folder_failed"),
	CREATE_FOLDER_SUCCESSFUL(132, "create_folder_successful"),
	
	BEFORE_DELETE_FILE(140, "before_delete_file"),
	DELETE_FILE_FAILED(141, "delete_file_failed"),
	DELETE_FILE_SUCCESSFUL(142, "delete_file_successful"),
	
	BEFORE_DELETE_FOLDER(145, "before_delete_folder"),
	DELETE_FOLDER_FAILED(146, "delete_folder_failed"),
	DELETE_FOLDER_SUCCESSFUL(147, "delete_folder_successful"),
	
	BEFORE_RENAME_FILE(150, "before_rename_file"),
	RENAME_FILE_FAILED(151, "rename_file_failed"),
	RENAME_FILE_SUCCESSFUL(152, "rename_file_successful"),
	
	BEFORE_RENAME_FOLDER(155, "before_rename_folder"),
	RENAME_FOLDER_FAILED(156, "rename_folder_failed"),
	RENAME_FOLDER_SUCCESSFUL(157, "rename_folder_successful"),
	
	CHMOD(160, "chmod"),
		
	/**
	 * The AS2 group puts success on 161 and failure on 162, and has no 165.
	 */
	AS2_MESSAGE_RECEIVED_SUCCESSFUL(161, "as2_message_receive_successful"),
	AS2_MESSAGE_RECEIVED_FAILED(162, "as2_message_receive_failed"),
	BEFORE_AS2_MESSAGE_RECEIVED(163, "before_as2_message_receive"),
	BEFORE_AS2_MDN_SEND(164, "before_as2_mdn_send"),
	AS2_MDN_RECEIVED_FAILED(166, "as2_mdn_receive_failed"),
	AS2_MDN_RECEIVED_SUCCESSFUL(167, "as2_mdn_receive_successful"),

	BEFORE_CHECKSUM(170, "before_checksum"),
	CHECKSUM_FAILED(171, "checksum_failed"),
	CHECKSUM_SUCCESSFUL(172, "checksum_successful"),
	
	SHARE_FAILED(180, "share_failed"),
	SHARE_SUCCESSFUL(181, "share_successful"),
	
	/**
	 * Package codes step by tens, with failure on the x1 code and success on the x2 code, e.g. 301
	 * and 302 for creation.
	 */
	PACKAGE_CREATE_FAILED(301, "pkg_create_failed"),
	PACKAGE_CREATE_SUCCESSFUL(302, "pkg_create_successful"),
	
	PACKAGE_ATTACHMENT_ADD_FAILED(311, "pkg_attachment_add_failed"),
	PACKAGE_ATTACHMENT_ADD_SUCCESSFUL(312, "pkg_attachment_add_successful"),

	PACKAGE_READ_FAILED(321, "pkg_read_failed"),
	PACKAGE_READ_SUCCESSFUL(322, "pkg_read_successful"),

	PACKAGE_ATTACHMENT_DOWNLOAD_FAILED(331, "pkg_attachment_download_failed"),
	PACKAGE_ATTACHMENT_DOWNLOAD_SUCCESSFUL(332, "pkg_attachment_downlaod_successful"),

	PACKAGE_RECIPIENT_EMAIL_FAILED(341, "pkg_recipient_email_failed"),
	PACKAGE_RECIPIENT_EMAIL_SUCCESSFUL(342, "pkg_recipient_email_successful"),

	PACKAGE_REVOKE_FAILED(351, "pkg_revoke_failed"),
	PACKAGE_REVOKE_SUCCESSFUL(352, "pkg_revoke_successful"),

	PACKAGE_DELETE_FAILED(361, "pkg_delete_failed"),
	PACKAGE_DELETE_SUCCESSFUL(362, "pkg_delete_successful"),

	PACKAGE_ATTACHMENT_DELETE_FAILED(371, "pkg_attachment_delete_failed"),
	PACKAGE_ATTACHMENT_DELETE_SUCCESSFUL(372, "pkg_attachment_delete_successful"),

	PACKAGE_SUBMIT_FAILED(381, "pkg_submit_failed"),
	PACKAGE_SUBMIT_SUCCESSFUL(382, "pkg_submit_successful"),

	PACKAGE_INBOX_REMOVAL_FAILED(391, "pkg_inbox_removal_failed"),
	PACKAGE_INBOX_REMOVAL_SUCCESSFUL(392, "pkg_inbox_removal_successful"),

	BEFORE_SECURE_MAIL_SEND(393, "before_secure_mail_send"),
	
	BEFORE_SERVICE_STARTED(700, "before_service_started"),
	SERVICE_STARTED_FAILED(701, "service_started_failed"),
	SERVICE_STARTED_SUCCESSFUL(702, "service_started_successful"),
	
	BEFORE_SERVICE_STOPPED(705, "before_service_stopped"),
	SERVICE_STOPPED_FAILED(706, "service_stopped_failed"),
	SERVICE_STOPPED_SUCCESSFUL(707, "service_stopped_successful"),

	BEFORE_INVITATION(940, "before_invitation"),
	INVITATION_FAILED(941, "invitation_failed"),
	INVITATION_SUCCESSFUL(942, "invitation_successful"),

	BEFORE_REGISTRATION(950, "before_registration"),
	REGISTRATION_FAILED(951, "registration_failed"),
	REGISTRATION_SUCCESSFUL(952, "registration_successful"),
	
	BEFORE_FORGOT_PASSWORD(960, "before_forgot_password"),
	FORGOT_PASSWORD_FAILED(961, "forgot_password_request_failed"),
	FORGOT_PASSWORD_SUCCESSFUL(962, "forgot_password_request_successful"),
	
	ACCOUNT_DISABLED(970, "account_disabled"),
	IP_ADDRESS_BLOCKED(975, "ip_address_blocked"),
	
	BEFORE_CHANGE_PASSWORD(980, "before_change_password"),
	CHANGE_PASSWORD_FAILED(981, "change_password_failed"),
	CHANGE_PASSWORD_SUCCESSFUL(982, "change_password_successful"),
	
	LOGOUT(990, "logout"),
	/**
	 * Code 0 means parse(0) returns this constant rather than throwing.
	 */
	NOT_LOGGED_IN(0, "not_logged_in"),
	
    /**
     * Form events put success on the even code and failure on the odd one, e.g. 1000 and 1001; the
     * AS4 pairs up to 1017 and the PESIT pairs up to 1103 follow the same pattern.
     */
    UPLOAD_FORM_FILE_SUCCESSFUL(1000, "upload_form_file_successful"),
    UPLOAD_FORM_FILE_FAILED(1001, "upload_form_file_failed"),

    DELETE_FORM_FILE_SUCCESSFUL(1002, "delete_form_file_successful"),
	DELETE_FORM_FILE_FAILED(1003, "delete_form_file_failed"),
	
	SUBMIT_FORM_SUCCESSFUL(1004,"submit_form_successful"),
	SUBMIT_FORM_FAILED(1005,"submit_form_failed"),

	CREATE_FORM_SUCCESSFUL(1006,"create_form_successful"),
	CREATE_FORM_FAILED(1007,"create_form_failed"),
	
	DOWNLOAD_FORM_FILE_SUCCESSFUL(1008,"download_form_file_successful"),
	DOWNLOAD_FORM_FILE_FAILED(1009,"download_form_file_failed"),

	DELETE_FORM_SUCCESSFUL(1010,"delete_form_successful"),
	DELETE_FORM_FAILED(1011,"delete_form_failed"),

    AS4_PUSH_SUCCESSFUL(1012, "as4_push_successful"),
    AS4_PUSH_FAILED(1013, "as4_push_failed"),
    
    AS4_PULL_SUCCESSFUL(1014, "as4_pull_successful"),
    AS4_PULL_FAILED(1015, "as4_pull_failed"),
    
    AS4_RECEIPT_RECEIVED_SUCCESSFUL(1016, "as4_receipt_receive_successful"),
    AS4_RECEIPT_RECEIVED_FAILED(1017, "as4_receipt_receive_failed"),
    
    /**
     * Codes 1018 to 1021 are single events, not success and failure pairs.
     */
    AS4_ERROR(1018, "as4_error_receive"),
    
    BEFORE_AS4_PULL_RECEIVE(1019, "before_as4_pull_receive"),
    BEFORE_AS4_RECEIPT_SEND(1020, "before_as4_receipt_send"),
    
    AS4_RECEIPT_RECEIVED_WARNING(1021, "as4_receipt_received_warning"),

	PESIT_SEND_SUCCESSFUL(1100, "pesit_send_successful"),
    PESIT_SEND_FAILED(1101, "pesit_send_failed"),

    PESIT_RECEIVE_SUCCESSFUL(1102, "pesit_receive_successful"),
    PESIT_RECEIVE_FAILED(1103, "pesit_receive_failed"),
    
    ANTIVIRUS_SCAN_SKIPPED(1200, "antivirus_scan_skipped"),
    ANTIVIRUS_SCAN_SUCCESSFUL(1201, "antivirus_scan_successful"),
    ANTIVIRUS_SCAN_FAILED(1202, "antivirus_scan_failed"),
    ANTIVIRUS_SCAN_UNREACHABLE(1203, "antivirus_scan_unreachable");
    
	private int code = -1;
	/**
	 * Holds the lowercase bundle key; getName returns it, while the inherited name() still returns
	 * the constant name, e.g. connect versus CONNECT.
	 */
	private String name = null;

	private EventType(int code, String name)
	{
		this.code=code;
		this.name=name;
	}

	public int getCode()
	{
		return(code);
	}
	
	/**
	 * Looks the bundle up on each call, requesting the English locale whatever the default locale
	 * is.
	 */
	public String getLabel()
	{
		return(getBundleString(name, Locale.ENGLISH));
	}
	
	/**
	 * A locale with no bundle of its own falls back by ResourceBundle's normal rules; a null
	 * locale makes getBundle throw NullPointerException.
	 */
	public String getLabel(Locale locale)
	{
		return(getBundleString(name, locale));
	}
	
	public String getName()
	{
		return(name);
	}
	
	/**
	 * Linear scan; codes with no constant, such as 165 or 1022, throw IllegalArgumentException.
	 */
	public static EventType parse(int code)
	{
		for(EventType a:values())
		{
			if(a.code==code)
				return(a);
		}
		
		throw new IllegalArgumentException("Invalid EventType code: " + code);
	}

	/**
	 * getString throws MissingResourceException when the key is absent, so every name needs an
	 * entry in the bundle for its label lookup to succeed.
	 */
	public static String getBundleString(String key, Locale locale)
	{
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.security.EventTypes", locale);
		
		return(rb.getString(key));
	}	
}

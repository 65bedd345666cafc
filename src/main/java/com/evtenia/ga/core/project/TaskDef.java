/*
 * Catalogues every workflow task kind as an enum constant carrying a numeric id, an MFT flag, an
 * agent tier byte and an add-on bitmask. Callers turn a stored id back into a constant with
 * parseById, then query the constant's capabilities through the boolean accessors. The agent
 * checks compare the tier byte against rising thresholds, and the component checks test single
 * bits of the add-on mask. Each constant shown sets mftTask to true and the agent tier to 0, so
 * every agent check returns false for them; the add-on mask is either 0 or 3.
 */
package com.evtenia.ga.core.project;

public enum TaskDef {
	/**
	 * Constructor arguments are, in order, the id, the MFT flag, the agent tier and the add-on
	 * bitmask. An add-on value of 3 sets both the cloud-connector bit and the SMS bit, so both
	 * isCloudComponent and isSMSComponent return true for that constant, while 0 makes both return
	 * false.
	 */
	SQL(101,true,(byte)0,(short)0),
	COPY(102,true,(byte)0,(short)3),
	MOVE(103,true,(byte)0,(short)3),
	DELETE(104,true,(byte)0,(short)3),
	MKDIR(105,true,(byte)0,(short)3),
	CREATE_WORKSPACE(106,true,(byte)0,(short)0),
	DELETE_WORKSPACE(107,true,(byte)0,(short)0),
	PRINT(108,true,(byte)0,(short)3),
	WRITE_CSV(109,true,(byte)0,(short)0),
	ZIP(110,true,(byte)0,(short)0),
	WRITE_EXCEL_V1(111,true,(byte)0,(short)0),
	CREATE_FILE_LIST(112,true,(byte)0,(short)3),
	UNZIP(113,true,(byte)0,(short)0),
	READ_CSV(114,true,(byte)0,(short)0),
	READ_FIXED_WIDTH(115,true,(byte)0,(short)0),
	WRITE_FIXED_WIDTH(116,true,(byte)0,(short)0),
	SEND_EMAIL_V1(117,true,(byte)0,(short)0),
	RETRIEVE_EMAIL_V1(118,true,(byte)0,(short)0),
	READ_EXCEL_V1(119,true,(byte)0,(short)0),
	XML_READ(120,true,(byte)0,(short)3),
	TIMESTAMP(121,true,(byte)0,(short)3),
	PGP_ENCRYPT(122,true,(byte)0,(short)0),
	PGP_SIGN(123,true,(byte)0,(short)0),
	PGP_DECRYPT(124,true,(byte)0,(short)0),
	PGP_VERIFY(125,true,(byte)0,(short)0),
	FTP(126,true,(byte)0,(short)0),
	FTPS(127,true,(byte)0,(short)0),
	SFTP(128,true,(byte)0,(short)0),
	XML_WRITE(129,true,(byte)0,(short)3),
	EXECUTE_IBMI_COMMAND(130,true,(byte)0,(short)0),
	EXECUTE_IBMI_PROGRAM(131,true,(byte)0,(short)0),
	HTTP(132,true,(byte)0,(short)0),
	HTTPS(133,true,(byte)0,(short)0),
	EXECUTE_NATIVE_COMMAND(134,true,(byte)0,(short)0),
	MERGE_FILES(135,true,(byte)0,(short)3),
	SECURE_SEND_MAIL(136,true,(byte)0,(short)0),
	SECURE_RETRIEVE_MAIL(137,true,(byte)0,(short)0),
	GUNZIP(138,true,(byte)0,(short)0),
	GZIP(139,true,(byte)0,(short)0),
	EXEC_400(140,true,(byte)0,(short)0),
	RAISE_ERROR(141,true,(byte)0,(short)3),
	RENAME(142,true,(byte)0,(short)3),
	TAR(143,true,(byte)0,(short)0),
	UNTAR(144,true,(byte)0,(short)0),
	SEARCH_AND_REPLACE(145,true,(byte)0,(short)3),
	GHTTPS(146,true,(byte)0,(short)0),
	SET_VARIABLE_V1(147,true,(byte)0,(short)0),
	CALL_PROJECT(148,true,(byte)0,(short)0),
	CALL_REMOTE_PROJECT(149,true,(byte)0,(short)0),
	READ_FLAT_FILE(150,true,(byte)0,(short)0),
	SET_VARIABLE_V2(151,true,(byte)0,(short)3),
	DELAY(152,true,(byte)0,(short)3),
	READ_EXCEL_V2(153,true,(byte)0,(short)0),
	WRITE_EXCEL_V2(154,true,(byte)0,(short)0),
	RETRIEVE_EMAIL_V2(155,true,(byte)0,(short)0),
	SEND_EMAIL_V2(156,true,(byte)0,(short)0),
	SCP(157,true,(byte)0,(short)0),
	AS2(158,true,(byte)0,(short)0),
	CLOSE_ROWSET(159,true,(byte)0,(short)3),
	MQ_OPEN_SESSION(160,true,(byte)0,(short)0),
	MQ_CLOSE_SESSION(161,true,(byte)0,(short)0),
	MQ_SEND(162,true,(byte)0,(short)0),
	MQ_RETRIEVE(163,true,(byte)0,(short)0),
	MQ_COMMIT(164,true,(byte)0,(short)0),
	CALL_MODULE(165,true,(byte)0,(short)3),
	EXIT_PROJECT(166,true,(byte)0,(short)0),
	EXIT_MODULE(167,true,(byte)0,(short)3),
	FTP_CLOSE_SESSION(168,true,(byte)0,(short)0),
	EXEC_SSH(169,true,(byte)0,(short)0),
	MODIFY_ROWSET(170,true,(byte)0,(short)3),
	PASSWORD_PROTECT_EXCEL(171,true,(byte)0,(short)0),
	ICAP(172,true,(byte)0,(short)0),
	DENY_TRIGGER(173,true,(byte)0,(short)0),
	DB_STATS_REPORT(174,true,(byte)0,(short)0),
	BLACKLISTED_IP_REPORT(175,true,(byte)0,(short)0),
	PACKAGE_SIZE_REPORT(176,true,(byte)0,(short)0),
	GODRIVE_DISK_USAGE_REPORT(177,true,(byte)0,(short)0),
	WEB_USER_LOGIN_REPORT(178,true,(byte)0,(short)0),
	JOB_COUNT_SUMMARY_REPORT(179,true,(byte)0,(short)0),
	SERVICE_ACTIVITY_SUMMARY_REPORT(180,true,(byte)0,(short)0),
	JOB_DETAIL_REPORT(181,true,(byte)0,(short)0),
	MERGE_REPORTS(182,true,(byte)0,(short)0),
	WEB_USER_TRANSFER_COUNT_ACTIVITY_REPORT(183,true,(byte)0,(short)0),
	SECURE_MAIL_ACTIVITY_REPORT(184,true,(byte)0,(short)0),
	COMPLETED_JOB_STATS_REPORT(185,true,(byte)0,(short)0),
	SECURITY_AUDIT_REPORT(186,true,(byte)0,(short)0),
	EXPIRING_OPENPGP_KEYS_REPORT(187,true,(byte)0,(short)0),
	EXPIRING_SSL_CERTS_REPORT(188,true,(byte)0,(short)0),
	TRIGGER_ACTIVITY_REPORT(189,true,(byte)0,(short)0),
	WEB_USER_TRANSFER_SIZE_ACTIVITY_REPORT(190,true,(byte)0,(short)0),
	SECURE_MAIL_DISK_USAGE_REPORT(191,true,(byte)0,(short)0),
	GLOBAL_ACTIVITY_DETAILS_REPORT(192,true,(byte)0,(short)0),
	SERVICE_ERROR_REPORT(193,true,(byte)0,(short)0),
	SERVICE_ACTIVITY_BY_MODULE_REPORT(194,true,(byte)0,(short)0),
	SNMP_TRAP(195,true,(byte)0,(short)0),
	SMS_SEND_MESSAGE(196,true,(byte)0,(short)0),
	GOFAST(197,true,(byte)0,(short)0),
	GODRIVE_UPLOAD(198,true,(byte)0,(short)0),
	CHECKSUM(199,true,(byte)0,(short)3),
	SECURE_FORM_RESPONSE(200,true,(byte)0,(short)0),
	COUNT_ROWSET(201,true,(byte)0,(short)0),
	JSON_READ(202,true,(byte)0,(short)3),
	VALIDATE_ROWSET(203,true,(byte)0,(short)0),
	JOB_UNRESOLVED_REPORT(204,true,(byte)0,(short)0),
	FILE_TRANSFER_SUM_REPORT(205,true,(byte)0,(short)0),
	CUSTOM_REPORT(206,true,(byte)0,(short)0),
	REST_POST(207,true,(byte)0,(short)3),
	REST_GET(208,true,(byte)0,(short)3),
	REST_PUT(209,true,(byte)0,(short)3),
	REST_DELETE(210,true,(byte)0,(short)3),
	JSON_WRITE(211,true,(byte)0,(short)3),
	SOAP(212,true,(byte)0,(short)3),
	ADMIN_USER_ACTIVITY_DETAILS_REPORT(213,true,(byte)0,(short)0),
	COMPLETED_JOBS_BY_PROJECT_REPORT(214,true,(byte)0,(short)0),
	CALL_AGENT_PROJECT(215,true,(byte)0,(short)0),
	CALL_AGENT_GROUP_PROJECT(216,true,(byte)0,(short)0),
	S3(217,true,(byte)0,(short)0),
	REST_MULTIPART_POST(218,true,(byte)0,(short)3),
	REST_PATCH(219,true,(byte)0,(short)3),
	REST_OPTIONS(220,true,(byte)0,(short)3),
	CREATE_JWT(221,true,(byte)0,(short)3),
	BASE64_ENCODE(222,true,(byte)0,(short)3),
	BASE64_DECODE(223,true,(byte)0,(short)3),
	PRODUCT_USAGE_REPORT(224,true,(byte)0,(short)0),
	READ_X12(225,true,(byte)0,(short)0),
	WRITE_X12(226,true,(byte)0,(short)0),
	SERVICE_LEVEL_AGREEMENT_REPORT(227,true,(byte)0,(short)0),
	PESIT_TASK(228,true,(byte)0,(short)0),
	READ_EDIFACT(229,true,(byte)0,(short)0),
	WRITE_EDIFACT(230,true,(byte)0,(short)0),
	AS3_CREATE_MDN(231,true,(byte)0,(short)0),
	AS3_CREATE_MESSAGE(232,true,(byte)0,(short)0),
	AS3_PROCESS_MDN(233,true,(byte)0,(short)0),
	AS3_PROCESS_MESSAGE(234,true,(byte)0,(short)0),
	AS4_PULL(235,true,(byte)0,(short)0),
	AS4_PUSH(236,true,(byte)0,(short)0),
	AS4_SEND_RECEIPT(237,true,(byte)0,(short)0),
	AS4_ENQUEUE_MESSAGE(238,true,(byte)0,(short)0),
	AS4_SEND_ERROR(239,true,(byte)0,(short)0),
	READ_X12_ENVELOPE(240,true,(byte)0,(short)0),
	
	
	
	/**
	 * These two ids jump to 300 and 301 and are declared before id 241, so ordinal() and the order
	 * of values() do not follow id order. Code that maps stored ids must go through parseById
	 * rather than position.
	 */
	AGENT_INFORMATION(300,true,(byte)0,(short)0),
	AGENT_GROUP_INFORMATION(301,true,(byte)0,(short)0),
	
	/**
	 * Id 241 is declared last even though it falls between 240 and 300; ids must stay unique
	 * because parseById returns the first match in declaration order.
	 */
	FILECATALYST_TRANSFER(241,true,(byte)0,(short)0);

	/**
	 * Bit masks tested against addonType; each add-on occupies its own bit so one constant can
	 * combine several.
	 */
	private static final short CLOUD_CONNECTOR = 1;
	private static final short SMS = 2;
	
	/**
	 * The initial values on these fields are always overwritten by the constructor and only
	 * document the neutral defaults.
	 */
	private int id=0;
	private boolean mftTask = false;
	private byte agentFlag = 0;
	private short addonType = 0;
	
	TaskDef(int id,boolean mftTask,byte agentFlag,short addonType) {
		this.id = id;
		this.mftTask = mftTask;
		this.agentFlag = agentFlag;
		this.addonType = addonType;
	}
	
	public int getId() {
		return id;
	}
	
	public boolean isMftTask() {
		return mftTask;
	}
	
	/**
	 * Agent tiers are cumulative thresholds: a tier of 2 makes isBasicAgent and isStandardAgent
	 * true but isAdvancedAgent false, and a tier of 0 makes all three false.
	 */
	public boolean isBasicAgent() {
		return agentFlag >= 1;
	}

	public boolean isStandardAgent() {
		return agentFlag >= 2;
	}
	
	public boolean isAdvancedAgent() {
		return agentFlag >= 3;
	}
	
	/**
	 * Masks addonType with the cloud-connector bit: for 3, 3 & 1 is 1, so the result is true; for
	 * 0 or 2 the result is false.
	 */
	public boolean isCloudComponent() {
		return (addonType & CLOUD_CONNECTOR) >= 1;
	}

	/**
	 * Same test on the SMS bit: 3 & 2 is 2, which is at least 1, so a mask of 3 yields true.
	 */
	public boolean isSMSComponent() {
		return (addonType & SMS) >= 1;
	}
	
	/**
	 * Scans every constant in declaration order and compares ids, so the cost grows with the
	 * number of tasks. An unknown id returns null, so callers must check the result before use.
	 */
	public static TaskDef parseById(int id) {
		for(TaskDef def:TaskDef.values()) {
			if(def.getId() == id)
				return def;
		}
		
		return null;
	}
}

package com.evtenia.license.gen2;

/**
 * The features a license can grant.
 */
public enum FeatureType {
	/**
	 * values() and ordinal() follow this order, so inserting a constant shifts the ordinal of
	 * every constant after it.
	 */
	ADVANCED_WORKFLOWS("Advanced Workflows"),
	BASE_TASKS("Base Tasks"),
	DATABASE_TASKS("Database Tasks"),
	DATA_TRANSLATION_TASKS("Data Translation Tasks"),
	COMPRESSION_TASKS("Compression Tasks"),
	OPEN_PGP_TASKS("Open PGP Tasks"),
	FTP_TASK("FTP Task"),
	SECURE_FTP_TASKS("Secure FTP Tasks"),
	HTTP_TASKS("HTTP Tasks"),
	MQ_TASKS("MQ Tasks"),
	ICAP_TASK("ICAP Task"),
	GOFAST_TASKS("GoFast Tasks"),
	FILECATALYST_TASK("FileCatalyst Task"),
	SNMP_TASKS("SNMP Tasks"),
	SMS_TASKS("SMS Tasks"),
	ADVANCED_REPORTING("Advanced Reporting"),
	AS2_SEND("AS2 Send"),
	AS2_RECEIVE("AS2 Receive"),
	AS3_PARTNER("AS3 Partner"),
	AS4_PARTNER("AS4 Partner"),
	EDI_X12("EDI X12"),
	EDIFACT("EDIFACT"),
	PESIT_CLIENT("PeSIT Client"),
	PESIT_SERVICE("PeSIT Service"),
	FTP_SERVICE("FTP Service"),
	FTPS_SERVICE("FTPS Service"),
	SFTP_SERVICE("SFTP Service"),
	GOFAST_SERVICE("GoFast Service"),
	AGENTS_SERVICE("Agents Service"),
	BASIC_AGENTS("Basic Agents"),
	STANDARD_AGENTS("Standard Agents"),
	ADVANCED_AGENTS("Advanced Agents"),
	SECURE_MAIL("Secure Mail"),
	SECURE_FORMS("Secure Forms"),
	SECURE_FOLDERS("Secure Folders"),
	GODRIVE("GoDrive"),
	DOMAINS("Domains"),
	CLUSTERING("Clustering"),
	LIMITED_DR("Limited Disaster Recovery"),
	UNKNOWN("Unknown");

	/**
	 * Kept apart from Enum.name(): LIMITED_DR.name() gives "LIMITED_DR", while getName() gives
	 * "Limited Disaster Recovery".
	 */
	private final String name;

	private FeatureType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

package com.evtenia.commons.license;

/**
 * The features that a product license grants: the server services, the project task groups and
 * the optional modules.
 */
public enum ProductFeature {

	AGENT_SERVER,
	AS2_SERVER,
	AS3_TASK,
	AS4,
	AS2_TASK,
	PESIT_TASK,
	X12_TASK,
	EDIFACT_TASK,
	AGENT_TASK,
	BASE_TASK,
	CLUSTERING,
	REPORTING,
	COMPRESSION_TASK,
	DATABASE_TASK,
	MODIFY_ROWSET_TASK,
	DATA_TRANSLATION_TASK,
	DOMAINS,
	EMAIL_TASK,
	FILECATALYST_TASK,
	FTP_TASK,
	FTP_CLOSE_SESSION_TASK,
	FTPS_SERVER,
	FTP_SERVER,
	GOFAST_SERVER,
	GODRIVE,
	HTTP_TASK,
	ICAP_TASK,
	GOFAST_TASK,
	HTTPS_SERVER,
	PESIT_SERVER,
	SECURE_FTP_TASK,
	SFTP_SERVER,
	OPEN_PGP_TASK,
	WEB_CLIENT,
	WORKFLOWS,
	SNMP_TASK,
	SMS_TASK,
	BASIC_AGENTS,
	STANDARD_AGENTS,
	ADVANCED_AGENTS,
	MQ_TASK,
	SECURE_FOLDERS,
	SECURE_MAIL,
	SECURE_FORMS,
	SERVICES_MODULE;

	/**
	 * Returns the feature of a server service, by the service's code.
	 *
	 * @throws IllegalArgumentException
	 *             for a code that is not a licensed service
	 */
	public static ProductFeature parseServiceCode(int serviceCode) {
		// Service codes are single bits, so several services fit in one mask. The value 128, any
		// combination of bits and any other value throw.
		switch (serviceCode) {
		case 1:
			return HTTPS_SERVER;
		case 2:
			return FTP_SERVER;
		case 4:
			return FTPS_SERVER;
		case 8:
			return SFTP_SERVER;
		case 16:
			return AS2_SERVER;
		case 32:
			return GOFAST_SERVER;
		case 64:
			return AGENT_SERVER;
		case 256:
			return AS4;
		case 512:
			return PESIT_SERVER;
		default:
			throw new IllegalArgumentException("No licensed feature for service code " + serviceCode);
		}
	}
}

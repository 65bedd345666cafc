package com.evtenia.ga.report.securityaudit;

/**
 * A server or service that security audit checks look at, with the name the check text uses for
 * it and the short name used for its listeners.
 */
public enum AuditService {
	/**
	 * Admin Server keeps its full name as its short name, while the services drop the word
	 * "Service".
	 */
	ADMIN_SERVER("Admin Server", "Admin Server"),
	HTTPS_SERVICE("HTTPS Service", "HTTPS"),
	FTP_SERVICE("FTP Service", "FTP"),
	FTPS_SERVICE("FTPS Service", "FTPS"),
	SFTP_SERVICE("SFTP Service", "SFTP");

	private String name = null;
	private String shortName = null;

	private AuditService(String name, String shortName) {
		this.name = name;
		this.shortName = shortName;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}
}

/*
 * Lists the kinds of indexed log, each with a fixed integer code and a short name; parse maps a
 * stored code back to its constant.
 */
package com.evtenia.ga.data.db.auditlog;

public enum IndexLogType 
{
	HTTPS(1, "https"),
	FTP(2, "ftp"), 
	FTPS(3, "ftps"),
	SFTP(4, "sftp"), 
	AS2(5, "as2"), 
	GOFAST(6, "gofast"), 
	GODRIVE(7, "godrive"),
	SLA(8, "sla"),
	TRIGGER(9, "trigger"),
	JOB(10, "job"),
	JOBFILE(11, "jobFile"),
	AS4(12, "as4"), 
	PESIT(13, "pesit"),
	CONTENT_SCANNER(14, "contentScanner");
	
	
	private int code = 0;
	private String name = null;
	
	IndexLogType(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Scans values() in order. An unknown code such as 0 throws IllegalArgumentException rather
	 * than returning null.
	 */
	public static IndexLogType parse(int code) {
		for(IndexLogType type: values()) {
			if (type.getCode() == code) return type;
		}
		throw new IllegalArgumentException("Invalid Indes Log Type Enum: " + code);
	}
}

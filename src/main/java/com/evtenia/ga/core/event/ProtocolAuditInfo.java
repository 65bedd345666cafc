package com.evtenia.ga.core.event;

import java.util.ArrayList;
import java.util.List;

/**
 * The protocol over which a job reached a file; the code is stored in the job file audit log and
 * sent by agents.
 */
public enum ProtocolAuditInfo {
	/**
	 * Codes are persisted and sent by agents, so they must never be renumbered. OTHER is 99, apart
	 * from the run 0 to 24.
	 */
	NO_PROTOCOL((short) 0, "None"),
	FTP((short) 1, "FTP"),
	FTPS((short) 2, "FTPS"),
	SFTP((short) 3, "SFTP"),
	SCP((short) 4, "SCP"),
	HTTP((short) 5, "HTTP"),
	HTTPS((short) 6, "HTTPS"),
	GHTTPS((short) 7, "GHTTPS"),
	AS2((short) 8, "AS2"),
	AS4((short) 9, "AS4"),
	SMTP((short) 10, "SMTP"),
	POP3((short) 11, "POP3"),
	IMAP((short) 12, "IMAP"),
	NS((short) 13, "Network Share"),
	SMB((short) 14, "SMB"),
	S3((short) 15, "Amazon S3"),
	WEBDAV((short) 16, "WebDAV"),
	AZURE((short) 17, "Azure"),
	GOFAST((short) 18, "GoFast"),
	MQ((short) 19, "MQ"),
	PGP((short) 20, "PGP"),
	ICAP((short) 21, "ICAP"),
	REST((short) 22, "REST"),
	SOAP((short) 23, "SOAP"),
	AGENT((short) 24, "Agent"),
	OTHER((short) 99, "Other");

	private short code = 0;
	private String label = null;

	private ProtocolAuditInfo(short code, String label) {
		this.code = code;
		this.label = label;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @throws IllegalArgumentException if no protocol has the code
	 */
	public static ProtocolAuditInfo parse(short code) {
		for (ProtocolAuditInfo protocol : values()) {
			if (protocol.code == code) {
				return protocol;
			}
		}
		throw new IllegalArgumentException("Unknown protocol: " + code);
	}

	/**
	 * Parses a resource type such as "ftp" or "ftps" by the constant's name, ignoring case;
	 * anything else is OTHER.
	 */
	public static ProtocolAuditInfo parse(String resourceType) {
		// Matches the constant name, not the label: "s3" gives S3 but "Amazon S3" gives OTHER. A
		// null type matches nothing and also gives OTHER.
		for (ProtocolAuditInfo protocol : values()) {
			if (protocol.name().equalsIgnoreCase(resourceType)) {
				return protocol;
			}
		}
		return OTHER;
	}

	/**
	 * @return the protocols offered as search filters: all but NO_PROTOCOL
	 */
	public static List<ProtocolAuditInfo> getFilteredValues() {
		// A new list on every call, in declaration order, so callers may change it.
		List<ProtocolAuditInfo> list = new ArrayList<ProtocolAuditInfo>();
		for (ProtocolAuditInfo protocol : values()) {
			if (protocol != NO_PROTOCOL) {
				list.add(protocol);
			}
		}
		return list;
	}
}

/*
 * Audit log address filter modes, each with a one-letter code.
 */
package com.evtenia.dpa.services.listeners;

public enum AuditLogFilterType {
	ALL_IP_ADDRESSES('A'), SPECIFY_IP_ADDRESSES('S');

	private char code = 0;

	private AuditLogFilterType(char code) {
		this.code = code;
	}

	public char getCode() {
		return code;
	}

	public static AuditLogFilterType parse(String value) {
		AuditLogFilterType[] values = AuditLogFilterType.values();

		for (AuditLogFilterType type : values) {
			// Names match case-insensitively, codes only as one exact character: "a" fails while
			// "A" and "all_ip_addresses" pass.
			if (type.name().equalsIgnoreCase(value)) {
				return type;
			} else if (value.length() == 1 && type.code == value.charAt(0)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid type: " + value);
	}
}

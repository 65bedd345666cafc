/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * The diagnostic of a failure; the audit log stores its code. The numbers are this stand-in's own,
 * grouped by hundreds (2xx file, 3xx connection, 5xx message, 9xx other).
 */
package com.otonet_lab.interfaces.errors;

public enum PeSITErrorCode {
	FILE_DOES_NOT_EXISTS(205),
	UNAUTHORIZED_CALLER(301),
	UNKNOWN_PARTY(302),
	LOCAL_SATURATION(303),
	REMOTE_SATURATION(304),
	MESSAGE_NOT_ACCEPTED(501),
	OTHER(999);

	private final int code;

	PeSITErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * @return the diagnostic with this code, null for any other (0 included)
	 */
	public static PeSITErrorCode parse(int code) {
		for (PeSITErrorCode c : values()) {
			if (c.code == code)
				return c;
		}
		return null;
	}
}

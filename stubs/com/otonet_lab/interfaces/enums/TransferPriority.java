/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * The priority of a transfer; the audit log stores its letter code.
 */
package com.otonet_lab.interfaces.enums;

public enum TransferPriority {
	HIGH("H"),
	MEDIUM("M"),
	LOW("L");

	private final String letterCode;

	TransferPriority(String letterCode) {
		this.letterCode = letterCode;
	}

	public String getLetterCode() {
		return letterCode;
	}

	/**
	 * @return the priority with this letter code (case ignored), null for any other
	 */
	public static TransferPriority parseByLetterCode(String letterCode) {
		for (TransferPriority p : values()) {
			if (p.letterCode.equalsIgnoreCase(letterCode))
				return p;
		}
		return null;
	}
}

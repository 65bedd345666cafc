/*
 * Maps each PIN email state to a one-letter code and back. parse matches codes exactly and with
 * case sensitivity, returning null for a null code or any unknown code such as "s".
 */
package com.evtenia.ga.core.godrive.device;

public enum DevicePinEmailStatus {
	NOTAPPLICABLE("X"), SENT("S"), MISSING("M");

	private String code = null;

	private DevicePinEmailStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}

	public static DevicePinEmailStatus parse(String code) {
		if (code != null) {
			for (DevicePinEmailStatus status : values()) {
				if (code.equals(status.getCode())) {
					return status;
				}
			}
		}
		return null;
	}
}

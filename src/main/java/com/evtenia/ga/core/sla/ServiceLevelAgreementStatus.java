/*
 * Two outcomes of a service level agreement check. Each carries a one-letter code, an English
 * label and a resource property key, and `parse` maps a code back to its constant.
 */
package com.evtenia.ga.core.sla;

public enum ServiceLevelAgreementStatus {

	MET("M", "Met", "label.met"), NOTMET("N", "Not Met", "label.notMet");

	private String code = null;
	private String label = null;
	private String property = null;

	private ServiceLevelAgreementStatus(String code, String label, String property) {
		this.code = code;
		this.label = label;
		this.property = property;
	}

	public String getCode() {
		return this.code;
	}

	public String getLabel() {
		return this.label;
	}

	public String getProperty() {
		return this.property;
	}

	/**
	 * Linear, case-insensitive scan, so "m" and "M" both give `MET`. An unknown code, and also
	 * null (since `equalsIgnoreCase(null)` is false), ends in `IllegalArgumentException`.
	 */
	public static ServiceLevelAgreementStatus parse(String code) {
		ServiceLevelAgreementStatus[] values = ServiceLevelAgreementStatus.values();
		for (ServiceLevelAgreementStatus status : values) {
			if (status.getCode().equalsIgnoreCase(code)) {
				return status;
			} // end if
		} // end foreach
		throw new IllegalArgumentException("Invalid ServiceLevelAgreementStatus code: " + code); //$NON-NLS-1$
	}
}
// end enum ServiceLevelAgreementStatus

package com.evtenia.ga.core.license;

import com.evtenia.license.gen2.License;

/**
 * The outcome of applying a license: the license in force afterwards, and the error if one
 * occurred.
 */
public class LicenseResult {

	/**
	 * The three fields are set independently: setting errorMessage does not set errorOccurred, so
	 * callers read the flag, not the message, to see whether the license was applied.
	 */
	private License license = null;
	private boolean errorOccurred = false;
	private String errorMessage = null;

	public License getLicense() {
		return license;
	}

	public void setLicense(License license) {
		this.license = license;
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}

	public void setErrorOccurred(boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}

/*
 * Carries the outcome of a license refresh back to the caller. It holds flags for whether the
 * license was updated or removed, a validation-failure flag with its message, and the license
 * involved. Every flag starts false and every reference starts null until the refresh code sets
 * it.
 */
package com.evtenia.ga.core.license;

import com.evtenia.license.gen2.License;

public class LicenseRefreshResult {
	private boolean updated = false;
	private boolean removed = false;
	private boolean validationError = false;
	private String validationMessage = null;
	private License license = null;

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public boolean isValidationError() {
		return validationError;
	}

	public void setValidationError(boolean validationError) {
		this.validationError = validationError;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	public void setValidationMessage(String validationMessage) {
		this.validationMessage = validationMessage;
	}

	public License getLicense() {
		return license;
	}

	public void setLicense(License license) {
		this.license = license;
	}

}

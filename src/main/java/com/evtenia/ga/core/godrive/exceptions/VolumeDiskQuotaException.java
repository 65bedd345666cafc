/*
 * Checked exception with no fields of its own; its three constructors forward a message, a cause,
 * or both to Exception.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class VolumeDiskQuotaException extends Exception {

	private static final long serialVersionUID = 8620029407136521645L;

	public VolumeDiskQuotaException(String message) {
		super(message);
	}

	public VolumeDiskQuotaException(String message, Throwable cause) {
		super(message, cause);
	}

	public VolumeDiskQuotaException(Throwable cause) {
		super(cause);
	}
}

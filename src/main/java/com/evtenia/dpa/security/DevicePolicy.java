/*
 * Holds the device registration policy: whether a PIN is needed and how long it is, whether admin
 * approval is needed, who is notified, and whether and how often a device must reauthenticate. The
 * PIN and approval rules are read through overloads that take a client type, and an exempt client
 * type bypasses both. The other settings are plain properties. toString renders one labelled line
 * per setting, and clone copies every field into a new instance.
 */
package com.evtenia.dpa.security;

import com.evtenia.ga.core.godrive.device.DeviceClientType;

public class DevicePolicy {
	private boolean requireRegistrationPIN = false;
	private int registrationPINLength = 0;
	private boolean approvalRequired = false;
	private boolean managersNotified = false;
	private boolean othersNotified = false;
	private String notifyOtherEmails = null;
	private boolean reauthenticateDevice = false;
	private int reauthenticateDays = 0;
	/**
	 * Starts from a six-digit PIN length and reauthentication every 90 days, which overrides the
	 * zero and false field initialisers. PIN entry and approval stay off until they are set.
	 */
	public DevicePolicy() {
		registrationPINLength = 6;
		reauthenticateDays = 90;
		reauthenticateDevice = true;
	}

	public boolean isRequireRegistrationPIN() {
		// Passing null skips the exemption check, so this returns the stored flag unchanged.
		return isRequireRegistrationPIN(null);
	}
	public boolean isRequireRegistrationPIN(DeviceClientType clientType) {
		// A client type whose isSecondaryValidationExempt is true never needs a PIN, whatever the
		// stored flag says. Null or a non-exempt type falls through to the flag.
		if (clientType != null && clientType.isSecondaryValidationExempt()) {
			return false;
		} else {
			return requireRegistrationPIN;
		}
	}
	public void setRequireRegistrationPIN(boolean requireRegistrationPIN) {
		this.requireRegistrationPIN = requireRegistrationPIN;
	}
	public int getRegistrationPINLength() {
		return registrationPINLength;
	}
	public void setRegistrationPINLength(int registrationPINLength) {
		this.registrationPINLength = registrationPINLength;
	}
	public boolean isApprovalRequired() {
		return isApprovalRequired(null);
	}
	public boolean isApprovalRequired(DeviceClientType clientType) {
		// Same exemption rule as the PIN check: an exempt client type is never held for approval.
		if (clientType != null && clientType.isSecondaryValidationExempt()) {
			return false;
		} else {
			return approvalRequired;
		}
	}
	public void setApprovalRequired(boolean approvalRequired) {
		this.approvalRequired = approvalRequired;
	}	
	public boolean isManagersNotified() {
		return managersNotified;
	}
	public void setManagersNotified(boolean managersNotified) {
		this.managersNotified = managersNotified;
	}
	public boolean isOthersNotified() {
		return othersNotified;
	}
	public void setOthersNotified(boolean othersNotified) {
		this.othersNotified = othersNotified;
	}
	public String getNotifyOtherEmails() {
		return notifyOtherEmails;
	}
	public void setNotifyOtherEmails(String notifyOtherEmails) {
		this.notifyOtherEmails = notifyOtherEmails;
	}
	public boolean isReauthenticateDevice() {
		return reauthenticateDevice;
	}
	public void setReauthenticateDevice(boolean reauthenticateDevice) {
		this.reauthenticateDevice = reauthenticateDevice;
	}
	public int getReauthenticateDays() {
		return reauthenticateDays;
	}
	public void setReauthenticateDays(int reauthenticateDays) {
		this.reauthenticateDays = reauthenticateDays;
	}
	public String toString() {
		// 256 is only the starting capacity, and the builder grows if the text is longer. Lines
		// are joined by newlines, with none after the last.
		StringBuilder out = new StringBuilder(256);
		out.append("PIN Verification Required: "+requireRegistrationPIN);
		out.append("\n");
		out.append("PIN Length: "+registrationPINLength);
		out.append("\n");
		out.append("Admin Approval Required: "+approvalRequired);
		out.append("\n");
		out.append("Notify Web User Device Managers: "+managersNotified);
		out.append("\n");
		out.append("Notify Additional Email Addresses: "+notifyOtherEmails);
		out.append("\n");
		out.append("Additional Email Addresses to Notify: "+othersNotified);
		out.append("\n");
		out.append("Require Device Reauthentication: "+reauthenticateDevice);
		out.append("\n");
		out.append("Number of Days Before Reauthenticating Device: "+reauthenticateDays);
		return out.toString();
	}

	@Override
	public Object clone() {
		// Built through the constructor rather than super.clone, so the class need not implement
		// Cloneable. Every field is then overwritten, so the constructor defaults have no effect
		// on the copy. The email String is shared, which is harmless because Strings are
		// immutable.
		DevicePolicy policy = new DevicePolicy();
		policy.approvalRequired = this.approvalRequired;
		policy.managersNotified = this.managersNotified;
		policy.notifyOtherEmails = this.notifyOtherEmails;
		policy.othersNotified = this.othersNotified;
		policy.registrationPINLength = this.registrationPINLength;
		policy.requireRegistrationPIN = this.requireRegistrationPIN;
		policy.reauthenticateDays = this.reauthenticateDays;
		policy.reauthenticateDevice = this.reauthenticateDevice;
		return policy;
	}
}

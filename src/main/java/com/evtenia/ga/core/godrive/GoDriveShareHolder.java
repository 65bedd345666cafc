package com.evtenia.ga.core.godrive;

import com.evtenia.dpa.email.mailers.gd.ShareFileEmail;

/**
 * One share notification waiting to be sent after the share transaction commits: the recipient's
 * address and the email built for it.
 */
public class GoDriveShareHolder {

	private final String recipientAddress;

	private final ShareFileEmail email;

	public GoDriveShareHolder(String recipientAddress, ShareFileEmail email) {
		this.recipientAddress = recipientAddress;
		this.email = email;
	}

	public String getRecipientAddress() {
		return recipientAddress;
	}

	public ShareFileEmail getEmail() {
		return email;
	}
}

package com.evtenia.commons.exception.kms;

/**
 * No key vault of that name exists.
 */
public class KMSVaultNotFoundException extends KMSException {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no message form, so the vault's name is never carried.
	 */
	public KMSVaultNotFoundException() {
		super();
	}
}

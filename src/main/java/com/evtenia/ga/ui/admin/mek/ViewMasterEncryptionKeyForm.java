/*
 * Holds the MasterEncryptionKeyUI that MasterEncryptionKeysForm.view passes to the view page
 * through a request attribute.
 */
package com.evtenia.ga.ui.admin.mek;

import java.io.Serializable;

/**
 * Form handler for the View Master Encryption Key page.
 */
public class ViewMasterEncryptionKeyForm implements Serializable {
	private static final long serialVersionUID = -2661829238843088088L;

	private MasterEncryptionKeyUI key = null;

	/**
	 * Receives the row the user selected on the listing page.
	 */
	public ViewMasterEncryptionKeyForm(MasterEncryptionKeyUI key) {
		this.key = key;
	}

	public MasterEncryptionKeyUI getKey() {
		return key;
	}

	public void setKey(MasterEncryptionKeyUI key) {
		this.key = key;
	}
}

/*
 * Holds the vault and the display wrapper of one PGP key so the view page can read them; it has no
 * actions.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.ga.data.db.kms.KeyVaultVO;

public class ViewPGPKeyForm extends AbstractPGPKeyForm {

	public static final String FORM_ID = "viewKMSPGPKeyForm";
	public static final String PAGE_ID = "viewKMSPGPKey";	
	
	private KeyVaultVO vault = null;
	private PGPKeyUI keyDisplay = null;

	public ViewPGPKeyForm(KeyVaultVO vault, PGPKeyUI keyDisplay) {
		this.vault = vault;
		this.keyDisplay = keyDisplay;
	}

	public KeyVaultVO getVault() {
		return vault;
	}

	public PGPKeyUI getKeyDisplay() {
		return keyDisplay;
	}

}

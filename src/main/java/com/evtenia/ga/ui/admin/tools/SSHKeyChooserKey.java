/*
 * Holds the vault and SSH key chosen in the chooser dialog, and is returned as the dialog's
 * result; both are fixed at construction.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;

public class SSHKeyChooserKey {
    private KeyVaultVO vault   = null;
    private SSHKeyVO            key     = null;
    public SSHKeyChooserKey(KeyVaultVO vault,SSHKeyVO key){
    	this.vault = vault;
    	this.key   = key;
    }
	public KeyVaultVO getVault() {
		return vault;
	}
	public SSHKeyVO getKey() {
		return key;
	}
}

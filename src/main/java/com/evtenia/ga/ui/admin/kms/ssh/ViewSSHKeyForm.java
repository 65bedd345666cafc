/*
 * Holds the vault and the wrapped key that the SSH key view page reads, with constants naming that
 * form and page.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.ga.data.db.kms.KeyVaultVO;

public class ViewSSHKeyForm 
{
	public static final String FORM_ID = "viewKMSSSHKeyForm";
	public static final String PAGE_ID = "viewKMSSSHKey";

	private KeyVaultVO vault = null;
	private SSHKeyUI keyDisplay = null;

	public ViewSSHKeyForm(KeyVaultVO vault,SSHKeyUI keyDisplay)
	{
		super();
		this.vault = vault;
		this.keyDisplay = keyDisplay;
	}
	
	public KeyVaultVO getVault()
	{
		return vault;
	}

	public SSHKeyUI getKeyDisplay()
	{
		return keyDisplay;
	}
}

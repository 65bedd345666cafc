/*
 * Backs the page that stores a passphrase for one SSH key. The constructor seeds a request with
 * the key's id, and getRequest and setRequest expose that request for binding. save sends the
 * request with the admin's session and returns a navigation outcome.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyStorePassphraseRequest;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorePassphraseForm extends AbstractSSHKeyForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(StorePassphraseForm.class);
	public static final String FORM_ID = "storeKMSSSHPassphraseForm";
	public static final String PAGE_ID = "storeKMSSSHPassphrase";

	private KeyVaultVO vault = null;
	private SSHKeyUI keyDisplay = null;
	private SSHKeyStorePassphraseRequest request = null;

	public StorePassphraseForm(KeyVaultVO vault,SSHKeyUI keyDisplay)
	{
		super();
		this.vault = vault;
		this.keyDisplay = keyDisplay;
		request = new SSHKeyStorePassphraseRequest();
		// Only the constructor sets the key id, so a request passed to setRequest must carry its
		// own.
		request.setKeyId(keyDisplay.getKeyId());
	}
	
	public String save()
	{
		try
		{
			SSHKeyAPI.storePassphrase(request,AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.stored"),keyDisplay.getName()));
			// Returns to the key list on success; the null returns in the catch blocks keep the
			// user on this form.
			return "listKMSSSHKeys";
		}
		catch(DAOException e)
		{
			UIUtilities.addError(e.getMessage());
			return null;
		}
		catch(Exception e)
		{
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error storing SSH password",e);
			return null;
		}
	}
	
	public String cancel()
	{
		return "listKMSSSHKeys";
	}
	
	public KeyVaultVO getVault()
	{
		return vault;
	}

	public SSHKeyUI getKeyDisplay()
	{
		return keyDisplay;
	}

	public SSHKeyStorePassphraseRequest getRequest()
	{
		return request;
	}

	public void setRequest(SSHKeyStorePassphraseRequest request)
	{
		this.request = request;
	}
}

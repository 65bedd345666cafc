/*
 * Backs the page that edits an existing SSH key in a vault. The page changes the SSHKeyVO
 * directly, and saveKey writes it through SSHKeyAPI under the admin session. save (normal
 * navigation) and saveRedirect (SaveHandler flow) both go through saveKey. The display wrapper is
 * built once from the same key object, using this package's bundle.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditSSHKeyForm extends AbstractSSHKeyForm implements SaveHandler {

	public static final String FORM_ID = "editKMSSSHKeyForm";
	public static final String PAGE_ID = "editKMSSSHKey";	
	private static final Logger LOGGER = LoggerFactory.getLogger(EditSSHKeyForm.class);
	
	private KeyVaultVO vault = null;
	private SSHKeyVO key = null;
	private SSHKeyUI keyDisplay = null;	
	private boolean changesMade = false;
	private String navigateTo = null;
	
	/**
	 * This constructor leaves keyDisplay null; only the two-argument constructor builds it.
	 */
	public EditSSHKeyForm() {
		vault = new KeyVaultVO();
		key = new SSHKeyVO();
	}
	
	public EditSSHKeyForm(KeyVaultVO vault,SSHKeyVO key) {
		this.vault = vault;
		this.key = key;
		// The wrapper shares the same key instance, so edits to the key show through it.
		this.keyDisplay = new SSHKeyUI(key,BUNDLE_NAME);
	}
	
	/**
	 * After a successful save, a navigation target, if set, is used instead of the key list.
	 */
	public String save() {
		if(saveKey()) {
			if(!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			} else {
				return "listKMSSSHKeys";
			}
		}		
		return null;
	}
	
	public String cancel() {
		return "listKMSSSHKeys";
	}
	
	/**
	 * On DataIntegrityException the duplicate message is filled with a key-type word: the
	 * "private" label unless the key is PUBLIC. For example, a public key puts the
	 * keytype.code.public text into the message. Other errors are logged and shown through the
	 * generic handler.
	 */
	public boolean saveKey() {
		try {
			SSHKeyAPI.save(key,AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), key.getName()));
			return true;
		} catch(DataIntegrityException ex) {
			String msg = getBundleString("error.duplicate");
			String kt = getBundleString("keytype.code.private");
			if(key.getKeyType()==KeyVaultKeyType.PUBLIC) {
				kt = getBundleString("keytype.code.public");
			}
			UIUtilities.addError(MessageFormat.format(msg,kt));
		} catch(Exception ex) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error saving SSH Key",ex);
		}
		return false;		
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}	

	/**
	 * Always returns PAGE_ID and tells the client through continueNav whether to proceed. On
	 * failure the form is re-rendered so the errors appear.
	 */
	@Override
	public String saveRedirect() {
		boolean saveKey = saveKey();
		if(saveKey) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update(FORM_ID);
		}
		UIUtilities.addCallbackParam("continueNav", saveKey);
		return PAGE_ID;
	}
	
	/**
	 * Lets the page tell public keys apart from all other key types.
	 */
	public boolean isPublicKey() {
		return key.getKeyType()==KeyVaultKeyType.PUBLIC;
	}
	
	/**
	 * @return the key
	 */
	public SSHKeyVO getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public void setKey(SSHKeyVO key) {
		this.key = key;
	}
	/**
	 * @return the keyDisplay
	 */
	public SSHKeyUI getKeyDisplay() {
		return keyDisplay;
	}

	/**
	 * @return the vault
	 */
	public KeyVaultVO getVault() {
		return vault;
	}

	/**
	 * @param vault the vault to set
	 */
	public void setVault(KeyVaultVO vault) {
		this.vault = vault;
	}
}

/*
 * Backs the page that stores the passphrase of one PGP key. The constructor builds the request and
 * fills in the key id, the page binds the remaining input to that request, and save submits it
 * through PGPKeyAPI under the admin session.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyStorePassphraseRequest;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorePassphraseForm extends AbstractPGPKeyForm {
	private static final Logger LOGGER = LoggerFactory.getLogger(StorePassphraseForm.class);

	public static final String FORM_ID = "storeKMSPGPPassphraseForm";
	public static final String PAGE_ID = "storeKMSPGPPassphrase";	
	
	private KeyVaultVO vault = null;
	private PGPKeyUI keyDisplay = null;
	private PGPKeyStorePassphraseRequest request = null;
	
	public StorePassphraseForm(KeyVaultVO vault, PGPKeyUI keyDisplay) {
		this.vault = vault;
		this.keyDisplay = keyDisplay;
		// The request starts with only the key id; if setRequest replaces it, the new request must
		// carry the key id itself.
		request = new PGPKeyStorePassphraseRequest();
		request.setKeyId(keyDisplay.getKeyId());
	}
	
	/**
	 * On success it returns the key-list outcome. On failure it returns null so the page stays
	 * open: a DAOException shows its own message, and any other error shows the generic handler's
	 * message and is logged.
	 */
	public String save() {
		try {
			PGPKeyAPI.storePassphrase(request,AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.stored"),keyDisplay.getName()));
			return "listKMSPGPKeys";
		} catch(DAOException ex) {
			UIUtilities.addError(ex.getMessage());			
		} catch(Exception ex) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error storing pgp pass phrase",ex);
		}		
		return null;		
	}
	
	public String cancel() {
		return "listKMSPGPKeys";
	}

	/**
	 * @return the vault
	 */
	public KeyVaultVO getVault() {
		return vault;
	}

	public PGPKeyUI getKeyDisplay() {
		return keyDisplay;
	}

	/**
	 * @return the request
	 */
	public PGPKeyStorePassphraseRequest getRequest() {
		return request;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(PGPKeyStorePassphraseRequest request) {
		this.request = request;
	}

}

/*
 * Backs the page that imports an SSH public key into the vault given to the constructor. Unlike
 * the private-key form, it takes no passphrase. importKey validates the inherited name,
 * description and upload stream, passes them with the vault id to SSHKeyAPI.importPublicKey, and
 * navigates to the key list on success. On any failure it returns null, so JSF stays on the page.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSSHPublicKeyForm extends AbstractSSHKeyImportForm {

	public static final String FORM_ID = "importKMSSSHPublicKeyForm";
	public static final String PAGE_ID = "importKMSSSHPublicKey";

	private static Logger LOGGER = LoggerFactory
			.getLogger(ImportSSHPublicKeyForm.class);

	public ImportSSHPublicKeyForm(KeyVaultVO vault) {
		super(vault);
	}

	public String importKey() {
		if (validate()) {
			try {
				SSHKeyAPI.importPublicKey(vault.getId(), name, description,
						this.inputStream, AdminClientUIUtilities
								.getAdminUserSession());
				return "listKMSSSHKeys";
			} catch (DataIntegrityException e) {
				// A DataIntegrityException means a duplicate. The pattern's placeholder gets the
				// localized "public" key-type label.
				String msg = getBundleString("error.duplicate");
				String key = getBundleString("keytype.code.public");
				UIUtilities.addError(MessageFormat.format(msg, key));
			} catch (DAOException e) {
				UIUtilities.addError(e.getMessage());
				LOGGER.error("Error import public SSH key", e);
			} catch (Exception e) {
				AdminClientActions.handleUnexpectedError();
				LOGGER.error("Error import public SSH key", e);
			}
		}
		// Reached when validation fails or any exception was caught; null keeps JSF on the import
		// page with the queued messages.
		return null;
	}

	public String cancel() {
		return "listKMSSSHKeys";
	}
}

/*
 * Backs the page that imports an SSH private key into the vault given to the constructor. The
 * constructor builds a two-entry list of choices for whether the passphrase is kept, with the
 * keep-it choice selected first. The page then fills the passphrase and the selected choice
 * through the accessors, along with the inherited name, description and upload stream. importKey
 * validates those inputs and hands them to SSHKeyAPI.importPrivateKey. On success it returns the
 * outcome for the key list; otherwise it returns null, so JSF stays on this page and shows the
 * queued message.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.ComplexUIOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSSHPrivateKeyForm extends AbstractSSHKeyImportForm {

	public static final String FORM_ID = "importKMSSSHPrivateKeyForm";
	public static final String PAGE_ID = "importKMSSSHPrivateKey";

	private static Logger LOGGER = LoggerFactory
			.getLogger(ImportSSHPrivateKeyForm.class);

	/**
	 * Passed unchanged to the import call, together with the choice of whether it is stored.
	 */
	private String passphrase = null;

	/**
	 * importKey casts this option's value to Boolean, so any option assigned here must carry a
	 * Boolean value.
	 */
	private ComplexUIOption selectedStorePassphraseOption = null;
	private List<ComplexUIOption> storePassphraseOptions = null;

	public ImportSSHPrivateKeyForm(KeyVaultVO vault) {
		super(vault);
		loadOptions();
	}

	/**
	 * Called once from the constructor. The Boolean.TRUE entry is both the first list item and the
	 * initial selection, so storing the passphrase is the default, and the selection is the same
	 * instance as the first list entry.
	 */
	private void loadOptions() {

		storePassphraseOptions = new ArrayList<ComplexUIOption>(2);
		selectedStorePassphraseOption = new ComplexUIOption(
				this.getBundleString("option.storepassphrase.true"),
				this.getBundleString("option.storepassphrasetrue.desc"),
				Boolean.TRUE);
		storePassphraseOptions.add(selectedStorePassphraseOption);
		storePassphraseOptions.add(new ComplexUIOption(
				this.getBundleString("option.storepassphrase.false"),
				this.getBundleString("option.storepassphrasefalse.desc"),
				Boolean.FALSE));
	}

	/**
	 * Returns "listKMSSSHKeys" only when validate() passes and the import call completes. Every
	 * other path, including a failed validation, falls through to null and keeps the user on the
	 * form.
	 */
	public String importKey() {
		if (validate()) {
			try {
				Boolean storePassphrase = (Boolean) selectedStorePassphraseOption
						.getValue();
				SSHKeyAPI.importPrivateKey(vault.getId(), name, description,
						passphrase, storePassphrase, this.inputStream,
						AdminClientUIUtilities.getAdminUserSession());
				return "listKMSSSHKeys";
			} catch (DataIntegrityException e) {
				// A DataIntegrityException is reported as a duplicate: the bundle pattern's
				// placeholder is filled with the localized "private" key-type label through
				// MessageFormat.
				String msg = getBundleString("error.duplicate");
				String key = getBundleString("keytype.code.private");
				UIUtilities.addError(MessageFormat.format(msg, key));
			} catch (DAOException e) {
				// Data-access errors show their own message to the user and are logged. Any other
				// exception goes to the shared unexpected-error handler instead of showing its
				// text.
				UIUtilities.addError(e.getMessage());
				LOGGER.error("Error import private SSH key", e);
			} catch (Exception e) {
				AdminClientActions.handleUnexpectedError();
				LOGGER.error("Error import private SSH key", e);
			}
		}
		return null;
	}

	/**
	 * Returns to the key list without importing anything.
	 */
	public String cancel() {
		return "listKMSSSHKeys";
	}

	/**
	 * @return the passphrase
	 */
	public String getPassphrase() {
		return passphrase;
	}

	/**
	 * @param passphrase
	 *            the passphrase to set
	 */
	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	/**
	 * @return the selectedStorePassphraseOption
	 */
	public ComplexUIOption getSelectedStorePassphraseOption() {
		return selectedStorePassphraseOption;
	}

	/**
	 * @param selectedStorePassphraseOption
	 *            the selectedStorePassphraseOption to set
	 */
	public void setSelectedStorePassphraseOption(
			ComplexUIOption selectedStorePassphraseOption) {
		this.selectedStorePassphraseOption = selectedStorePassphraseOption;
	}

	/**
	 * @return the storePassphraseOptions
	 */
	public List<ComplexUIOption> getStorePassphraseOptions() {
		return storePassphraseOptions;
	}

	/**
	 * @param storePassphraseOptions
	 *            the storePassphraseOptions to set
	 */
	public void setStorePassphraseOptions(
			List<ComplexUIOption> storePassphraseOptions) {
		this.storePassphraseOptions = storePassphraseOptions;
	}
}

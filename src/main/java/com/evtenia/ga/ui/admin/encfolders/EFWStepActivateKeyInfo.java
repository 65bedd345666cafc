/*
 * Collects the key choice for activating an encrypted folder and then decides which wizard steps
 * come next. The page binds keyGenType, encryptedKey, uuid and encryptContents through the
 * accessors. validate checks these values. process then builds an EncryptionInformation, stores it
 * and the encrypt flag on the shared form, and appends to the form's step list either a backup
 * step plus a confirm step or a single no-encrypt step. reset trims every step after the current
 * one, so going back and processing again does not keep the steps appended earlier.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.Encryptor;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.ga.core.encfolders.EncryptionInformation;
import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class EFWStepActivateKeyInfo implements WizardStep {

	public static final String NAV_RULE = "efwStepActivateKeyInfo";

	private ActivateEncryptedFolderForm form = null;
	/**
	 * 0 means the key is generated automatically and 1 means the user supplies it; validate and
	 * process treat every value other than 0 as a supplied key.
	 */
	private int keyGenType = 0;
	private String encryptedKey = null;
	private String uuid = null;
	private boolean encryptContents = false;

	public EFWStepActivateKeyInfo(ActivateEncryptedFolderForm form) {
		this.form = form;
		keyGenType = 0;
		encryptedKey = null;
		uuid = null;
		// Defaults to encrypting contents, overriding the field's false initializer.
		encryptContents = true;
	}

	public int getKeyGenType() {
		return keyGenType;
	}

	public void setKeyGenType(int keyGenType) {
		this.keyGenType = keyGenType;
	}

	public String getEncryptedKey() {
		return encryptedKey;
	}

	public void setEncryptedKey(String encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isEncryptContents() {
		return encryptContents;
	}

	public void setEncryptContents(boolean encryptContents) {
		this.encryptContents = encryptContents;
	}

	public boolean isRenderKeyInput() {
		// True only for value 1, the supplied-key choice.
		return keyGenType == 1;
	}

	@Override
	public void init() {
	}

	@Override
	public void validate() throws WizardException {
		if (keyGenType == 0) {
			// No validation for auto-generated key
		} else {
			if (StringUtilities.isEmpty(encryptedKey)) {
				throw new WizardException("Encrypted Key: A value is required");
			} else {
				// Strip the alias prefix, if any, from the key
				Encryptor encryptor = null;
				try {
					encryptor = AESEncryptor.getInstance()
							.getEncryptor(encryptedKey);
				} catch (CryptoException e) {
					throw new WizardException(e.getMessage());
				}

				String encryptedB64 = "";

				if (encryptor == null || encryptor.getAlias().equals("")) {
					encryptedB64 = encryptedKey;
				} else {
					// Drops the alias and the single character after it, so an alias of three
					// characters skips the first four characters of the key.
					encryptedB64 = encryptedKey.substring(encryptor.getAlias()
							.length() + 1, encryptedKey.length());
				}

				// Validate that value is Base64 encoded
				if (encryptedB64.length() % 4 != 0) {
					throw new WizardException(
							"Encrypted Key: Invalid Base64 encoded text");
				}
			}
			if (StringUtilities.isEmpty(uuid)) {
				throw new WizardException("UUID: A value is required");
			} else {
				try {
					// Called only for its exception; the parsed value is discarded.
					UUID.fromString(uuid);
				} catch (IllegalArgumentException e) {
					throw new WizardException("UUID: Value does not conform to the standard UUID syntax");
				}
			}
		}
	}

	@Override
	public void process() throws WizardException {
		EncryptionInformation encInfo = new EncryptionInformation();

		// Set encryption info for folder activation
		try {
			if (keyGenType == 0) {
				encInfo.setAutoGenerateKey(true);
				encryptContents = true;
			} else {
				encInfo.setEncryptionInfo(new StandardEncryptionInfo(
						encryptedKey, uuid, false));
				encInfo.setAutoGenerateKey(false);
			}
		} catch (CryptoException e) {
			throw new WizardException(e.getMessage(), e);
		}
		form.setEncryptionInformation(encInfo);

		// Store boolean indicating whether contents are to be encrypted
		form.setEncryptContents(encryptContents);

		// Set future activation wizard steps based on input
		List<WizardStep> steps = form.getSteps();

		// A folder with no files skips backup and confirmation even when encryption was requested.
		if (form.getFolderInformation().getNumFiles() > 0 && encryptContents) {
			steps.add(new EFWStepActivateBackupInfo(form));
			steps.add(new EFWStepActivateConfirm(form));
		} else {
			steps.add(new EFWStepActivateNoEncrypt(form));
		}

		form.updateNumSteps();
	}

	@Override
	public void reset() {
		Iterator<WizardStep> iterator = form.getSteps().iterator();

		// Iterate to current position
		for (int i = 0; i <= form.getCurrentStepIndex(); i++) {
			iterator.next();
		}

		// Remove the rest
		while (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}

	@Override
	public String getNavigationRule() {
		return NAV_RULE;
	}

	@Override
	public String getLastStepNavigationRule() {
		return null;
	}
}

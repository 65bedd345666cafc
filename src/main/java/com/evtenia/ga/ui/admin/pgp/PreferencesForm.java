/*
 * Backs the PGP preferences page by editing a private copy of the shared PGP settings. Each
 * algorithm list is shown as a PrimeFaces DualListModel: the target side holds the selected names
 * and the source side holds the remaining available names. The keyring paths are read from the
 * copy when saving, while the algorithm choices come only from the three pickers. Saving validates
 * the paths, sends the paths and the three target lists to the PGP admin action, and picks a
 * navigation outcome. The SaveHandler methods track unsaved changes and a pending destination, and
 * saveRedirect uses them to save before the user leaves the page.
 */
package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.crypto.pgp.PGPCompressionAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.pgp.AdminClientPGPActions;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form for PGP preferences
 */
public class PreferencesForm implements Serializable, SaveHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(PreferencesForm.class);

	private static final long serialVersionUID = 6053627549202062554L;

	/**
	 * A clone of the shared settings; its keyring paths are what save validates and submits.
	 */
	private PGPPreferences preferences = null;
	/**
	 * In each picker the target list holds the chosen names in order and the source list holds
	 * every other offered name.
	 */
	private DualListModel<String> encryptionAlgorithms = null;
	private DualListModel<String> hashAlgorithms = null;
	private DualListModel<String> compressionAlgorithms = null;

	/**
	 * Return path supplied through the SaveHandler flow; when it is set, a successful save goes
	 * there instead of to the key ring manager.
	 */
	private String navigateTo = null;
	private boolean changesMade = false;

	/**
	 * Default constructor
	 */
	public PreferencesForm() {
		loadPreferences();
	}

	/**
	 * Get the preferences model
	 * 
	 * @return
	 */
	public PGPPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Get list of Encryption algorithm names represented by
	 * {@link PGPPreferences#getEncryptionAlgorithms()}
	 * 
	 * @return
	 */
	public DualListModel<String> getEncryptionAlgorithms() {
		return encryptionAlgorithms;
	}

	/**
	 * Set the encryption algorithms
	 * 
	 * @param encryptionAlgorithms
	 */
	public void setEncryptionAlgorithms(DualListModel<String> encryptionAlgorithms) {
		this.encryptionAlgorithms = encryptionAlgorithms;
	}

	/**
	 * Get hash algorithm names represented by
	 * {@link PGPPreferences#getHashAlgorithms()}
	 * 
	 * @return
	 */
	public DualListModel<String> getHashAlgorithms() {
		return hashAlgorithms;
	}

	/**
	 * Set Hash algorithms
	 * 
	 * @param hashAlgorithms
	 */
	public void setHashAlgorithms(DualListModel<String> hashAlgorithms) {
		this.hashAlgorithms = hashAlgorithms;
	}

	/**
	 * Get compression algorithm names represented by
	 * {@link PGPPreferences#getCompressionAlgorithms()}
	 * 
	 * @return
	 */
	public DualListModel<String> getCompressionAlgorithms() {
		return compressionAlgorithms;
	}

	/**
	 * Set compression algorithms
	 * 
	 * @param compressionAlgorithms
	 */
	public void setCompressionAlgorithms(DualListModel<String> compressionAlgorithms) {
		this.compressionAlgorithms = compressionAlgorithms;
	}

	/**
	 * Save the preferences
	 * 
	 * @return navigation case on success, null on failure
	 */
	public String save() {
		// Invalid paths stop the save before anything is sent; validate has already queued the
		// error messages.
		if (!validate())
			return null;

		// The algorithm lists come from the picker targets, not from the preferences copy, so the
		// choices made in the pickers are what get saved.
		if (AdminClientPGPActions.savePGPPreferences(this.preferences.getPubring(),
				this.preferences.getSecring(), this.encryptionAlgorithms.getTarget(), this.hashAlgorithms.getTarget(),
				this.compressionAlgorithms.getTarget()).isSuccessful()) {
			// For example, with navigateTo set, the outcome comes from
			// SaveHandlerUtilities.getReturnPath; with it empty or null, the outcome is
			// "managePGPKeyRing"; a failed action returns null so the page stays open.
			if (!StringUtilities.isEmpty(navigateTo))
				return SaveHandlerUtilities.getReturnPath(navigateTo);

			return "managePGPKeyRing";
		} else
			return null;
	}

	private boolean validate() {
		// Both paths are checked even after one fails, so every error is shown at once; an empty
		// path is accepted without a check.
		boolean valid = true;

		if (!StringUtilities.isEmpty(preferences.getPubring())
				&& !ResourcePathUtilities.validateFilePath("defaultPublicKeyRing", preferences.getPubring())) {
			UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
					preferences.getPubring()));
			valid = false;
		}

		if (!StringUtilities.isEmpty(preferences.getSecring())
				&& !ResourcePathUtilities.validateFilePath("defaultSecretKeyRing", preferences.getSecring())) {
			UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
					preferences.getSecring()));
			valid = false;
		}

		return valid;
	}

	private void loadPreferences() {
		try {
			// Working on a clone keeps unsaved edits away from the shared instance that
			// getCurrentPreferences returns to other code.
			preferences = (PGPPreferences) PGPPreferences.getCurrentPreferences().clone();
		} catch (CloneNotSupportedException e) {
			LOGGER.error("Error while cloning PGP Preferences", e);
		}
		// For each list, the configured names become the target and the available names minus
		// those become the source; for example, if hashes are "SHA1,MD5", the target is [SHA1,
		// MD5] and the source is every other name returned for the current FIPS mode.
		List<String> target = CollectionsUtilities.csvToList(preferences.getEncryptionAlgorithms());
		encryptionAlgorithms = new DualListModel<String>(
				CollectionsUtilities.subtract(PGPSymmetricAlgorithms.getAlgorithmNames(SystemInfo.isFipsMode()), target),
				target);

		target = CollectionsUtilities.csvToList(preferences.getHashAlgorithms());
		hashAlgorithms = new DualListModel<String>(
				CollectionsUtilities.subtract(PGPHashAlgorithms.getAlgorithmNames(SystemInfo.isFipsMode()), target),
				target);

		target = CollectionsUtilities.csvToList(preferences.getCompressionAlgorithms());
		// Compression uses the supported-names list, which takes no FIPS mode argument.
		compressionAlgorithms = new DualListModel<String>(
				CollectionsUtilities.subtract(PGPCompressionAlgorithms.getSupportedAlgorithmNames(), target), target);
	}
	
	// SaveHandler implementation
	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		// The flag is only ever set here; nothing in this class clears it.
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return this.navigateTo;
	}

	@Override
	public String saveRedirect() {
		// save serves only as a success test here; its own outcome is replaced by
		// "pgpPreferences".
		String navTo = save();
		boolean success = navTo != null;
		if (success) {
			// Messages are moved to the session, and the continueNav callback parameter reports
			// success to the client side.
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", success);
			return "pgpPreferences";
		} else {
			// On failure the form is re-rendered so the validation errors appear, and null keeps
			// the current view.
			UIUtilities.update("pgpPreferencesForm");
			return null;
		}
	}
}

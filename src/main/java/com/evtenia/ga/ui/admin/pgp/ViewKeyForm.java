/*
 * Loads one key pair by ID from a given pair of public and secret keyring files and exposes it for
 * display. It provides the master key entry, the subkeys wrapped as table rows, and the master
 * key's preferred encryption, hash and compression algorithms converted from numeric codes to
 * names. All loading happens once, in the constructor. Afterwards the form only records which
 * subkey row was clicked and can hand the same rings back to a new KeyRingManagerForm.
 */
package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyPair;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.crypto.pgp.PGPCompressionAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPUtilities;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * Backing bean for PGP Key Viewer
 *
 */
public class ViewKeyForm implements Serializable {
	private static final long serialVersionUID = -1335835154203732371L;

	private String pubring = null;
	private String secring = null;
	/**
	 * Stays null, together with subkeys and the preference arrays, when the ID is not found or
	 * loading fails.
	 */
	private OpenPGPKeyEntry keyEntry = null;
	/**
	 * Each array keeps the key's own preference order; it stays null rather than empty when the
	 * key lists no preferences of that kind.
	 */
	private String[] preferredEncryptionAlgorithms = null;
	private String[] preferredHashAlgorithms = null;
	private String[] preferredCompressionAlgorithms = null;
	private List<TableRow> subkeys = null;
	private OpenPGPKeyEntry selectedSubkey = null;

	/**
	 * Construct a new form targeting the specified public and secret keyrings
	 * for lookup and management
	 * @param pubring
	 * @param secring
	 * @param keyID 
	 */
	public ViewKeyForm(String pubring, String secring, long keyID) {
		this.pubring = pubring;
		this.secring = secring;
		loadDetails(keyID);
	}

	/**
	 * @return the pubring
	 */
	public String getPubring() {
		return pubring;
	}

	/**
	 * @return the secring
	 */
	public String getSecring() {
		return secring;
	}
	
	/**
	 * @return the keyEntry
	 */
	public OpenPGPKeyEntry getKeyEntry() {
		return keyEntry;
	}

	/**
	 * @return the subkeys
	 */
	public List<TableRow> getSubkeys() {
		return subkeys;
	}

	/**
	 * @return the preferredEncryptionAlgorithms
	 */
	public String[] getPreferredEncryptionAlgorithms() {
		return preferredEncryptionAlgorithms;
	}

	/**
	 * @return the preferredHashAlgorithms
	 */
	public String[] getPreferredHashAlgorithms() {
		return preferredHashAlgorithms;
	}

	/**
	 * @return the preferredCompressionAlgorithms
	 */
	public String[] getPreferredCompressionAlgorithms() {
		return preferredCompressionAlgorithms;
	}

	private void loadDetails(long keyID) {
		// A new KeyRing is built from the two stored paths on each load, so the view reflects the
		// files as they are at construction time.
		KeyRing ring = new KeyRing(new BasicBaseFile(pubring), new BasicBaseFile(secring));
		try {
			KeyPair keyPair = ring.findKeyPairByID(keyID);
			// A missing key pair is not reported as an error; the page simply shows no data.
			if (keyPair != null) {
				this.keyEntry = PGPUtilities.toKeyEntry(keyPair);
				this.subkeys = TableUtilities.wrap(PGPUtilities
						.getSubkeyEntries(keyPair));
				// Only the master key's preferences are read; subkeys are shown as entries only.
				loadPreferences(keyPair.getMasterKey());
			}
		} catch (PGPException e) {
			// Both kinds of failure are queued as UI errors and leave the fields unset.
			UIUtilities.addError(e);
			e.printStackTrace();
		} catch (IOException e) {
			UIUtilities.addError(e);
			e.printStackTrace();
		}
	}

	private void loadPreferences(PGPPublicKey key) {
		int[] algorithmCodes = PGPUtilities
				.getPreferredSymmetricAlgorithms(key);

		if (algorithmCodes != null && algorithmCodes.length > 0) {
			preferredEncryptionAlgorithms = new String[algorithmCodes.length];
			for (int i = 0; i < algorithmCodes.length; i++) {
				// Codes are mapped one by one, so three codes give a three-name array in the same
				// order; the FIPS flag is passed to the name lookup, as when PGPPreferences builds
				// codes.
				preferredEncryptionAlgorithms[i] = PGPSymmetricAlgorithms.getAlgorithmName(SystemInfo.isFipsMode(), algorithmCodes[i], true);
			}
		}

		algorithmCodes = PGPUtilities.getPreferredHashAlgorithms(key);
		if (algorithmCodes != null && algorithmCodes.length > 0) {
			preferredHashAlgorithms = new String[algorithmCodes.length];
			for (int i = 0; i < algorithmCodes.length; i++) {
				preferredHashAlgorithms[i] = PGPHashAlgorithms.getAlgorithmName(SystemInfo.isFipsMode(), algorithmCodes[i], true);
			}
		}

		algorithmCodes = PGPUtilities.getPreferredCompressionAlgorithms(key);
		if (algorithmCodes != null && algorithmCodes.length > 0) {
			preferredCompressionAlgorithms = new String[algorithmCodes.length];
			for (int i = 0; i < algorithmCodes.length; i++) {
				// Compression names are resolved from the code alone, without the FIPS flag.
				preferredCompressionAlgorithms[i] = PGPCompressionAlgorithms
						.getAlgorithmName(algorithmCodes[i]);
			}
		}
	}
	
	/**
	 * Called when a row in the subkey table is clicked
	 * @param event
	 */
	public void rowClicked(ActionEvent event) {
		TableRow row = TableUtilities.getSelectedRow(event);
		// A click with no resolvable row leaves the previous selection in place.
		if (row != null)
			selectedSubkey = (OpenPGPKeyEntry) row.getRowData();
	}
	
	/**
	 * Navigate back to the {@link KeyRingManagerForm} 
	 * and target the pubring, secring of this form
	 * @return "managePGPKeyRing" case
	 */
	public String done() {
		// A fresh manager form for the same rings is placed in the request under
		// "keyRingManagerForm", so it is available with the returned navigation case.
		KeyRingManagerForm form = new KeyRingManagerForm(pubring, secring);
		UIUtilities.getRequest().setAttribute("keyRingManagerForm", form);
		return "managePGPKeyRing";
	}
}

/*
 * Static facade for PGP key and key-ring admin operations. Each method builds one action object
 * from its arguments, runs execute at once and returns the response that action filled. No state
 * is held here, and every call works on a new action, so messages and success flags from one call
 * never reach another. Ring paths are handed to each action as given.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.pgp.ChangeKeyPassphraseRequest;
import com.evtenia.ga.ui.admin.pgp.CreateKeyRequest;

import java.io.InputStream;
import java.util.List;

public class AdminClientPGPActions {

	public static AdminClientResponse savePGPPreferences( String publicKeyRing,
			String secretKeyRing, List<String> encryptionAlgorithms,
			List<String> hashAlgorithms, List<String> compressionAlgorithms ) {
		return new SavePGPPreferencesAction( publicKeyRing, secretKeyRing,
				encryptionAlgorithms, hashAlgorithms, compressionAlgorithms )
				.execute();
	}

	public static AdminClientResponse createPGPKey( CreateKeyRequest request ) {
		return new CreatePGPKeyAction( request ).execute();
	}

	/**
	 * The request carries the key entry, the current passphrase and the new passphrase twice; the
	 * action checks that the two new entries match before touching the rings.
	 */
	public static AdminClientResponse changePGPKeyPassphrase(
			ChangeKeyPassphraseRequest request ) {
		return new ChangePGPKeyPassphraseAction( request ).execute();
	}

	/**
	 * An empty list makes the delete action report an error without opening the ring files.
	 */
	public static AdminClientResponse deletePGPKeys( String publicKeyRing,
			String secretKeyRing, List<OpenPGPKeyEntry> keys ) {
		return new DeletePGPKeyAction( publicKeyRing, secretKeyRing, keys )
				.execute();
	}

	public static AdminClientResponse exportPGPKeyPairs( String publicKeyRing,
			String secretKeyRing, OpenPGPKeyEntry[] keys ) {
		return new ExportPGPKeyPairsAction( publicKeyRing, secretKeyRing, keys )
				.execute();
	}

	public static AdminClientResponse exportPGPPublicKeys( String publicKeyRing,
			String secretKeyRing, OpenPGPKeyEntry[] keys ) {
		return new ExportPGPPublicKeysAction( publicKeyRing, secretKeyRing,
				keys ).execute();
	}

	public static AdminClientResponse importPGPKeys( String publicKeyRing,
			String secretKeyRing, InputStream is ) {
		return new ImportPGPKeysAction( publicKeyRing, secretKeyRing, is )
				.execute();
	}

	/**
	 * Creates two empty ring files. It fails if either file already exists or if both paths name
	 * the same file.
	 */
	public static AdminClientResponse createPGPKeyRing( String publicKeyRing,
			String secretKeyRing ) {
		return new CreatePGPKeyRingAction( publicKeyRing, secretKeyRing )
				.execute();
	}

	public static AdminClientResponse openPGPKeyRing( String publicKeyRing,
			String secretKeyRing ) {
		return new OpenPGPKeyRingAction( publicKeyRing, secretKeyRing )
				.execute();
	}
}

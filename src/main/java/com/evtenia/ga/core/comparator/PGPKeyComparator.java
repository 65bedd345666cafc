/*
 * Compares an old and a new PGP key on name, description and passphrase, reporting a passphrase
 * change with a remark that tells whether it was stored, removed or changed.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;

import java.util.List;
import java.util.ResourceBundle;

public class PGPKeyComparator extends GenericComparator {
	
	private PGPKeyVO oldPGPKey = null;
	private PGPKeyVO newPGPKey = null;
	/**
	 * Marker values that compare checks against the old key's encrypted passphrase to choose the
	 * password remark.
	 */
	public final static String PASS_CHANGED = "cd7f043e-2af7-ed26-6af5-2e500c1a0e81";
	public final static String PASS_STORED = "cd7f043e-2af7-ed26-6af5-2e500c1a0e7f"; 
	public final static String PASS_REMOVED = "cd7f043e-2af7-ed26-6af5-2e500c1a0e80";
	
	public PGPKeyComparator(PGPKeyVO pgkKeyVO, PGPKeyVO oldKeyVO) {
		this.newPGPKey = pgkKeyVO;
		this.oldPGPKey = oldKeyVO;
	}
	
	@Override
	public List<DifferenceResult> compare() {
		checkField("label.name",newPGPKey.getName(),oldPGPKey.getName());
		checkField("label.description",newPGPKey.getDescription(),oldPGPKey.getDescription());
		
		// When the old passphrase holds a marker, the password entry first uses the general
		// remark. The stored or removed marker then adds a second entry with its own remark, while
		// PASS_CHANGED adds only the first.
		if (PASS_CHANGED.equals(oldPGPKey.getEncryptedPassphrase()) 
				|| PASS_STORED.equals(oldPGPKey.getEncryptedPassphrase())
				|| PASS_REMOVED.equals(oldPGPKey.getEncryptedPassphrase()) ) 
		{
			checkField("label.password", newPGPKey.getEncryptedPassphrase(), oldPGPKey.getEncryptedPassphrase(), "remark.password");
			if (PASS_STORED.equals(oldPGPKey.getEncryptedPassphrase())) {
				passwordStored();
			} else if (PASS_REMOVED.equals(oldPGPKey.getEncryptedPassphrase())){
				passwordRemoved();
			}
		}
		else 
		{
			// Without a marker, the password is reported only when the stored flag flips: false to
			// true gives the stored remark, and equal flags add nothing.
			if (newPGPKey.isPasswordStored() != oldPGPKey.isPasswordStored()) {
				if (newPGPKey.isPasswordStored()) {
					passwordStored();
				} else {
					passwordRemoved();
				}
			}
		}
		return this.compareResults;
	}
	
	private void passwordStored() {		
		checkField("label.password", newPGPKey.getEncryptedPassphrase(), oldPGPKey.getEncryptedPassphrase(), "remark.password.stored");
	}
	
	private void passwordRemoved() {	
		checkField("label.password", newPGPKey.getEncryptedPassphrase(), oldPGPKey.getEncryptedPassphrase(), "remark.password.removed");
	}
	
	@Override
	public String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.PGPKeyComparator",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

/*
 * Presents one stored PGP key for display, reading most values straight from the wrapped PGPKeyVO
 * and looking up labels in the given resource bundle for the admin's current language. The type
 * label and the three formatted dates are computed on first read and then reused from fields. The
 * master key and subkey list are not derived from the VO; callers must set them before the view
 * reads them. Algorithm preferences are decoded from the VO into names and joined for one-line
 * display.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.crypto.pgp.PGPCompressionAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.List;

public class PGPKeyUI extends UIWrapperVO {
	private static final long serialVersionUID = 6768658996950019290L;

	private PGPKeyVO key = null;
	private OpenPGPKeyEntry masterKey = null;
	private List<OpenPGPKeyEntry> subKeys = null;
	private String keyType = null;
	private String expiresOn = null;
	private String createdOn = null;
	private String modifiedOn = null;
	
	/**
	 * The language is read once here, so later bundle lookups use the language that was current
	 * when the wrapper was built.
	 */
	public PGPKeyUI(PGPKeyVO key,String bundleName) {
		super(AdminClientUIUtilities.getCurrentLanguage(),bundleName);
		this.key = key;
	}
	
	public PGPKeyVO getKeyVO() {
		return key;
	}
	public String getKeyId() {
		return key.getKeyId();
	}
	public String getName() {
		return key.getName();
	}	
	public String getPgpKeyId() {
		return key.getPgpKeyId();
	}
	
	public String getPgpUser() {
		return key.getPgpUser();
	}
	
	public boolean isKeyPair() {
		return key.getKeyType()==KeyVaultKeyType.KEY_PAIR;
	}
	
	public boolean isPublicKey() {
		return key.getKeyType()==KeyVaultKeyType.PUBLIC;
	}
	
	/**
	 * An empty encrypted passphrase is what marks the passphrase as not stored; any non-empty
	 * value picks the "true" label.
	 */
	public String getStoredPassphraseLabel() {
		if(StringUtilities.isEmpty(key.getEncryptedPassphrase()))
			return getBundleString("option.storepassphrase.false");
		else
			return getBundleString("option.storepassphrase.true");
	}
	
	/**
	 * Uses the same emptiness test as getStoredPassphraseLabel, so the flag and the label always
	 * agree.
	 */
	public boolean isPassphraseStored() {
		if(StringUtilities.isEmpty(key.getEncryptedPassphrase()))
			return false;
		else
			return true;
	}	
	
	/**
	 * Cached after the first read. A key type other than KEY_PAIR or PUBLIC leaves the field null,
	 * so null is returned and the check runs again on every call.
	 */
	public String getKeyType() {
		if(keyType==null) {
			if(key.getKeyType()==KeyVaultKeyType.KEY_PAIR) {
				keyType = getBundleString("keytype.code.keypair");
			}
			else if(key.getKeyType()==KeyVaultKeyType.PUBLIC) {
				keyType = getBundleString("keytype.code.public");
			}
		}
		return keyType;
	}

	/**
	 * Joins the two sizes with a slash; for example, a signing size of 2048 and an encryption size
	 * of 4096 give "2048/4096".
	 */
	public String getKeySize() {
		return String.valueOf(key.getSigningKeySize()) + "/" + String.valueOf(key.getEncryptionKeySize());
	}
	
	public String getSigningKeySize() {
		return String.valueOf(key.getSigningKeySize());
	}
	
	public String getDescription() {
		return key.getDescription();
	}
	
	public String getFingerprint() {
		return key.getFingerprint();
	}
	
	public String getAlgorithm() {
		return key.getAlgorithm().getAlgorithmName();
	}
	
	/**
	 * Caches only when the VO has an expiry; a key with no expiry returns null on each call.
	 */
	public String getExpiresOn() {
		if(expiresOn==null && key.getExpiresOn()!=null) {
			expiresOn = formatDate(key.getExpiresOn());
		}		
		return expiresOn;		
	}
	
	/**
	 * Not cached: it compares against the current clock on each call, so the result can change
	 * during a session. A missing expiry date always counts as not expired.
	 */
	public boolean isExpired() {
		boolean expired = false;
		if(key.getExpiresOn()!=null) {
			if(System.currentTimeMillis() > key.getExpiresOn().getTime()) {
				expired = true;
			}
		}
		return expired;
	}
	
	public String getCreatedBy() {
		return key.getCreatedBy();
	}
	
	/**
	 * Uses timestamp formatting rather than the date-only formatting used for the expiry.
	 */
	public String getCreatedOn() {
		if(createdOn == null)
			createdOn = formatTimestamp(key.getCreatedOn());
		return createdOn;
	}
	
	public String getModifiedBy() {
		return key.getModifiedBy();
	}
	
	public String getModifiedOn() {
		if(modifiedOn == null)
			modifiedOn = formatTimestamp(key.getModifiedOn());
		return modifiedOn;
	}

	/**
	 * @return the masterKey
	 */
	public OpenPGPKeyEntry getMasterKey() {
		return masterKey;
	}

	/**
	 * @param masterKey the masterKey to set
	 */
	public void setMasterKey(OpenPGPKeyEntry masterKey) {
		this.masterKey = masterKey;
	}

	/**
	 * @return the subKeys
	 */
	public List<OpenPGPKeyEntry> getSubKeys() {
		return subKeys;
	}

	/**
	 * @param subKeys the subKeys to set
	 */
	public void setSubKeys(List<OpenPGPKeyEntry> subKeys) {
		this.subKeys = subKeys;
	}
	
	/**
	 * Each decoded name is separated by ", " only after the first one; for example, names A and B
	 * give "A, B", and an empty list gives "".
	 */
	public String getEncryptionAlgorithms() {
		List<String> list = PGPSymmetricAlgorithms.decodeToNames(key.getEncryptionAlgorithms());
		StringBuffer sb = new StringBuffer();
		for(String name : list) {
			if(sb.length() != 0)
				sb.append(", ");
			
			sb.append(name);
		}
		return sb.toString();
	}
	
	/**
	 * Same joining rule as getEncryptionAlgorithms, applied to the hash preferences.
	 */
	public String getHashAlgorithms() {
		List<String> list = PGPHashAlgorithms.decodeToNames(key.getHashAlgorithms());
		StringBuffer sb = new StringBuffer();
		for(String name : list) {
			if(sb.length() != 0)
				sb.append(", ");
			
			sb.append(name);
		}
		return sb.toString();
	}
	
	/**
	 * Same joining rule again, applied to the compression preferences.
	 */
	public String getCompressionAlgorithms() {
		List<String> list = PGPCompressionAlgorithms.decodeToNames(key.getCompressionAlgorithms());
		StringBuffer sb = new StringBuffer();
		for(String name : list) {
			if(sb.length() != 0)
				sb.append(", ");
			
			sb.append(name);
		}
		return sb.toString();
	}
}

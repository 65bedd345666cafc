/*
 * Carries the extension attributes of a web user template: two key locations with their vault
 * names and an auth type. Accessors tagged with ExtendedAttribute carry the key names used for the
 * attribute map, and the getter and setter of each pair share one key. Key locations are exposed
 * twice, as KeyLocation objects through untagged accessors and as code strings through tagged
 * ones, so only the code strings carry a key name.
 */
package com.evtenia.ga.data.db.webusertemplate;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.ga.data.db.extension.ExtendedAttribute;

public class WebUserTemplateExtensionVO {
	
	/**
	 * Every field starts null, which the code getters report as null.
	 */
	private KeyLocation as2MessageDecryptionKeyLocation = null;
	private String as2DecryptionKeyVaultName = null;
	private KeyLocation as2MdnSignatureKeyLocation = null;
	private String as2MdnSignatureKeyVaultName = null;
	private String gas4AuthType = null;
	
	public KeyLocation getAs2DecryptionKeyLocation() {
		return as2MessageDecryptionKeyLocation;
	}
	
	public void setAs2DecryptionKeyLocation(KeyLocation as2MessageDecryptionKeyLocation) {
		this.as2MessageDecryptionKeyLocation = as2MessageDecryptionKeyLocation;
	}

	@ExtendedAttribute(keyName = "as2.decryption.keyLocation")
	public String getAs2DecryptionKeyLocationCode() {
		// Returns null rather than a code when no location is set, giving an absent value for this
		// key.
		if (as2MessageDecryptionKeyLocation == null)
			return null;
		return as2MessageDecryptionKeyLocation.getCode();
	}

	@ExtendedAttribute(keyName = "as2.decryption.keyLocation")
	public void setAs2DecryptionKeyLocationCode(String code) {
		// A null code leaves the current location unchanged instead of clearing it; a non-null
		// code is decoded by KeyLocation.parseByCode.
		if (code != null)
			as2MessageDecryptionKeyLocation = KeyLocation.parseByCode(code);
	}

	@ExtendedAttribute(keyName = "as2.decryption.keyVaultName")
	public String getAs2DecryptionKeyVaultName() {
		return as2DecryptionKeyVaultName;
	}
	
	@ExtendedAttribute(keyName = "as2.decryption.keyVaultName")
	public void setAs2DecryptionKeyVaultName(String as2DecryptionKeyVaultName) {
		this.as2DecryptionKeyVaultName = as2DecryptionKeyVaultName;
	}
	
	public KeyLocation getAs2MdnSignatureKeyLocation() {
		return as2MdnSignatureKeyLocation;
	}
	
	public void setAs2MdnSignatureKeyLocation(KeyLocation as2MdnSignatureKeyLocation) {
		this.as2MdnSignatureKeyLocation = as2MdnSignatureKeyLocation;
	}
	
	@ExtendedAttribute(keyName = "as2.mdnSignature.keyLocation")
	public String getAs2MdnSignatureKeyLocationCode() {
		if (as2MdnSignatureKeyLocation == null)
			return null;
		return as2MdnSignatureKeyLocation.getCode();
	}

	@ExtendedAttribute(keyName = "as2.mdnSignature.keyLocation")
	public void setAs2MdnSignatureKeyLocationCode(String code) {
		// Same rule as the decryption location: null keeps the current value, otherwise the code
		// is parsed.
		if (code != null)
			as2MdnSignatureKeyLocation = KeyLocation.parseByCode(code);
	}

	@ExtendedAttribute(keyName = "as2.mdnSignature.keyVaultName")
	public String getAs2MdnSignatureKeyVaultName() {
		return as2MdnSignatureKeyVaultName;
	}
	
	@ExtendedAttribute(keyName = "as2.mdnSignature.keyVaultName")
	public void setAs2MdnSignatureKeyVaultName(String as2MdnSignatureKeyVaultName) {
		this.as2MdnSignatureKeyVaultName = as2MdnSignatureKeyVaultName;
	}

	/**
	 * The key name is as4.authType although the field is gas4AuthType; the key is what pairs this
	 * getter and setter.
	 */
	@ExtendedAttribute(keyName = "as4.authType")
	public String getGas4AuthType() {
		return gas4AuthType;
	}

	@ExtendedAttribute(keyName = "as4.authType")
	public void setGas4AuthType(String gas4AuthType) {
		this.gas4AuthType = gas4AuthType;
	}

}

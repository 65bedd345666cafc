package com.evtenia.security.crypto.x509;

import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * The extended key usages a certificate can be created with; the id names the label of each.
 */
public enum ExtendedKeyUsageTypes {
	/**
	 * The ids are distinct: 1, 2 and 4.
	 */
	SERVER(1, KeyPurposeId.id_kp_serverAuth),
	CLIENT(2, KeyPurposeId.id_kp_clientAuth),
	EMAIL_PROTECTION(4, KeyPurposeId.id_kp_emailProtection);

	private final int id;
	private final KeyPurposeId purpose;

	private ExtendedKeyUsageTypes(int id, KeyPurposeId purpose) {
		this.id = id;
		this.purpose = purpose;
	}

	public int getId() {
		return id;
	}

	KeyPurposeId getPurpose() {
		return purpose;
	}

	/**
	 * @return the usage with the object identifier, or null
	 */
	static ExtendedKeyUsageTypes parseByOid(String oid) {
		for (ExtendedKeyUsageTypes type : values()) {
			// Compares with the dotted OID text the JDK returns from getExtendedKeyUsage; an
			// unknown OID gives null.
			if (type.purpose.getId().equals(oid)) {
				return type;
			}
		}
		return null;
	}
}

package com.evtenia.security.crypto.x509;

import org.bouncycastle.asn1.x509.GeneralName;

/**
 * The kinds of subject alternative name a certificate can be created with, with their tags.
 */
public enum GeneralNameType {
	/**
	 * The tags are GeneralName's choice numbers, the same numbers the JDK puts first in each
	 * subject alternative name.
	 */
	DNS_NAME(GeneralName.dNSName),
	INTERNET_MAIL_ADDRESS(GeneralName.rfc822Name),
	IP_ADDRESS(GeneralName.iPAddress),
	URI(GeneralName.uniformResourceIdentifier),
	DIRECTORY_NAME(GeneralName.directoryName);

	private final int tag;

	private GeneralNameType(int tag) {
		this.tag = tag;
	}

	int getTag() {
		return tag;
	}

	/**
	 * @return the type with the tag, or null
	 */
	static GeneralNameType parseByTag(int tag) {
		// An unknown tag gives null, so callers can skip it.
		for (GeneralNameType type : values()) {
			if (type.tag == tag) {
				return type;
			}
		}
		return null;
	}
}

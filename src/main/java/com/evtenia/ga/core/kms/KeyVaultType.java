/*
 * Maps the two vault kinds to one-letter codes: parse turns "S" into SYSTEM and "U" into USER, and
 * throws IllegalArgumentException for any other code, null included.
 */
package com.evtenia.ga.core.kms;

public enum KeyVaultType {
	SYSTEM("S"), USER("U");
	
	private String code = null;
	
	private KeyVaultType(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public static KeyVaultType parse(String code) {
		for(KeyVaultType t: KeyVaultType.values()) {
			if(t.getCode().equals(code))
				return t;
		}
		throw new IllegalArgumentException("Unsupported KeyVaultType type: " + code);
	}
}

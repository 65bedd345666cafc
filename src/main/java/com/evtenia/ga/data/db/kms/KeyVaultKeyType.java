/*
 * Maps four key kinds to the single-digit codes stored for them and back.
 */
package com.evtenia.ga.data.db.kms;

/**
 * KeyVaultKeyType enumeration.
 */
public enum KeyVaultKeyType {
	CERTIFICATE("1"),
	KEY_PAIR("2"),
	PRIVATE("3"),
	PUBLIC("4");
	
	private String code=null;
	
	KeyVaultKeyType(String code){
		this.code=code;
	}

	public String getCode(){
		return this.code;
	}
	
	/**
	 * Matching is case-insensitive; an unknown or null code finds no match and raises
	 * IllegalArgumentException.
	 */
	public static KeyVaultKeyType parse(String code){
		for (KeyVaultKeyType keyVaultType: KeyVaultKeyType.values()){
			if (keyVaultType.getCode().equalsIgnoreCase(code))
				return keyVaultType;
		}
		throw new IllegalArgumentException("No KeyVaultKeyType exists for code: "+code);
	}
}

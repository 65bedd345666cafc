/*
 * Two key kinds, each with a one-letter code stored in mek_type. parse matches codes
 * case-insensitively and throws IllegalArgumentException for any other value, including null.
 */
package com.evtenia.ga.data.db.mek;

public enum MasterEncryptionKeyType {
	INTERNAL("I"),
	EXTERNAL("E");
	
	private MasterEncryptionKeyType(String code){
		this.code=code;
	}
	private String code=null;
	
	public String getCode(){
		return this.code;
	}
	
	
	public static MasterEncryptionKeyType parse(String s){
		for(MasterEncryptionKeyType t:MasterEncryptionKeyType.values()){
			if (t.getCode().equalsIgnoreCase(s))
				return t;			
		}
		throw new IllegalArgumentException("Invalid System Secret Type: "+s);
	}




}

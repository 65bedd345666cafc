/*
 * Maps each private key encoding to the string code stored for it, and back again.
 */
package com.evtenia.ga.data.db.kms.ssh;

public enum SSHPrivateKeyFormat {
	UNKNOWN("0"), OPENSSL("1"), OPENSSL_ENCRYPTED("2"), PKCS8("3"), PKCS8_ENCRYPTED("4");
	
	private String code;
	
	SSHPrivateKeyFormat(String code){
		this.code = code;
	}
	
	public String getCode(){
		return code;
	}
	
    /**
     * Scans values in declaration order for an equal code, so "3" yields PKCS8. Null yields null,
     * and any unmatched code throws IllegalArgumentException.
     */
    public static SSHPrivateKeyFormat parse(String code) {
        if (code == null) {
          return null;
        }
        for (SSHPrivateKeyFormat f : values()) {
          if (f.getCode().equals(code)) {
            return f;
          }
        }
        throw new IllegalArgumentException("No SSHPrivateKeyFormat exists for code: " + code);
      }

}

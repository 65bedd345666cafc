/*
 * Indexing state of an audit record, stored as the string codes "0", "1" and "2"; parse maps a
 * code back and throws IllegalArgumentException for any other code, null included.
 */
package com.evtenia.ga.data.db.auditlog;

public enum AuditLogIndexStatus {
	
	NOT_INDEXED("0"),
	SUCCESS ("1"),
	FAILED ("2");
	
	private String code = null;
	
	private AuditLogIndexStatus(String code){
		this.code = code;	
	}
	

	public String getCode() {
		return code;
	}
	
	public static AuditLogIndexStatus parse(String code){
		for(AuditLogIndexStatus ts : values()){
			if(ts.code.equalsIgnoreCase(code)){
				return ts;
			}
		}
		throw new IllegalArgumentException();
	}

}

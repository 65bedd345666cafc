/*
 * Maps each address-book contact action to a code and a label, and parses a code back to its
 * constant.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public enum AddressBookActionType {
	
	ADD("addContact", "ADD"), 
	UPDATE("updateContact", "UPDATE"), 
	REMOVE("removeContact", "REMOVE"), 
	DELETE("deleteContact", "DELETE");
	
	private String code = null;
	private String label = null;
	
	private AddressBookActionType(String code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Scans values() in declaration order, matching code case-insensitively, so "ADDCONTACT"
	 * yields ADD; a label such as "ADD", or a null type, matches nothing and throws
	 * IllegalArgumentException.
	 */
	public static AddressBookActionType parse(String type) {
		for (AddressBookActionType addressBookActionType: AddressBookActionType.values()) {
			if (addressBookActionType.code.equalsIgnoreCase(type)) {
				return addressBookActionType;
			}
		}
		throw new IllegalArgumentException("Invalid Address Book Contacts Action: " + type);
	}

}

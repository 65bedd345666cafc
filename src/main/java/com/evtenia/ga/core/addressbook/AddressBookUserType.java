package com.evtenia.ga.core.addressbook;

/**
 * Who created or changed an address book entry: a web user or an admin user. The code is stored
 * with the entry.
 */
public enum AddressBookUserType {
	WEB("W"),
	ADMIN("A");

	private String code = null;

	private AddressBookUserType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the type with the given code, or null if the code is null or unknown
	 */
	public static AddressBookUserType parse(String code) {
		for (AddressBookUserType type : values()) {
			// Exact, case sensitive match: "w" is unknown, and a null code matches nothing.
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}

/*
 * Carries what deleting a contact needs: the address book name, the current email and a noFail
 * setting.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class DeleteContactParameters {
	
	private String addressBookName = null;
	private String currentEmail = null;
	/**
	 * noFail is a String, not a Boolean, and starts null; whatever text is set is returned
	 * unparsed.
	 */
	private String noFail = null;

	public DeleteContactParameters() {
		
	}

	public String getAddressBookName() {
		return addressBookName;
	}

	public void setAddressBookName(String addressBookName) {
		this.addressBookName = addressBookName;
	}

	public String getCurrentEmail() {
		return currentEmail;
	}

	public void setCurrentEmail(String currentEmail) {
		this.currentEmail = currentEmail;
	}

	public String getNoFail() {
		return noFail;
	}

	public void setNoFail(String noFail) {
		this.noFail = noFail;
	}

}

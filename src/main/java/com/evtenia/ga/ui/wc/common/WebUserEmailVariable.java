package com.evtenia.ga.ui.wc.common;

import com.evtenia.dpa.dao.WebUserVO;

/**
 * The web user's details as an email template sees them; copied from the user when built.
 */
public class WebUserEmailVariable {

	private String userName = null;
	private String emailAddress = null;
	private String firstName = null;
	private String lastName = null;
	private String organization = null;
	private String phone = null;

	/**
	 * Copies the values once, so later changes to the user do not show here. The user must not be
	 * null.
	 */
	public WebUserEmailVariable(WebUserVO user) {
		this.userName = user.getName();
		this.emailAddress = user.getEmail();
		this.firstName = user.getFirstName();
		this.lastName = user.getLastName();
		this.organization = user.getOrganization();
		this.phone = user.getPhone();
	}

	public String getUserName() {
		return this.userName;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getOrganization() {
		return this.organization;
	}

	public String getPhone() {
		return this.phone;
	}

	/**
	 * First and last name with a space between; either may be missing.
	 */
	public String getFullName() {
		// E.g. " Ann " and "Lee" give "Ann Lee". A null or blank last name gives just "Ann", and a
		// blank first name gives just "Lee". With both missing the result is an empty string,
		// never null.
		StringBuilder sb = new StringBuilder();
		if (firstName != null) {
			sb.append(firstName.trim());
		}
		if (lastName != null && !lastName.trim().isEmpty()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(lastName.trim());
		}
		return sb.toString();
	}
}

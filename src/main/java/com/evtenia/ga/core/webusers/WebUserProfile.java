package com.evtenia.ga.core.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.EmailAddress;

import java.io.Serializable;

/**
 * The public face of a web user (names, email, organization, phone, domain), as other users and
 * notification emails see it. Profiles sort by display name.
 */
public class WebUserProfile implements Serializable, Comparable<WebUserProfile> {

	private static final long serialVersionUID = 5521180931452764230L;

	private int id = 0;
	private String userName = null;
	private String firstName = null;
	private String lastName = null;
	private String email = null;
	private String organization = null;
	private String phone = null;
	private int domainId = 0;
	private String displayName = null;

	public WebUserProfile() {
	}

	public WebUserProfile(WebUserVO user) {
		this.id = user.getId();
		this.userName = user.getName();
		this.firstName = user.getFirstName();
		this.lastName = user.getLastName();
		this.email = user.getEmail();
		this.organization = user.getOrganization();
		this.phone = user.getPhone();
		// A user without a domain gets domain id 0 instead of throwing.
		this.domainId = (user.getDomain() == null) ? 0 : user.getDomain().getId();
		// Must run after the names are copied, since it reads firstName, lastName and userName.
		generateDisplayName();
	}

	/**
	 * Sets the display name from the first and last name ("First Last"); with neither it is the
	 * user name.
	 */
	public void generateDisplayName() {
		// The setters do not call this. After changing a name or the user name, call it again or
		// the display name stays stale.
		StringBuilder name = new StringBuilder();
		if (!StringUtilities.isEmpty(firstName))
			name.append(firstName.trim());
		if (!StringUtilities.isEmpty(lastName)) {
			if (name.length() > 0)
				name.append(' ');
			name.append(lastName.trim());
		}
		// Example: first name " Ann " and no last name gives "Ann". With neither name it is
		// userName, which may itself be null.
		displayName = (name.length() > 0) ? name.toString() : userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the user's email address, named by the first and last name
	 */
	public EmailAddress getEmailAddress() {
		// Built like the display name but without the user name fallback. With neither name, the
		// address gets an empty name.
		String fullName = "";
		if (!StringUtilities.isEmpty(firstName))
			fullName += firstName.trim();
		if (!StringUtilities.isEmpty(lastName))
			fullName += (fullName.isEmpty() ? "" : " ") + lastName.trim();
		return new EmailAddress(fullName, email);
	}

	@Override
	public int compareTo(WebUserProfile other) {
		// A null display name compares as empty, so profiles whose display name was never
		// generated sort first. Case is ignored, so "ann" and "Ann" compare as 0.
		String name = (displayName == null) ? "" : displayName;
		String otherName = (other.displayName == null) ? "" : other.displayName;
		return name.compareToIgnoreCase(otherName);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
}

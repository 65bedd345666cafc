package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Options for adding a web user; the user name is accepted as userName or username, and the
 * password as password or userPassword.
 */
public class AddWebUserParameters {

	/**
	 * userName and username are two spellings of one value and both are kept. When both are sent,
	 * the caller decides which one wins.
	 */
	private String userName = null;
	private String username = null;
	/**
	 * password and userPassword work the same way: both are kept, and the caller picks between
	 * them. The values are plain text.
	 */
	private String password = null;
	private String userPassword = null;
	/**
	 * Text as sent; null when left out.
	 */
	private String passwordAlgorithm = null;
	private String template = null;
	private String homeDirectory = null;
	private String firstName = null;
	private String lastName = null;
	private String email = null;
	private String organization = null;
	private String phone = null;
	private String description = null;
	/**
	 * One fingerprint per protocol; each stays null unless sent.
	 */
	private String httpsFingerprint = null;
	private String as2Fingerprint = null;
	private String as4Fingerprint = null;
	private String ftpesFingerprint = null;
	private String ftpsFingerprint = null;
	private String goFastFingerprint = null;
	private String pesitFingerprint = null;
	private String authenticationAlias = null;

	public String getUserName() {
		return this.userName;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public String getUserPassword() {
		return this.userPassword;
	}

	public String getPasswordAlgorithm() {
		return this.passwordAlgorithm;
	}

	public String getTemplate() {
		return this.template;
	}

	public String getHomeDirectory() {
		return this.homeDirectory;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getEmail() {
		return this.email;
	}

	public String getOrganization() {
		return this.organization;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getDescription() {
		return this.description;
	}

	public String getHttpsFingerprint() {
		return this.httpsFingerprint;
	}

	public String getAs2Fingerprint() {
		return this.as2Fingerprint;
	}

	public String getAs4Fingerprint() {
		return this.as4Fingerprint;
	}

	public String getFtpesFingerprint() {
		return this.ftpesFingerprint;
	}

	public String getFtpsFingerprint() {
		return this.ftpsFingerprint;
	}

	public String getGoFastFingerprint() {
		return this.goFastFingerprint;
	}

	public String getPesitFingerprint() {
		return this.pesitFingerprint;
	}

	public String getAuthenticationAlias() {
		return this.authenticationAlias;
	}
}

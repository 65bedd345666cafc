package com.evtenia.dpa.security;

import com.evtenia.ga.data.db.user.UserVO;

/**
 * The details of an administrator's login: the credentials given (or the certificate that
 * identified the user), and the administrator found once the login succeeds.
 */
public class AdminClientLoginContext extends LoginContext
{
	private UserVO adminUser = null;
	/**
	 * Only the certificate constructor sets this; a later setAdminUser leaves it unchanged.
	 */
	private boolean certificateAuthenticated = false;

	public AdminClientLoginContext(String username, String password)
	{
		super(username, password, null);
	}

	/**
	 * @param allowHashUpdate whether a successful login may store the password again with the
	 *        current hash algorithm
	 */
	public AdminClientLoginContext(String username, String password, boolean allowHashUpdate)
	{
		super(username, password, allowHashUpdate, null);
	}

	/**
	 * An answer to an authentication server's challenge, with the state the server sent.
	 */
	public AdminClientLoginContext(String username, String password, byte[] state)
	{
		super(username, password, state, null);
	}

	/**
	 * A login by client certificate: the certificate's fingerprint and the administrator it
	 * belongs to.
	 */
	public AdminClientLoginContext(String fingerprint, UserVO adminUser)
	{
		super(fingerprint);
		this.adminUser = adminUser;
		this.certificateAuthenticated = true;
		// With a null administrator the user name is not set here.
		if (adminUser != null)
			setUsername(adminUser.getName());
	}

	public UserVO getAdminUser()
	{
		return adminUser;
	}

	/**
	 * Set once a password login succeeds; it does not make the login certificate-based.
	 */
	public void setAdminUser(UserVO adminUser)
	{
		this.adminUser = adminUser;
	}

	public boolean isCertificateAuthenticated()
	{
		return certificateAuthenticated;
	}
}

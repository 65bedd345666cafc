package com.evtenia.dpa.gsftp;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.InvalidLoginTypeException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfo;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfoCache;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.sshd.Connection;
import com.maverick.sshd.PublicKeyAuthenticationProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Lets a web user log in to the SFTP service with one of the public keys assigned to the user.
 * The offered key is matched by fingerprint against the user's keys. As with the password
 * authenticator, a failure stores its exception on the connection under the loginException key,
 * and a successful login stores the user under the webuser key and the key's fingerprint under
 * the loginFingerprint key (read by the event listener for the login description).
 */
public class GSFTPPublicKeyAuthenticator extends PublicKeyAuthenticationProvider {

	/**
	 * Returns false for a refused login, with the reason stored on the connection. An SshException
	 * is rethrown as an IOException.
	 */
	@Override
	public boolean verifyPublicKey(Connection connection, String username, SshPublicKey key) throws IOException {
		try {
			// "P" marks a user restricted to password logins
			String supportedAuthType = (String) connection.getProperty(GSFTPConstants.ATTR_WEB_USER_AUTH_TYPE);
			// Any other value, null included, goes on to the listener check.
			if ("P".equals(supportedAuthType)) {
				connection.setProperty(GSFTPConstants.ATTR_LOGIN_EXCEPTION, new InvalidLoginTypeException("Public key authentication is not enabled for web user '" + username + "'"));
				// These two early refusals return at once, without the login failure delay below.
				return false;
			}

			// The listener must allow public keys or either method
			GSFTPAuthMechanismFactory factory = (GSFTPAuthMechanismFactory) connection.getContext().getAuthenticationMechanismFactory();
			AllowedAuthTypeEnum allowedAuthType = factory.lookupListenerAuthType(connection);
			if (allowedAuthType != AllowedAuthTypeEnum.PUBLIC_KEY && allowedAuthType != AllowedAuthTypeEnum.EITHER) {
				connection.setProperty(GSFTPConstants.ATTR_LOGIN_EXCEPTION, new InvalidLoginTypeException("Public key authentication is not enabled for this connection"));
				return false;
			}

			// Disabled, expired and unknown users fail here
			WebUserVO webUserDetails = WebUserLoginUtilities.getWebUserDetails(username);

			String fingerprint = key.getFingerprint();
			// A key that is not the user's is thrown as a login exception, so it gets the same
			// stored reason and delay as the other failures.
			if (!hasKey(webUserDetails.getId(), fingerprint))
				throw new InvalidLoginTypeException("The public key '" + fingerprint + "' is not assigned to web user '" + username + "'");

			// The same restrictions a password login passes through
			GSFTPListenerInfo myListener = GSFTPListenerInfoCache.getInstance().findInfoByAddress(connection.getLocalAddress(), connection.getLocalPort());
			WebUserLoginUtilities.checkIP(webUserDetails, (InetSocketAddress) connection.getRemoteSocketAddress());
			WebUserLoginUtilities.checkLimits(webUserDetails);
			if (myListener != null)
				WebUserLoginUtilities.checkDomainRestriction(webUserDetails, myListener);

			if (!webUserDetails.isGSFTPServiceAllowed())
				throw new NoAuthorizationException("User is not authroized to access SFTP service");

			// A key login carries no password; keep one the password step may already have set
			DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
			principal.setId(webUserDetails.getId());
			principal.setName(webUserDetails.getName());
			Object previous = connection.getProperty(GSFTPConstants.ATTR_WEB_USER);
			if (previous instanceof WebUserVO && ((WebUserVO) previous).getDefaultWebUserPrincipal() != null)
				principal.setPassword(((WebUserVO) previous).getDefaultWebUserPrincipal().getPassword());
			webUserDetails.setDefaultWebUserPrincipal(principal);

			connection.setProperty(GSFTPConstants.ATTR_WEB_USER, webUserDetails);
			// The fingerprint is stored only on success, together with the user.
			connection.setProperty(GSFTPConstants.ATTR_LOGIN_FINGERPRINT, fingerprint);
			return true;
		} catch (LoginException le) {
			connection.setProperty(GSFTPConstants.ATTR_LOGIN_EXCEPTION, le);
			try {
				// Every thrown login failure holds this thread for the daemon's delay. If
				// interrupted, the flag is restored and the login is still refused.
				Thread.sleep(GSFTPService.getInstance().getDaemon().getLoginFailureDelay());
			} catch (InterruptedException ie1) {
				Thread.currentThread().interrupt();
			}
			return false;
		} catch (SshException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Whether one of the user's keys has this fingerprint (compared ignoring case).
	 */
	private static boolean hasKey(int userId, String fingerprint) throws LoginException {
		try {
			List<SSHKeyVO> keys = SSHKeyAPI.getWebUserKeys(userId);
			// A user with no key list has no key to match.
			if (keys == null)
				return false;
			for (SSHKeyVO vo : keys) {
				// Keys with no fingerprint never match.
				if (vo.getFingerprint() != null && vo.getFingerprint().equalsIgnoreCase(fingerprint))
					return true;
			}
			return false;
		} catch (DAOException ex) {
			// A database failure is reported as an UnexpectedLoginException rather than as a key
			// mismatch.
			throw new UnexpectedLoginException(ex);
		}
	}
}

package com.evtenia.dpa.gsftp;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.InvalidLoginTypeException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfo;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfoCache;
import com.maverick.sshd.Connection;
import com.maverick.sshd.PasswordAuthenticationProvider;
import com.maverick.sshd.platform.PasswordChangeException;

import java.io.IOException;
import java.net.InetSocketAddress;

public class GSFTPPasswordAuthenticator extends PasswordAuthenticationProvider {

	/**
	 * Any failure stores its exception on the connection under the loginException key, which the
	 * event listener later reads to build the failure event.
	 */
	public boolean verifyPassword(Connection connection, String username, String password) throws PasswordChangeException, IOException {
		// Try and login
		try {			
			// Get the 'supported' auth type (if we have one)
			String supportedAuthType = (String) connection.getProperty("com.evtenia.dpa.services.webuser.authtype");
			
			// "K" marks a user restricted to public key logins; this check runs before any
			// credential work.
			if (supportedAuthType != null && supportedAuthType.equals("K")) {
				// The web user only supports public key authentication
				connection.setProperty("com.evtenia.dpa.loginException", new InvalidLoginTypeException("Password authentication is not enabled for web user '" + username + "'"));

				return false;
			}
			
			// Get the auth mechanism factory so we can get at the listener specific auth type config
			GSFTPAuthMechanismFactory factory = (GSFTPAuthMechanismFactory) connection.getContext().getAuthenticationMechanismFactory();
			AllowedAuthTypeEnum allowedAuthType = factory.lookupListenerAuthType(connection);

			// The listener must allow password or either method; other settings reject the attempt
			// before the password is checked.
			if (allowedAuthType != AllowedAuthTypeEnum.PASSWORD && allowedAuthType != AllowedAuthTypeEnum.EITHER) {
				connection.setProperty("com.evtenia.dpa.loginException", new InvalidLoginTypeException("Password authentication is not enabled for this connection"));

				return false;
			}
			
			// Get the listener that we connected to i.e. the local address/port
			GSFTPListenerInfo myListener = GSFTPListenerInfoCache.getInstance().findInfoByAddress(connection.getLocalAddress(), connection.getLocalPort());

			// Try and login
			WebClientLoginContext ctx = new WebClientLoginContext(username, password, (InetSocketAddress)connection.getRemoteSocketAddress(), myListener);
			// Throws LoginException on bad credentials. That is handled below, including the
			// configured delay.
			LoginMethods.getCache().loginWebUser(ctx);

			// Set the static info
			WebUserVO webUserDetails = WebUserLoginUtilities.getWebUserDetails(username);
			DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
			principal.setId(webUserDetails.getId());
			principal.setName(webUserDetails.getName());
			// The principal keeps the plain password, which later code may need for the session.
			principal.setPassword(password);
			webUserDetails.setDefaultWebUserPrincipal(principal);
			
			// Additional checks
			if (!webUserDetails.isGSFTPServiceAllowed())
				throw new NoAuthorizationException("User is not authroized to access SFTP service");

			// Set the web user details on the connection
			connection.setProperty("com.evtenia.dpa.services.webuser", webUserDetails);

			// All done
			return true;
		} catch (LoginException le) {
			connection.setProperty("com.evtenia.dpa.loginException", le);
			
			// Delay login failure
			try {
				// This blocks the authenticating thread to slow repeated guessing. An interruption
				// is printed and the method still returns false.
				Thread.sleep(GSFTPService.getInstance().getDaemon().getLoginFailureDelay());
			} catch (InterruptedException ie1) {
				ie1.printStackTrace();
			}
			
			return false;
		} 
	}

	/**
	 * Password changes over SFTP are never supported.
	 */
	public boolean changePassword(Connection connection, String username, String oldPassword, String newPassword) throws PasswordChangeException, IOException {
		return false;
	}
}

/*
 * Authenticates FTP logins for one FTP service against the web user store. authenticate sends a
 * username-only request to the certificate login and a username-and-password request to the
 * password login, and rejects any other kind. Both paths find the listener for the local address
 * and port the client reached. They then read the per-service auth type and registered SHA-1
 * fingerprint from the user record, check the client certificate chain where required, and wrap
 * the record in a GFTPUser. The certificate path throws PasswordRequiredException whenever the
 * certificate alone cannot decide, so the client is left to send a password.
 */
package com.evtenia.dpa.gftp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.AbstractFtpService;
import com.evtenia.dpa.services.GFTPSService;
import com.evtenia.dpa.services.GFTPService;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.gftp.GFTPListenerInfoCache;
import com.evtenia.ga.core.services.gftps.GFTPSListenerInfoCache;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.ssl.UserSANDNValidationType;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;
import com.evtenia.security.ssl.util.CertificateTrustUtilities;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.EnumSet;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.PasswordRequiredException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.UsernameAuthentication;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.UserMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GFTPUserManager implements UserManager {

	private static Logger LOGGER = LoggerFactory.getLogger(GFTPUserManager.class);
	
	/**
	 * Chooses which listener cache and which per-user FTPES or FTPS settings are read. A service
	 * that is neither GFTPService nor GFTPSService leaves the auth type null, which the
	 * certificate path answers with a password request and the password path rejects.
	 */
	private AbstractFtpService service = null;
	
	public GFTPUserManager(AbstractFtpService service) {
		this.service = service;
	}
	
	@Override
	public void delete(String username) throws FtpException {
	}

	/**
	 * Reports no user as existing; this and the other lookup and storage members never touch the
	 * web user store, which only authenticate consults.
	 */
	@Override
	public boolean doesExist(String username) throws FtpException {
		return false;
	}

	@Override
	public User authenticate(Authentication authentication)
			throws AuthenticationFailedException {
		// A username-only request carries no password and is handled as a certificate login.
		if(authentication instanceof UsernameAuthentication) {
			return handleLogin((UsernameAuthentication) authentication);
		}
		else if(authentication instanceof UsernamePasswordAuthentication) {
			return handleLogin((UsernamePasswordAuthentication) authentication);
		}
		// Any other Authentication implementation is rejected.
		throw new AuthenticationFailedException();
	}

	@Override
	public String getAdminName() throws FtpException {
		return null;
	}

	@Override
	public String[] getAllUserNames() throws FtpException {
		return null;
	}

	@Override
	public User getUserByName(String username) throws FtpException {
		return null;
	}

	@Override
	public boolean isAdmin(String username) throws FtpException {
		return false;
	}

	@Override
	public void save(User user) throws FtpException {
	}
	
	private User handleLogin(UsernameAuthentication auth) throws AuthenticationFailedException {
		
		// we are checking the certificate in here with UsernameAuthentication
		
		UserMetadata meta = auth.getUserMetadata(); 
		
		if(!meta.isSecureSession()) {
			// certificate login requires a secure session
			throw new PasswordRequiredException();
		}
		
		// The chain comes from the TLS handshake; a client that sent none is asked for a password
		// instead.
		Certificate[] certs = meta.getCertificateChain();
		if(certs == null || certs.length == 0) {
			throw new PasswordRequiredException();
		}

		// In a TLS chain index 0 is the client's own certificate, so only it is fingerprinted; the
		// whole chain still goes to the trust check later.
		Certificate clientCert = certs[0];		// client certificate to check against

		try {
			ListenerInfo listener = null;
			
			// The listener is found by the local IP and port the client connected to, in the cache
			// for this service type, and is later passed to the domain restriction check.
			if(service instanceof GFTPService) {
				listener = GFTPListenerInfoCache.getInstance().findInfoByAddress(auth.getUserMetadata().getLocalSocketAddress().getAddress().getHostAddress(), auth.getUserMetadata().getLocalSocketAddress().getPort());
			}
			else if(service instanceof GFTPSService) {
				listener = GFTPSListenerInfoCache.getInstance().findInfoByAddress(auth.getUserMetadata().getLocalSocketAddress().getAddress().getHostAddress(), auth.getUserMetadata().getLocalSocketAddress().getPort());				
			}
			// An unknown username raises NoDataFoundException, which the catch below turns into a
			// password request rather than a failure.
			WebUserVO webUser = WebUserAPI.findWebUserForLogin(auth.getUsername());
			
			// check the user and its certificate
			String authType = null;
			String fingerprint = null;
			UserSANDNValidationType userSanDnType = null;
			UserSANDNValidationType emailSanDnType = null;
			
			// Each service keeps its own auth type, fingerprint and DN/SAN validation flags: the
			// FTPS fields for GFTPSService, the FTPES fields for GFTPService.
			if(service instanceof GFTPSService) {
				if(!webUser.isGFTPSServiceAllowed()) {
					throw new PasswordRequiredException();		// fall back to password authentication
				}
				authType = webUser.getGftpsAuthType();
				fingerprint = webUser.getFtpsFingerprint();
				userSanDnType = UserSANDNValidationType.FTPS_USERNAME;
				emailSanDnType = UserSANDNValidationType.FTPS_EMAIL;
			}
			else if(service instanceof GFTPService) {
				if(!webUser.isGFTPServiceAllowed()) {
					throw new PasswordRequiredException();		// fall back to password authentication
				}
				authType = webUser.getGftpesAuthType();
				fingerprint = webUser.getFtpesFingerprint();
				userSanDnType = UserSANDNValidationType.FTPES_USERNAME;
				emailSanDnType = UserSANDNValidationType.FTPES_EMAIL;
			}
			// "P" = password only, "B" = password and certificate
			if(StringUtilities.isEmpty(authType) || "P".equals(authType) || "B".equals(authType)) {
				throw new PasswordRequiredException();
			}

			// check fingerprint
			CertificateInfo clientCertInfo = new CertificateInfo(clientCert);
			String sha1Fp = clientCertInfo.getSha1Fingerprint();
			
			// An exact match is required, so a null registered fingerprint always fails here,
			// whereas the password path skips the match when none is registered.
			if(!sha1Fp.equals(fingerprint)) {
				throw new AuthenticationFailedException("Fingerprint of the supplied certificate (" + sha1Fp + ") does not match with the registered fingerprint (" + fingerprint + ")");
			}
			
			// check ip, sessions, limits, domain restriction and filesystem
			WebUserLoginUtilities.checkIP(webUser, auth.getUserMetadata().getRemoteSocketAddress());
			WebUserLoginUtilities.checkSessions(webUser);
			WebUserLoginUtilities.checkLimits(webUser);
			WebUserLoginUtilities.checkDomainRestriction(webUser, listener);
			// Like the checks just above, its return value is ignored. An exception from any of
			// them ends the login through the catches below, as an AuthenticationFailedException
			// unless it is a NoDataFoundException.
			WebUserLoginUtilities.loadWebUserVirtualFileSystem(webUser);
			
			// check if account is enabled
			if (!webUser.isEnabledForLogin())
				throw new AccountDisabledException("Account is disabled");

			// check if account is expired
			if (webUser.isAccountExpired())
				throw new AccountExpiredException("Account is expired");
		
			// The full chain is checked for client use. Whether the username must match the DN,
			// and the email the SAN or DN, follows the per-service flags picked above. A
			// CertificateException ends as an authentication failure via GenericLoginException.
			EnumSet<CertificateTrustContext> ctx = EnumSet.of(CertificateTrustContext.CLIENT);
			try {
				CertificateTrustPolicy lp = new CertificateTrustPolicy();
				lp.setContexts(ctx);
				lp.setCheckingUsernameAgainstDn(webUser.isValidateDnUserName(userSanDnType));
				lp.setCheckingEmailsAgainstSanDn(webUser.isValidateSanDnEmailAddress(emailSanDnType));
				
				CertificateTrustSubject subject = new CertificateTrustSubject();
				subject.setUsername(webUser.getName());
				subject.setEmail(webUser.getEmail());
						
				CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(certs, lp, subject);
			} catch (CertificateException e) {
				throw new GenericLoginException(e.getMessage(), e);
			}

			// The flag is true only when GFTPService, the service using the FTPES settings,
			// handled the login.
			return new GFTPUser(webUser, (service instanceof GFTPService));
		}
		
		catch (NoDataFoundException e) {
			// An unknown username becomes a password request, not an authentication failure.
			throw new PasswordRequiredException();
		}
		catch(AuthenticationFailedException ae) {
			// Rethrown as is, so PasswordRequiredException and the fingerprint message are not
			// rewrapped by the Throwable catch.
			throw ae;
		}
		catch (Throwable e) {
			// Every other Throwable, Errors included, becomes an authentication failure carrying
			// the original message.
			throw new AuthenticationFailedException(e.getMessage(), e);
		}		
	}
	
	/**
	 * Runs the regular web user login first; certificate checks follow only for auth types "B" and
	 * "C", while "P" needs the password alone.
	 */
	private User handleLogin(UsernamePasswordAuthentication auth) throws AuthenticationFailedException {
		String username = auth.getUsername();
		String password = auth.getPassword();
		
		try {
			ListenerInfo listener = null;
			
			if(service instanceof GFTPService) {
				listener = GFTPListenerInfoCache.getInstance().findInfoByAddress(auth.getUserMetadata().getLocalSocketAddress().getAddress().getHostAddress(), auth.getUserMetadata().getLocalSocketAddress().getPort());
			}
			else if(service instanceof GFTPSService) {
				listener = GFTPSListenerInfoCache.getInstance().findInfoByAddress(auth.getUserMetadata().getLocalSocketAddress().getAddress().getHostAddress(), auth.getUserMetadata().getLocalSocketAddress().getPort());				
			}

			WebClientLoginContext context = new WebClientLoginContext(username, password, auth.getUserMetadata().getRemoteSocketAddress(), listener);
			// Nothing is returned, so a rejected login can only surface as an exception, which the
			// catches below turn into AuthenticationFailedException.
			LoginMethods.getCache().loginWebUser(context);

			// The record is reloaded by name once the login has passed, to read the per-service
			// settings below.
			WebUserVO dbUser = WebUserLoginUtilities.getWebUserDetails(username);
						
			// attach the login principal to the user
			DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
			// The principal keeps the password exactly as the client sent it and travels with the
			// record into GFTPUser.
			principal.setId(dbUser.getId());
			principal.setName(dbUser.getName());
			principal.setPassword(password);
			dbUser.setDefaultWebUserPrincipal(principal);
	
			// check auth type
			String authType = null;
			String fingerprint = null;
			UserSANDNValidationType userSanDnType = null;
			UserSANDNValidationType emailSanDnType = null;
			
			// Unlike the certificate path, a user not allowed on this service fails outright
			// instead of falling back.
			if(service instanceof GFTPService) {
				if(!dbUser.isGFTPServiceAllowed()) {
					throw new GenericLoginException("User does not have permission to access FTP service");
				}
				authType = dbUser.getGftpesAuthType();
				fingerprint = dbUser.getFtpesFingerprint();
				userSanDnType = UserSANDNValidationType.FTPES_USERNAME;
				emailSanDnType = UserSANDNValidationType.FTPES_EMAIL;
			}
			else if(service instanceof GFTPSService) {
				if(!dbUser.isGFTPSServiceAllowed()) {
					throw new GenericLoginException("User does not have permission to access FTPS service");
				}
				authType = dbUser.getGftpsAuthType();
				fingerprint = dbUser.getFtpsFingerprint();
				userSanDnType = UserSANDNValidationType.FTPS_USERNAME;
				emailSanDnType = UserSANDNValidationType.FTPS_EMAIL;
			}
			// An empty auth type is a hard failure here, while the certificate path answers it
			// with a password request.
			if(StringUtilities.isEmpty(authType)) {
				throw new AuthenticationFailedException("Auth type could not be determined for the user, corrupt userdatabase?");
			}

			// check certs
			// "B" = password and certificate, "C" = certificate only
			if("B".equals(authType) || "C".equals(authType)) {
				// With "B" or "C" a secure session and a client certificate are required even
				// after a correct password.
				if(!auth.getUserMetadata().isSecureSession()) {
					throw new AuthenticationFailedException("Client certificates are required to complete the authentication");
				}
				Certificate[] certs = auth.getUserMetadata().getCertificateChain();
				
				{ 
					// certificate check is required
					if(certs == null || certs.length == 0) {
						throw new AuthenticationFailedException("Client certificates are required to complete the authentication");
					}
				
					// check fingerprint
					Certificate clientCert = certs[0];		// client certificate to check against
					
					CertificateInfo clientCertInfo = new CertificateInfo(clientCert);
					String sha1Fp = clientCertInfo.getSha1Fingerprint();
					// With no registered fingerprint the match is skipped and only the chain trust
					// check applies.
					if(!StringUtilities.isEmpty(fingerprint)) {
						if(!sha1Fp.equals(fingerprint)) {
							throw new AuthenticationFailedException("Fingerprint of the supplied certificate (" + sha1Fp + ") does not match with the registered fingerprint (" + fingerprint + ")");
						}
					}			

					// Same chain trust check as in the certificate path, using this service's DN
					// and SAN flags.
					EnumSet<CertificateTrustContext> ctx = EnumSet.of(CertificateTrustContext.CLIENT);
					try {
						CertificateTrustPolicy lp = new CertificateTrustPolicy();
						lp.setContexts(ctx);
						lp.setCheckingUsernameAgainstDn(dbUser.isValidateDnUserName(userSanDnType));
						lp.setCheckingEmailsAgainstSanDn(dbUser.isValidateSanDnEmailAddress(emailSanDnType));

						CertificateTrustSubject subject = new CertificateTrustSubject();
						subject.setUsername(dbUser.getName());
						subject.setEmail(dbUser.getEmail());
						
						CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(certs, lp, subject);
					} catch (CertificateException e) {
						throw new GenericLoginException(e.getMessage(), e);
					}
				}
			}
			
			return new GFTPUser(dbUser, (service instanceof GFTPService));
		}
		catch(LoginException e) {
			// A LoginException has its stack trace printed before being wrapped with its message.
			e.printStackTrace();
			throw new AuthenticationFailedException(e.getMessage(), e);
		}
		catch (Throwable e) {
			throw new AuthenticationFailedException(e.getMessage(), e);
		}
	}
	
}

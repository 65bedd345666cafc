/*
 * Authenticates GoFast logins in one of two ways. With a non-empty password it runs the shared
 * web-user login and then applies certificate checks according to the user's GoFast auth type.
 * Without one it requires a client certificate whose SHA-1 fingerprint matches the registered one,
 * and it runs the IP, session, limit, domain and account checks itself. Both paths find the
 * listener by the connection's local address, validate the client chain under a CLIENT trust
 * policy, and return a GoFastUserImpl tied to the UserSession registered for the channel's remote
 * address. Refusals surface as GoFastException code -21 and unexpected throwables as code -11.
 */
package com.evtenia.ga.core.services.gofast;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.gofast.common.GoFastException;
import com.evtenia.gofast.common.StringUtilities;
import com.evtenia.gofast.server.Connection;
import com.evtenia.gofast.server.UserSession;
import com.evtenia.gofast.server.UserSessionManager;
import com.evtenia.gofast.server.impl.GoFastAuthManager;
import com.evtenia.gofast.server.impl.GoFastUser;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;
import com.evtenia.security.ssl.UserSANDNValidationType;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;
import com.evtenia.security.ssl.util.CertificateTrustUtilities;

import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.EnumSet;

public class GoFastAuthManagerImpl implements GoFastAuthManager{
	private int maxLogins=0;
	private int maxLoginFailures=0;
	private int loginFailureDelay=0;
	
	/**
	 * The three limits are only stored and returned by the getters below; no login path in this
	 * class reads them.
	 */
	public GoFastAuthManagerImpl(int maxLogins,int maxLoginFailures,int loginFailureDelay) {
		this.maxLogins=maxLogins;
		this.maxLoginFailures=maxLoginFailures;
		this.loginFailureDelay=loginFailureDelay;
	}

	@Override
	public GoFastUser authenticate(String username, String password,
			Connection connection) throws GoFastException {

		GoFastUser goFastUser=null;
		// The password decides the path: for example "alice" with an empty password goes to the
		// certificate-only overload, while "alice" with any password goes to the password
		// overload.
		if(!StringUtilities.isEmpty(password))
			goFastUser=handleLogin(username,password,connection);
		else
			goFastUser=handleLogin(username,connection);
		return goFastUser;
	}
	
	private GoFastUser handleLogin(final String username,
			final Connection connection) throws GoFastException {
		
		//Get the certificate supplied by the user
		final Certificate[] userCertificates=connection.getClientCertificates();
		// The certificate-only path has nothing to authenticate with unless the connection
		// presented at least one client certificate; only the first one is fingerprinted, while
		// the whole array is passed to the chain check later.
		if(userCertificates==null || userCertificates.length==0)
			throw new GoFastException((byte)-21,"No certificates found.");
		
		final Certificate certificate=userCertificates[0];
		try{
			WebUserVO webUser = WebUserAPI.findWebUserForLogin(username);
			String username0=null;
			String password=null;
			if(!webUser.isGoFastServiceAllowed())
				throw new GoFastException((byte)-21,"User does not have permission to access GoFast service");
			
			String authType=webUser.getGoFastAuthType();
			String registeredFP=webUser.getGoFastFingerprint();
			// Auth types "P" and "B" and a missing type all demand a password, so they are refused
			// here; only other types such as "C" continue without one.
			if(StringUtilities.isEmpty(authType) || 
					"P".equals(authType) || 
					"B".equals(authType))
				throw new GoFastException((byte)-21,"Password is required.");
			
			String sha1FP=new CertificateInfo(certificate).getSha1Fingerprint();
			// The comparison is an exact string match, so a user with no registered fingerprint
			// can never pass this path.
			if(!sha1FP.equals(registeredFP))
				throw new GoFastException((byte)-21,"Fingerprint of the supplied certificate ("
					+sha1FP+") does not match with the registered fingerprint ("+registeredFP+")");

	        //Checks for authorized ip addresses if provided in userdatabase
	        WebUserLoginUtilities.checkIP(webUser, connection.getRemoteSocketAddress());
	        
	        //Check for max sessions for the user if provided in userdatabase
	        WebUserLoginUtilities.checkSessions(webUser);
	        
	        //Check for exceeding the max allowed storage by limiter policy
	        WebUserLoginUtilities.checkLimits(webUser);
	        
	        //Get the info of the listener the connection arrived on
	        GoFastListenerInfo listenerInfo=getListenerInfo(connection);
	        
	        //Check for domain restrictions if required
	        WebUserLoginUtilities.checkDomainRestriction(webUser, listenerInfo);
	    	
	        //Wrap the user filesystem properties into a virtual filesystem
	        WebUserLoginUtilities.loadWebUserVirtualFileSystem(webUser);
	        
	        // These account-state checks run after the utility checks above, so a LoginException
	        // thrown by those utilities is reported before a disabled or expired account.
	        if(!webUser.isEnabledForLogin())
				throw new GoFastException((byte)-21,"Account is disabled");
	        if(webUser.isAccountExpired())
				throw new GoFastException((byte)-21,"Account is expired");

			// The chain is validated for client use; per the user's GoFast settings the policy may
			// also require the username to match the certificate DN and the email to match the SAN
			// or DN.
			EnumSet<CertificateTrustContext> contexts = EnumSet.of(CertificateTrustContext.CLIENT);
			
		    try {
		        CertificateTrustPolicy policy=new CertificateTrustPolicy();
		        policy.setContexts(contexts);
		        policy.setCheckingUsernameAgainstDn(webUser.isValidateDnUserName(UserSANDNValidationType.GOFAST_USERNAME));
		        policy.setCheckingEmailsAgainstSanDn(webUser.isValidateSanDnEmailAddress(UserSANDNValidationType.GOFAST_EMAIL));
		        CertificateTrustSubject subject=new CertificateTrustSubject();
		        subject.setUsername(webUser.getName());
		        subject.setEmail(webUser.getEmail());
		        CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(userCertificates,policy,subject);
		        
		    } catch (CertificateException e) {
				throw new GoFastException((byte)-21,e.getMessage());
		    }
		    
		    // The session is looked up by the channel's remote address, so it must already be
		    // registered with UserSessionManager under that address.
		    UserSession session=UserSessionManager.getInstance().get((InetSocketAddress)connection.getChannel().remoteAddress());
		    return new GoFastUserImpl(webUser,session);

		}catch (NoDataFoundException e) {
			// NoDataFoundException from the user lookup is reported as an unknown user with the
			// same -21 code as other refusals.
			throw new GoFastException((byte)-21,"No user found");
		} catch (LoginException e) {
			throw new GoFastException((byte)-21,e.getMessage(),e);
		}catch(GoFastException e1){
			// GoFastException is rethrown as is so that its own code is not rewrapped as -11 by
			// the catch-all below.
			throw e1;
		}catch(Throwable t){
			throw new GoFastException((byte)-11,t.getMessage(),t);
		}
	}
	
	/**
	 * Password path: the shared login runs first, and GoFast-specific rules are applied only to a
	 * user who has already passed it.
	 */
	private GoFastUser handleLogin(final String username,
			final String password, final Connection connection) throws GoFastException {
		try{
			GoFastListenerInfo listenerInfo=getListenerInfo(connection);
			WebClientLoginContext ctx= new WebClientLoginContext(username, password, connection.getRemoteSocketAddress(), listenerInfo);
			// A LoginException from this login is caught below and reported with code -21 and the
			// login's message.
			LoginMethods.getCache().loginWebUser(ctx);
			WebUserVO webUser = WebUserLoginUtilities.getWebUserDetails(username);
			// The principal attached to the user record carries the id, the name and the password
			// as entered.
			DefaultWebUserPrincipal webUserPrincipal=new DefaultWebUserPrincipal();
			webUserPrincipal.setId(webUser.getId());
			webUserPrincipal.setName(webUser.getName());
			webUserPrincipal.setPassword(password);
			webUser.setDefaultWebUserPrincipal(webUserPrincipal);
			String username0=null;
			String password0=null;
			if(!webUser.isGoFastServiceAllowed())
				throw new GoFastException((byte)-21,"User does not have permission to access GoFast service");

			String authType=webUser.getGoFastAuthType();
			// Unlike the certificate-only path, an empty auth type here is treated as a data error
			// rather than as a password user.
			if(StringUtilities.isEmpty(authType))
				throw new GoFastException((byte)-21,"Auth type could not be determined for the user, corrupt userdatabase?");
			String registeredFP=webUser.getGoFastFingerprint();
			
			final Certificate[] userCertificates=connection.getClientCertificates();
			// Types "B" and "C" require a certificate in addition to the password; any other type,
			// such as "P", returns after the password login alone.
			if("B".equals(authType) || "C".equals(authType)){
				if(userCertificates==null || userCertificates.length==0)
					throw new GoFastException((byte)-21,"Client certificates are required to complete the authentication");
				
				String fprint=X509Utilities.getFingerprint(userCertificates[0],"SHA1");
				if(StringUtilities.isEmpty(registeredFP)){}
				// Here the fingerprint is compared only when one is registered; with none
				// registered any certificate that passes the chain check is accepted.
				if(!StringUtilities.isEmpty(registeredFP)){
					if(!fprint.equals(registeredFP))
						throw new GoFastException((byte)-21,"Fingerprint of the supplied certificate ("
							+fprint+") does not match with the registered fingerprint ("+registeredFP+")");
				}
				
				// The trust policy mirrors the certificate-only path: CLIENT context with optional
				// DN username and SAN or DN email matching.
				EnumSet<CertificateTrustContext> ctx0 = EnumSet.of(CertificateTrustContext.CLIENT);
			    try {
			        CertificateTrustPolicy policy=new CertificateTrustPolicy();
			        policy.setContexts(ctx0);
			        policy.setCheckingUsernameAgainstDn(webUser.isValidateDnUserName(UserSANDNValidationType.GOFAST_USERNAME));
			        policy.setCheckingEmailsAgainstSanDn(webUser.isValidateSanDnEmailAddress(UserSANDNValidationType.GOFAST_EMAIL));
			        CertificateTrustSubject subject=new CertificateTrustSubject();
			        subject.setUsername(webUser.getName());
			        subject.setEmail(webUser.getEmail());
			        CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(userCertificates,policy,subject);
			        
			    } catch (CertificateException e) {
					throw new GoFastException((byte)-21,e.getMessage());
			    }
			}

		    UserSession session=UserSessionManager.getInstance().get((InetSocketAddress)connection.getChannel().remoteAddress());
		    return new GoFastUserImpl(webUser,session);

		} catch (LoginException e) {
			throw new GoFastException((byte)-21,e.getMessage(),e);
		}catch(GoFastException e1){
			throw e1;
		}catch(Throwable t){
			throw new GoFastException((byte)-11,t.getMessage(),t);
		}
	}

	//Looks up the listener configuration by the local address and port the connection arrived on
	private GoFastListenerInfo getListenerInfo(Connection connection) {
    	GoFastListenerInfo listenerInfo=GoFastListenerInfoCache.getInstance().
    			findInfoByAddress(connection.getLocalSocketAddress().getAddress().getHostAddress(),
    					connection.getLocalSocketAddress().getPort());
    	return listenerInfo;
	}

	public int getMaxLogins() {
		return maxLogins;
	}

	public int getMaxLoginFailures() {
		return maxLoginFailures;
	}

	public int getLoginFailureDelay() {
		return loginFailureDelay;
	}

}

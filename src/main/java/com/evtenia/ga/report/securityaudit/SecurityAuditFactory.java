package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.security.SecurityConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton built lazily by the holder idiom: the JVM initializes the holder class on first
 * getInstance call, giving thread-safe creation without locking.
 */
public class SecurityAuditFactory {	
	
	private SecurityAuditFactory() {	
	}
	
	private static class SecurityAuditFactoryHolder {
    	public static final SecurityAuditFactory INSTANCE = new SecurityAuditFactory();
	}

	public static final SecurityAuditFactory getInstance() {
    	return SecurityAuditFactoryHolder.INSTANCE;
	} 	
	
	/**
	 * Returns a fresh list on every call, so checks hold no state between audits and callers may
	 * modify the list freely.
	 */
	public List<AbstractAuditCheck> getChecks() {
		List<AbstractAuditCheck> checks = new ArrayList<AbstractAuditCheck>();
		
		/*
		 * Basic/Required Checks
		 */
		
		//GoAnywhere Gateway Servers
		checks.add(new AuditGoAnywhereGatewayCheck());	
				
	    // Default User: Administrator
	    checks.add(new AuditDefaultUserCheck("administrator", SecurityConstants.ADMIN_USER_ID));

	    // Default User: Root
	    checks.add(new AuditDefaultUserCheck("root", SecurityConstants.ROOT_USER_ID));

	    // Default SSL Key Self-Signed: Admin Server
	    checks.add(new AuditDefaultSSLKeyCheck(AuditService.ADMIN_SERVER));
	    
	    // Default SSL Key Self-Signed: HTTPS Server
	    checks.add(new AuditDefaultSSLKeyCheck(AuditService.HTTPS_SERVICE));
	    
	    // Default SSL Key Self-Signed: FTP Server
	    checks.add(new AuditDefaultSSLKeyCheck(AuditService.FTP_SERVICE));

	    // Default SSL Key Self-Signed: FTPS Server
	    checks.add(new AuditDefaultSSLKeyCheck(AuditService.FTPS_SERVICE));
	    
	    // Default SSH Keys
	    checks.add(new AuditDefaultSSHKeyCheck());	    

	    // Default SFTP Software Version in Banner
	    checks.add(new AuditDefaultSFTPSoftwareVersionCheck());

	    // Embedded Derby Database
	    checks.add(new AuditEmbeddedDerbyCheck());	    
	    
		/*
		 * Preferred Checks
		 */
	    
	    // Unencrypted Interfaces: HTTPS Server
	    checks.add(new AuditPlainHTTPCheck(AuditService.HTTPS_SERVICE));
	    
	    // Unencrypted Interfaces: Admin Server
	    checks.add(new AuditPlainHTTPCheck(AuditService.ADMIN_SERVER));
	    
	    //GoAnywhere Gateway HTTPS Enabled
	    checks.add(new AuditGoAnywhereGatewayEncryptedCheck());
	    
	    //GoAnywhere Gateway Shared Secret 
	    checks.add(new AuditGoAnywhereGatewaySharedSecretCheck());
	    
		// Weak SSL Protocol: Admin Server
	    checks.add(new AuditWeakSSLProtocolCheck(AuditService.ADMIN_SERVER));
	    
		// Weak SSL Protocol: HTTPS Server
	    checks.add(new AuditWeakSSLProtocolCheck(AuditService.HTTPS_SERVICE));	    

	    // Plain FTP Protocol Enabled
	    checks.add(new AuditPlainFTPCheck());
	    
	    //Weak SSL Protocol: FTP Server (TLS SETTINGS)
	    checks.add(new AuditWeakSSLProtocolCheck(AuditService.FTP_SERVICE));
	    
	    //Weak SSL Protocol: FTPS Server (TLS SETTINGS)
	    checks.add(new AuditWeakSSLProtocolCheck(AuditService.FTPS_SERVICE));	    
	    
	    // Weak SecureMail Message Password Settings
	    checks.add(new AuditSecureMailPwdCheck());	    
	    
	    // Administrator Browser Session Password Settings: Max Password Tries
	    checks.add(new AuditAdminBrowserPwdCheck());
	    
	    // WebUser Browser Session Password Settings: Max Password Tries
	    checks.add(new AuditWebClientBrowserPwdCheck());
	    
	    // Resource Password Viewing by Administrators
	    checks.add(new AuditAdminViewResourcePasswordCheck());
	    
	    // No GoDrive Disk Usage Limits Enforced
	    checks.add(new AuditGoDriveDiskLimitsCheck());
	    
	    // No Encrypted Folders
	    checks.add(new AuditEncryptedFoldersCheck());
	    
	    // Administrator roles with Key Manager Permission
	    checks.add(new AuditRoleKeyManagerCountCheck());
	    
	    // Expired SSL Certificate
	    checks.add(new AuditSSLExpiredKeyCheck());
	    
	    // Expired OpenPGP Certificate
	    checks.add(new AuditOpenPGPExpiredKeyCheck());
	    
	    // FIPS Mode Not Enforced
	    checks.add(new AuditFIPSModeCheck());
	    
	    // Weak SSL Cipher: Admin Server
	    checks.add(new AuditSSLWeakCipherCheck(AuditService.ADMIN_SERVER));
	    
	    // Weak SSL Cipher: HTTPS Server 
	    checks.add(new AuditSSLWeakCipherCheck(AuditService.HTTPS_SERVICE));
	    
	    // Weak SSL Cipher: FTP Server	    
	    checks.add(new AuditSSLWeakCipherCheck(AuditService.FTP_SERVICE));
	    
	    // Weak SSL Cipher: FTPS Server 	  
	    checks.add(new AuditSSLWeakCipherCheck(AuditService.FTPS_SERVICE));
	    
	    // Weak SSH Cipher: SFTP Server
	    checks.add(new AuditSSHWeakCipherCheck());	    
	    
	    // Weak SSL Mac: Admin Server
	    checks.add(new AuditSSLWeakMacCheck(AuditService.ADMIN_SERVER));
	    
	    // Weak SSL Mac: HTTPS Server 
	    checks.add(new AuditSSLWeakMacCheck(AuditService.HTTPS_SERVICE));	    
	    
	    // Weak SSL Mac: FTP Server	    
	    checks.add(new AuditSSLWeakMacCheck(AuditService.FTP_SERVICE));
	    
	    // Weak SSL Mac: FTPS Server 	  
	    checks.add(new AuditSSLWeakMacCheck(AuditService.FTPS_SERVICE));
	    
	    // Weak SSL KeyEx: Admin Server
	    checks.add(new AuditSSLWeakKeyExCheck(AuditService.ADMIN_SERVER));
	    
	    // Weak SSL KeyEx: HTTPS Server 
	    checks.add(new AuditSSLWeakKeyExCheck(AuditService.HTTPS_SERVICE));	  	    
	    
	    // Weak SSL KeyEx: FTP Server	    
	    checks.add(new AuditSSLWeakKeyExCheck(AuditService.FTP_SERVICE));
	    
	    // Weak SSL KeyEx: FTPS Server 	  
	    checks.add(new AuditSSLWeakKeyExCheck(AuditService.FTPS_SERVICE));	    
	    
	    // Weak SFTP MAC Modes Enabled
	    checks.add(new AuditSFTPMacAlgCheck());	    
	    
	    // GoAnywhere Server Version Not Updated to most recent release
	    checks.add(new AuditProductUpdateCheck());
	    
	    // Java Version Not Updated to most recent release
	    checks.add(new AuditJavaVersionCheck());	    
	    
	    // IFrames Embedding Allowed
	    checks.add(new AuditIFrameCheck());	    
	    
	    // Session ID in URL
	    checks.add(new AuditSessionIdInURLCheck());	    
	    
	    // Failed Login Attempt Tracking Credentials Not Enabled
	    checks.add(new AuditAutoBlacklistCheck(AuditAutoBlacklistType.BRUTE_FORCE));
	    
	    // Failed Connection Attempt Tracking Not Enabled
	    checks.add(new AuditAutoBlacklistCheck(AuditAutoBlacklistType.DOS));

	    // No IP Address Filtering
	    checks.add(new AuditGoAnywhereGatewayIpFilterCheck());	    
	    
	    // Administrator roles with Security Officer Permission
	    checks.add(new AuditRoleSecurityOfficerCountCheck());	    
		
		/*
		 * Better Checks
		 */
	    //Administrator Logins Disabled After Inactivity Period
	    checks.add(new AuditAdminLastLoginDateCheck());
	    
	    //Web User Logins Disabled After Inactivity Period
	    checks.add(new AuditWebUserLastLoginDateCheck());
	    
	    //Web Users Disabled After No Activity
	    checks.add(new AuditWebUserDisableAfterNoActivityCheck());
	    
	    //Administrator Accounts that Lock Accounts after Excessive Password Failures
	    checks.add(new AuditDisableOnLoginFailureCheck());
	    
	    //Session Timeout: Admin Server
	    checks.add(new AuditSingleSessionTimeoutCheck(AuditService.ADMIN_SERVER));
	    
	    //Session Timeout: HTTPS Server
	    checks.add(new AuditSingleSessionTimeoutCheck(AuditService.HTTPS_SERVICE));
	    
	    //Session Timeout: FTP Server
	    checks.add(new AuditMultiSessionTimeoutCheck(AuditService.FTP_SERVICE));
	    
	    //Session Timeout: FTPS Server
	    checks.add(new AuditMultiSessionTimeoutCheck(AuditService.FTPS_SERVICE));
	    
	    //Session Timeout: SFTP Server
	    checks.add(new AuditSingleSessionTimeoutCheck(AuditService.SFTP_SERVICE));
	    
	    //AS2 Configurations that do not Require Authentication
	    checks.add(new AuditGlobalAS2RequireAuthenticationCheck());
	    
	    //AS2 Web Users that do not Require Authentication
	    checks.add(new AuditWebUserAS2RequireAuthenticationCheck());	    
	    
	    //Administrator Password Length
	    checks.add(new AuditAdminPasswordLengthCheck());		    

	    // Administration Web Client Password Policies	    
	    checks.add(new AuditAdminPasswordPolicyCheck());	    
	    
	    //Web User Password Length
	    checks.add(new AuditPasswordLengthCheck());
	    
	    // Web Client Password Policies
	    checks.add(new AuditPasswordPolicyCheck());
	    
	    // Global Password Expiration Policy
	    checks.add(new AuditGlobalPasswordExpirationCheck());
	    
	    // Web User Password Expiration Policy
	    checks.add(new AuditWebUserPasswordExpirationCheck());
	    
	    // Administrator Password Expiration Policy
	    checks.add(new AuditAdminPasswordAgeCheck());
	    
	    // Web Users allowed to reuse passwords
	    checks.add(new AuditWebUserPasswordHistoryCheck());
	    
	    // Administrators allowed to reuse passwords
	    checks.add(new AuditAdminPasswordHistoryCheck());
	    
	    // Web Users that are not required to change passwords on first login
	    checks.add(new AuditWebUserFirstLoginPassChangeCheck());
	    
	    // Administrators not Configured for Two Factor Authentication
	    checks.add(new AuditAdminTwoFactorAuthCheck());
	    
	    // Multi-Factor Authentication for HTTPS Server
	    checks.add(new AuditWebUserMFAHTTPSCheck());
	    
	    // Multi-Factor Authentication for AS2
	    checks.add(new AuditWebUserMFAAS2Check());
	    
	    // Multi-Factor Authentication for AS4
	    checks.add(new AuditWebUserMFAAS4Check());	    
	    
	    // Multi-Factor Authentication for FTP Server
	    checks.add(new AuditWebUserMFAFTPESCheck());
	    
	    // Multi-Factor Authentication for FTPS Server
	    checks.add(new AuditWebUserMFAFTPSCheck());	    
	    
	    // Multi-Factor Authentication for SFTP Server
	    checks.add(new AuditWebUserMFASFTPCheck());
	    
	    // Multi-Factor Authentication for GoFAST
	    checks.add(new AuditWebUserMFAGoFastCheck());
	    
	    // Anonymous User Account Enabled
	    checks.add(new AuditAnonymousUserCheck());
	    
	    // No Purge Settings Configured
	    checks.add(new AuditAuditLogPurgeCheck());
	    
	    // No Archive Settings Configured
	    checks.add(new AuditAuditLogArchiveCheck());
			    
		// Adding a new check only requires appending it here; nothing else registers checks.
		return checks;
	}	
}

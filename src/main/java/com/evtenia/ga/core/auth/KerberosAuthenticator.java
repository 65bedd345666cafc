/*
 * Validates a Base64 Kerberos service ticket and returns the name of the client principal that
 * sent it. validateTicket first logs the service principal in through JAAS with a password, using
 * the in-memory JAASKerberosConfig and LoginCallbackHandler rather than a login configuration
 * file. It then runs KerberosTicketAction as that Subject, so that GSS-API accepts the ticket with
 * the service's own credentials. The login module class is chosen once per JVM in the static
 * block, and initialize copies realm, KDC and debug into JVM-wide system properties before the
 * first login.
 */
package com.evtenia.ga.core.auth;

import com.evtenia.commons.Base64;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

public class KerberosAuthenticator 
{
	private static final String SUN_CLASS =	"com.sun.security.auth.module.Krb5LoginModule";
	private static final String IBM_CLASS = "com.ibm.security.auth.module.Krb5LoginModule";
	private static String authImplClass = null;

	/**
	 * Prefers IBM_CLASS whenever it can be loaded and falls back to SUN_CLASS otherwise;
	 * JAASKerberosConfig branches on this choice to pick the module options.
	 */
	static
	{
		try
		{
			Class.forName(KerberosAuthenticator.IBM_CLASS);
			KerberosAuthenticator.authImplClass = KerberosAuthenticator.IBM_CLASS;
		} catch (ClassNotFoundException e)
		{
			KerberosAuthenticator.authImplClass = KerberosAuthenticator.SUN_CLASS;
		}	
	}
		
	/**
	 * Written to java.security.krb5.kdc, so it names the KDC host.
	 */
	private String host = null;
	
	private String realm = null;
	
	private boolean debug = false;
	
	private String servicePrincipalName = null;
	
	private String servicePrincipalPassword = null;
	
	private boolean initialized = false;

	public KerberosAuthenticator(String host, String realm, boolean debug, String servicePrincipalName, String servicePrincipalPassword) 
	{
		this.host = host;
		this.realm = realm;
		this.debug = debug;
		this.servicePrincipalName = servicePrincipalName;
		this.servicePrincipalPassword = servicePrincipalPassword;
	}
	
	private void initialize() throws GSSException 
	{
		// Runs once per instance; system properties are shared across the JVM, so the realm and
		// KDC in effect are those of the most recently initialized instance.
		if(this.initialized) return;
		this.initialized = true;
		new Oid("1.2.840.113554.1.2.2");
		System.setProperty("sun.security.krb5.debug", Boolean.toString(this.debug));
		System.setProperty("java.security.krb5.realm", this.realm);
		System.setProperty("java.security.krb5.kdc", this.host);
		// With useSubjectCredsOnly set to true, GSS-API takes credentials only from the Subject
		// passed to Subject.doAs, which is why validateTicket runs the action as the service
		// principal.
		System.setProperty("javax.security.auth.useSubjectCredsOnly", "true");
	}

	/**
	 * Logs a fresh Subject in on each call, with the name from the principal option and the
	 * password from the callback handler; login throws LoginException if the KDC rejects them.
	 */
	public Subject authenticateServicePrincipal() throws LoginException, GSSException
	{
		this.initialize();
		Subject servicePrincipal = null;
		servicePrincipal = new Subject();
		new LoginContext("Service", servicePrincipal, 
				new LoginCallbackHandler(servicePrincipalPassword), 
				new JAASKerberosConfig(servicePrincipalName)).login();
		return servicePrincipal;
	}
	
	public String validateTicket(String ticket) 
			throws LoginException, GSSException, FailedLoginException 
	{
		Subject servicePrincipal = this.authenticateServicePrincipal();
		KerberosTicketAction action = new KerberosTicketAction(Base64.decode(ticket));
		// doAs returns the result of run, which is null when acceptance failed; the captured
		// GSSException is checked next and rethrown as FailedLoginException.
		String principal = Subject.doAs(servicePrincipal, action);
		if (action.getException() != null)
			throw new FailedLoginException(action.getException());
		return principal;
	}

	class KerberosTicketAction implements PrivilegedAction<String> 
	{
		private byte[] ticket = null;
		
		private GSSException exception = null;

		public KerberosTicketAction(byte[] ticket) 
		{
			this.ticket = ticket;
		}

		public GSSException getException() 
		{
			return this.exception;
		}

		public String run() 
		{
			try 
			{
				GSSManager manager = SystemInfo.getGSSManager();
				// A null credential requests default acceptor credentials, which here come from
				// the service principal Subject.
				GSSContext context = manager.createContext((GSSCredential) null);
				context.acceptSecContext(this.ticket, 0, this.ticket.length);
				return context.getSrcName().toString();
			}catch (GSSException ex) 
			{
				this.exception = ex;
			}
			return null;
		}
	}

	class JAASKerberosConfig extends Configuration 
	{
		private String principal = null;

		public JAASKerberosConfig(String principal)
		{
			this.principal = principal;
		}

		/**
		 * The name argument is ignored, so the "Service" login context, or any other, gets the
		 * same single REQUIRED entry.
		 */
		public AppConfigurationEntry[] getAppConfigurationEntry(String name) 
		{
			AppConfigurationEntry [] aconfig = new AppConfigurationEntry[1];
			Map<String, String> config = new HashMap<String, String>(5);
			
			// Option keys differ between the two modules, and debug is passed as an option only in
			// this branch.
			if(authImplClass.equalsIgnoreCase(KerberosAuthenticator.IBM_CLASS))
			{
				config.put("useDefaultKeytab", "false");
				config.put("credsType", "both");
				config.put("principal", this.principal);
				config.put("debug", Boolean.toString(debug));
			} else
			{
				// No keytab or ticket cache is used, so the key is derived from the password
				// callback; storeKey keeps it in the Subject for accepting tickets.
				config.put("refreshKrb5Config", "true");
				config.put("useKeyTab", "false");
				config.put("storeKey", "true");
				config.put("useTicketCache", "false");
				config.put("principal", this.principal);
			}
			
			aconfig[0] = new AppConfigurationEntry(authImplClass,
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, 
					config);
			return aconfig;
		}
	}

	/**
	 * authenticateServicePrincipal uses only the password-only constructor, so the name comes from
	 * the principal option.
	 */
	class LoginCallbackHandler implements CallbackHandler 
	{
		private String username;
		
		private String password;

		public LoginCallbackHandler() 
		{
			this.username = null;
			this.password = null;
		}

		public LoginCallbackHandler(String username, String password) 
		{
			this.username = username;
			this.password = password;
		}

		public LoginCallbackHandler(String password) 
		{
			this.username = null;
			this.password = password;
		}

		/**
		 * Callbacks other than name and password are ignored rather than rejected; a
		 * PasswordCallback needs a non-null password.
		 */
		public void handle(Callback[] callbacks) 
				throws IOException, UnsupportedCallbackException 
		{
			for (int i = 0; i < callbacks.length; i++) 
			{
				// A NameCallback is left unanswered when no username was given.
				if ((callbacks[i] instanceof NameCallback)&& this.username != null) 
				{
					((NameCallback) callbacks[i]).setName(this.username);
				} else if ((callbacks[i] instanceof PasswordCallback)) 
				{
					((PasswordCallback) callbacks[i]).setPassword(this.password.toCharArray());
				}
			}
		}
	}
}

/*
 * Authenticates users by binding to an LDAP server with the entered password and a distinguished
 * name built from a configured pattern. init reads the pattern and the server URL from the login
 * method settings and must run before either login call. Admin logins substitute the escaped user
 * name into ${user`}; web logins first substitute the user's organization into ${organization}. A
 * successful bind is the whole check: the connection is closed at once, with no group or access
 * lookup. Auto-creation of users is not supported, and both create calls throw.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.util.Hashtable;
import java.util.regex.Matcher;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

public class GenericLDAPLoginMethod implements LoginModule {

	/** Setting name of the DN pattern. */
	public static final String CONFIG_KEY_DN_PATTERN = "dnPattern";
	
	/** Setting name of the LDAP server URL. */
	public static final String CONFIG_KEY_URL = "url";
	
	/**
	 * Pattern holding a ${user} placeholder and optionally an ${organization} one. It is set only
	 * by init.
	 */
	private String dnPattern = null;
	private String url = null;

	/**
	 * Setting names must match exactly. Unknown names are ignored, and if a name repeats, the last
	 * value wins.
	 */
	public void init(LoginMethodVO vo) {
		for(LoginMethodSettingVO setting : vo.getLoginMethodSetting()) {
			String settingName = setting.getAttributeName();
			if(settingName.equals(CONFIG_KEY_DN_PATTERN)) {
				this.dnPattern = setting.getAttributeValue();
			}
			if(settingName.equals(CONFIG_KEY_URL)) {
				this.url = setting.getAttributeValue();
			}
		}
	}
	
	public void loginUser(AdminClientLoginContext context) throws LoginException {
		
		// Rdn.escapeValue escapes DN special characters in the user name, and quoteReplacement
		// stops replaceAll from reading the resulting backslashes as replacement syntax. For
		// example, the pattern uid=${user},ou=staff with the user a,b gives uid=a\,b,ou=staff.
		String dn = dnPattern.replaceAll("\\$\\{user\\}",Matcher.quoteReplacement(Rdn.escapeValue(context.getUsername())));
		
		login(dn, context.getPassword());
		
	}

	public void loginWebUser(WebClientLoginContext context) throws LoginException, DAOException {
				
		//Get the organization from the WebUser
		String organization = "";
		
		// A null organization becomes an empty string, so its placeholder is simply removed from
		// the DN.
		if(context.getWebUser().getOrganization() != null) {
			organization = context.getWebUser().getOrganization();
		}
		
		//First replace the variable ${organization} if found, then the variable ${user}
		String dn = dnPattern.replaceAll("\\$\\{organization\\}",Matcher.quoteReplacement(organization)).replaceAll("\\$\\{user\\}",Matcher.quoteReplacement(Rdn.escapeValue(context.getUsername())));
				
		login(dn, context.getPassword());
	}
	
	private void login(String dn, String password) throws LoginException {
		
		// Rejected before binding because an LDAP simple bind with an empty password can be
		// accepted as an unauthenticated bind, which would succeed for any name.
		if(StringUtilities.isEmpty(password)) {
			throw new FailedLoginException("Password cannot be blank with LDAP Authentication");
		}
		
        // Simple authentication sends the DN and the password as the bind credentials. The JNDI
        // LDAP provider is named directly, and 5 is only the table's initial capacity.
        Hashtable<String,String> env = new Hashtable<String,String>(5);
        env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL,url);
        env.put(Context.SECURITY_AUTHENTICATION,"simple");
        
        env.put(Context.SECURITY_PRINCIPAL,dn);
        env.put(Context.SECURITY_CREDENTIALS,password);

        InitialDirContext ctx = null;
        
        try
        {
        	//If the connection to the LDAP server is successful, the user is authenticated. But, no further checks are made if the user has access or not
            ctx = new InitialDirContext(env);            
        }
        catch(AuthenticationException ae)
        {
            // Bad credentials map to FailedLoginException. Any other naming error, such as an
            // unreachable server, becomes UnexpectedLoginException.
            throw new FailedLoginException(ae.getMessage(),ae);
        }
        catch(NamingException e)
        {
        	throw new UnexpectedLoginException(e.getMessage(),e);
        }
        finally {
        	// ctx is null when the bind threw, so only a context from a successful bind is closed.
        	// A failure while closing is printed and does not fail the login.
        	if(ctx != null) {
        		try {
            		ctx.close();        			
        		}
        		catch(Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
    }

	public void destroy() {
	}

	/**
	 * Capability flags: this method never auto-creates users, allows self-registration, and serves
	 * both web and admin users.
	 */
	public boolean isAutoCreateWebUsers() {
		return false;
	}

	public boolean isAutoCreateAdminUsers() {
		return false;
	}

	public boolean isSelfRegistrationAllowed() {
		return true;
	}

	public boolean isAllowedForWebUser() {
		return true;
	}
	
	public boolean isAllowedForAdminUser() {
		return true;
	}
	
	/**
	 * Both auto-create entry points throw rather than return false.
	 */
	public boolean loginAndCreateWebUser(WebClientLoginContext context) throws LoginException, DAOException {
		throw new UnexpectedLoginException("This login does not support auto creation of Web User accounts.");
	}

	public boolean loginAndCreateAdminUser(String userName, String password) throws LoginException, DAOException {
		throw new UnexpectedLoginException("This login does not support auto creation of Admin User accounts.");
	}

}

package com.evtenia.dpa.security.test;

import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

/**
 * Maps a login method type to its validator; each call builds a new instance holding the
 * credentials.
 */
public class ValidateLoginMethodFactory {

	/**
	 * Creates a validator based on the type of login method.
	 * @param lm
	 * @param user
	 * @param password
	 * @return the validator for the login method's type
	 */
	public static ValidateLoginMethod getValidator(LoginMethodVO lm, String user, String password) throws Exception {
		
		//Create a specific class for each type.
		switch (lm.getType()) {
			case AS400:
				return new AS400BasicAuthValidationImpl(lm, user, password);
			case RADIUS:
				return new RadiusBasicAuthValidationImpl(lm, user, password);
			case LDAP_SERVER:
				return new LDAPManagedValidationImpl(lm, user, password);
			case ACTIVE_DIRECTORY:
				return new ActiveDirectoryBasicAuthValidationImpl(lm, user, password);
			case GENERIC_LDAP:
				return new GenericLDAPBasicAuthValidationImpl(lm, user, password);
		}
	
		// Reached for any type without a case above, including types added later.
		throw new Exception("Login method is not supported for validation");
	}
}

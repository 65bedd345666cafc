/*
 * Checks user names and passwords against hashes stored in the application's own database, for
 * admin and web users. Each login looks up the stored hash and algorithm, hashes the entered
 * password the same way, and compares the strings. On a match under an algorithm other than the
 * system's current one, the password is rehashed with the current algorithm and saved. Admin
 * logins also report an expired password, and they are serialised against rehashing through a
 * shared read-write lock. Each failure caught here is turned into a LoginException subtype, and
 * returning normally means success.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.user.UserCredentialResponse;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserCredentialResponse;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InternalLoginMethod implements LoginModule {

	/**
	 * Static, so every instance shares it. Read-only checks run together, while a check that may
	 * rewrite a hash holds the write lock and excludes all others.
	 */
	private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	@Override
	public void init(LoginMethodVO vo) {
	}

	public void loginUser(AdminClientLoginContext context) throws LoginException {
		
		Lock l = null;
		
		try {

			// Retrieve db password. If no record found, will throw exception
			UserCredentialResponse userCredentialsResponse = UserAPI.getUserCredentials(context.getUsername());

			// Hash the password entered by the user and compare with the hash
			// in the database
			String newHashedPassword = null;

			// The context decides whether a rehash is allowed. Only then is the write lock taken,
			// so a plain check never blocks other plain checks.
			if (context.getAllowHashUpdate()) {
				//The hash may be updated, so the write lock is taken
				l = lock.writeLock();
				l.lock();
				
				PasswordHash ph = PasswordHashFactory.getPasswordHash(context.getPasswordHashAlgorithm(),SystemInfo.getProviderName());

				// When the algorithm needs a salt, the stored hash is passed in as well, so the
				// result can be compared directly with it. Unsalted algorithms hash the password
				// alone.
				if (ph.requiresSalt()) {
					newHashedPassword = ph.hash(context.getPassword(), userCredentialsResponse.getHashedPassword());
				} else {
					newHashedPassword = ph.hash(context.getPassword());
				}

				//Compare the password hash to the hash in the database
				if (!newHashedPassword.equals(userCredentialsResponse.getHashedPassword())) {
					// A mismatch reuses NoDataFoundException, the same signal as an unknown user,
					// so both cases end in the same Invalid user and/or password failure.
					throw new NoDataFoundException();
				}

				//The credentials matched, but the user's hashing algorithm differs from the system one.
				//The password will be rehashed with the system algorithm and updated in the database.
				if (!context.getPasswordHashAlgorithm().equals(SystemInfo.getPasswordHashAlgorithm())) {
					// Rehashing happens only after the match succeeded, while the plain password
					// is still at hand. The new hash is saved under the system algorithm, so the
					// next login takes the same-algorithm path.
					PasswordHash newPH = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(),SystemInfo.getProviderName());
					String newNewHashedPassword = newPH.hash(context.getPassword());

					// Update admin user
					UserAPI.updatePasswordHash(new SystemSession(), userCredentialsResponse.getUserId(),newNewHashedPassword,SystemInfo.getPasswordHashAlgorithm());
				}
				
			} else {
				//Since the hash might not be able to be updated, a simple compare of the hashed password is performed
				l = lock.readLock();
				l.lock();
				
				PasswordHash ph = PasswordHashFactory.getPasswordHash(context.getPasswordHashAlgorithm(),SystemInfo.getProviderName());

				if (ph.requiresSalt()) {
					newHashedPassword = ph.hash(context.getPassword(), userCredentialsResponse.getHashedPassword());
				} else {
					newHashedPassword = ph.hash(context.getPassword());
				}

				//Compare the password hash to the hash in the database
				if (!newHashedPassword.equals(userCredentialsResponse.getHashedPassword())) {
					throw new NoDataFoundException();
				}				
			}
			
			// see if password is expired
			if (userCredentialsResponse.isPasswordExpired()) {
				// The admin user is loaded only when the context lacks one, so
				// UserPasswordExpiredException can carry it to the caller.
				if (context.getAdminUser() == null) {
					context.setAdminUser(UserAPI.findUser(new SystemSession(), context.getUsername(), newHashedPassword, false));
				}
				
				throw new UserPasswordExpiredException(context.getAdminUser(), "Password is expired");
			}
		} catch (NoDataFoundException nde) {
			throw new FailedLoginException("Invalid user and/or password");
		} catch (RuntimeException re) {
			// Any runtime error during the lookup or hashing is reported as a configuration
			// problem needing a password reset, not as a bad password.
			throw new AccountConfigurationException("User configuration error.  Password reset is required.");
		} catch (DAOException dae) {
			throw new UnexpectedLoginException("An error occurred while accessing the user database",dae);
		} catch(UserPasswordExpiredException upee) {
			// Rethrown unchanged so that the Throwable catch below does not wrap it.
			throw upee;
		} catch(Throwable t) {
			throw new UnexpectedLoginException("An unexpected error occurred while validating login credentials",t);
		} finally {
			// l is still null if the credential lookup threw before any lock was taken, so unlock
			// runs only for a lock that is actually held.
			if(l != null) {
				l.unlock();
			}
		}
	}

	public void loginWebUser(WebClientLoginContext context) throws LoginException {
		
		// Web logins reject a blank password before any database work.
		if(StringUtilities.isEmpty(context.getPassword())) {
			throw new FailedLoginException("Password cannot be blank");
		}
		
		final PasswordHashAlgorithm saltedHash = context.getPasswordHashAlgorithm();
		
		// NOT_SPECIFIED means the stored record has no usable algorithm, so it is treated as a
		// configuration error rather than a bad password.
		if(saltedHash == PasswordHashAlgorithm.NOT_SPECIFIED) {
			throw new AccountConfigurationException("User configuration error.  Password reset is required.");
		}
		
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		
		try {
			WebUserCredentialResponse mfr = WebUserAPI.getWebUserCredentials(context.getUsername());
	        
			String hashedPassword = null;
	        PasswordHash ph = PasswordHashFactory.getPasswordHash(saltedHash,SystemInfo.getProviderName());
	        
	        if(ph.requiresSalt()) {
	        	hashedPassword = ph.hash(context.getPassword(),mfr.getHashedPassword());
	        } else {
	        	hashedPassword = ph.hash(context.getPassword());
	        }
	        
			//Compare the password hash to the hash in the database
			if(!hashedPassword.equals(mfr.getHashedPassword())) {
				throw new NoDataFoundException();
			}
		
			// Same upgrade rule as for admin logins, but with no lock and through the web user
			// DAO. A failed update surfaces as UnexpectedLoginException even though the password
			// matched.
			if(!saltedHash.equals(SystemInfo.getPasswordHashAlgorithm())) {
				ph = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(),SystemInfo.getProviderName());
				hashedPassword = ph.hash(context.getPassword());
				
				//Update web user with new hashed password
				webUserDAO.updatePasswordHash(mfr.getUserId(),hashedPassword,SystemInfo.getPasswordHashAlgorithm());
			}
		} catch (NoDataFoundException nde) {
			throw new FailedLoginException("Invalid user and/or password");
		} catch (DAOException dae) {
			throw new UnexpectedLoginException("An error occurred while accessing the user database",dae);
		} catch(Throwable t) {
			throw new UnexpectedLoginException("An unexpected error occurred while validating login credentials",t);
		}
	}

	public void destroy() {
	}

	/**
	 * Capability flags: no auto-creation of either kind of user, self-registration allowed, and
	 * usable by both web and admin users. Both auto-create calls throw.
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

	public boolean loginAndCreateWebUser(WebClientLoginContext context) throws LoginException, DAOException {
		throw new UnexpectedLoginException("This login does not support auto creation of Web User accounts.");
	}

	public boolean loginAndCreateAdminUser(String userName, String password) throws LoginException, DAOException {
		throw new UnexpectedLoginException("This login does not support auto creation of Admin User accounts.");
	}
}

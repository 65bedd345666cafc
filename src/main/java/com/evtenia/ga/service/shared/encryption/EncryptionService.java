package com.evtenia.ga.service.shared.encryption;

import com.evtenia.ga.service.ServiceException;

/**
 * Encrypts values that are stored in the database, such as the HS1 registration key, with the
 * system's encryption key.
 */
public interface EncryptionService {

	String encrypt(String value) throws ServiceException;

	/**
	 * decrypt reverses encrypt, so the value must have been encrypted with the same system key.
	 */
	String decrypt(String value) throws ServiceException;
}

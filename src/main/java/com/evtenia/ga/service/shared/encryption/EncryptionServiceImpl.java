package com.evtenia.ga.service.shared.encryption;

import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.ga.service.ServiceException;

/**
 * Hands on to the system's {@link AESEncryptor}; its failures come out as ServiceException.
 */
public class EncryptionServiceImpl implements EncryptionService {

	private EncryptionServiceImpl() {
	}

	/**
	 * The holder idiom creates the instance on the first getInstance call, with the JVM's class
	 * initialisation making that thread-safe.
	 */
	private static class EncryptionServiceImplHolder {
		private static final EncryptionServiceImpl INSTANCE = new EncryptionServiceImpl();
	}

	public static final EncryptionServiceImpl getInstance() {
		return EncryptionServiceImplHolder.INSTANCE;
	}

	@Override
	public String encrypt(String value) throws ServiceException {
		try {
			return AESEncryptor.getInstance().encrypt(value);
		} catch (CryptoException e) {
			// The cause is kept so the crypto failure stays in the stack trace.
			throw new ServiceException(e.getMessage(), e);
		}
	}

	@Override
	public String decrypt(String value) throws ServiceException {
		try {
			return AESEncryptor.getInstance().decrypt(value);
		} catch (CryptoException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}
}

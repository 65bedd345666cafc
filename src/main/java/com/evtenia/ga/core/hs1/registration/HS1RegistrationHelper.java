/*
 * Registers a key by first resolving its ID through the HS1 client service, then storing the key
 * encrypted, then saving the ID. getRegistrationKey reads the stored value back and decrypts it.
 */
package com.evtenia.ga.core.hs1.registration;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.service.PersistenceServiceFactory;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.shared.SharedServiceFactory;

public class HS1RegistrationHelper {

	public static void register(UserSession us, String registrationKey) throws ServiceException {
		
		// The ID lookup runs before anything is written, so if it throws ServiceException neither
		// the key nor the ID is stored; if saving the key fails, the ID is not saved either.
		String registrationKeyID = SharedServiceFactory.getHS1ClientService().getRegistrationKeyID(registrationKey);

		saveRegistrationKey(us, registrationKey);

		PersistenceServiceFactory.getSettingsDataService().saveHS1RegistrationData(registrationKeyID);
	}
	
	public static void saveRegistrationKey(UserSession us, String registrationKey) throws ServiceException {
		
		// Only the encrypted form reaches the settings service, and getRegistrationKey applies the
		// matching decrypt.
		String encryptedKey = SharedServiceFactory.getEncryptionService().encrypt(registrationKey);
		
		PersistenceServiceFactory.getSettingsDataService().saveHS1RegistrationKey(encryptedKey);		
		
	}
	
	public static String getRegistrationKey() throws ServiceException {
		
		String hs1RegistrationKey = PersistenceServiceFactory.getSettingsDataService().getHS1RegistrationKey();
		
		// A null or empty stored value returns null instead of being passed to decrypt.
		if(StringUtilities.isNotEmpty(hs1RegistrationKey))
			return SharedServiceFactory.getEncryptionService().decrypt(hs1RegistrationKey);

		return null;
	}
	
}

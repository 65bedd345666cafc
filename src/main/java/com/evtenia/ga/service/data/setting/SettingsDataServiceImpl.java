/*
 * Singleton facade over the HS1 and ICAP setting controllers: each method forwards to one static
 * controller call and rewraps any DAOException as ServiceException, so callers handle a single
 * checked type. The two getters catch nothing, so errors raised while a cache loads pass through
 * unchanged. The HS1 save and registration calls open, commit or roll back their own connections
 * inside the controllers.
 */
package com.evtenia.ga.service.data.setting;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.data.persistence.setting.icap.AntivirusController;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.data.setting.hs1.HS1RegistrationController;
import com.evtenia.ga.service.data.setting.hs1.HS1SettingsController;
import com.evtenia.ga.service.data.setting.hs1.HS1SettingsVO;

public class SettingsDataServiceImpl implements SettingsDataService {

    private SettingsDataServiceImpl() {    }

    /**
     * Holder class defers creation until the first getInstance call, and JVM class initialization
     * makes it happen once.
     */
    private static class SettingsDataServiceImplHolder {

        private static final SettingsDataServiceImpl INSTANCE = new SettingsDataServiceImpl();
    }

    public static final SettingsDataServiceImpl getInstance() {
        return SettingsDataServiceImplHolder.INSTANCE;
    }

    @Override
    public HS1SettingsVO getHS1Settings() {
        // May throw an unchecked IllegalStateException when the cache cannot load, since only
        // DAOException is wrapped in this class.
        return HS1SettingsController.get();
    }

    @Override
    public void refreshHS1Settings() throws ServiceException {
        try {
            // Reloads the HS1 cache from the database; after a database failure the cache is left
            // empty and retries on the next read.
            HS1SettingsController.refresh();
        } catch (DAOException de) {
            throw new ServiceException(de);
        }
    }

    @Override
    public void saveHS1Settings(UserSession userSession, HS1SettingsVO hs1SettingsVO) throws ServiceException {
        try {
            HS1SettingsController.save(userSession, hs1SettingsVO);
        } catch (DAOException de) {
            throw new ServiceException(de);
        }
    }

    @Override
    public void saveHS1RegistrationData(String registrationID) throws ServiceException {
        try {
            // Also sets the HS1 enabled flag to true in the same transaction, so both values
            // commit or roll back together.
            HS1RegistrationController.saveRegistrationData(registrationID);
        } catch (DAOException de) {
            throw new ServiceException(de);
        }
    }

    @Override
    public String getHS1RegistrationKey() throws ServiceException {
        try {
            // Returns null when no key has been stored, rather than throwing.
            return HS1RegistrationController.getRegistrationKey();
        } catch (DAOException de) {
            throw new ServiceException(de);
        }
    }

    @Override
    public void saveHS1RegistrationKey(String key) throws ServiceException {
        try {
            HS1RegistrationController.saveRegistrationKey(key);
        } catch (DAOException de) {
            throw new ServiceException(de);
        }
    }

    /**
     * Declares no ServiceException, narrowing the interface's throws clause, which Java allows for
     * an override.
     */
    @Override
    public IcapSettingsVO getIcapSettings()  {
        return AntivirusController.getIcapSettingsCache();
    }

    @Override
    public void updateIcapSettings(UserSession userSession, IcapSettingsVO icapSettingsVO) throws ServiceException {
        try {
            AntivirusController.save(userSession, icapSettingsVO);
        } catch (DAOException de) {
            throw new ServiceException(de);
        }
    }

    @Override
    public void refreshIcapSettings() throws ServiceException {
        try {
            AntivirusController.refreshAntivirusCache();
        } catch (DAOException de) {
            throw new ServiceException(de);
        }
    }
}

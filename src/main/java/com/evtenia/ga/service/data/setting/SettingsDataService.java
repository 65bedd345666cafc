/*
 * Contract for reading, saving and reloading the HS1 and ICAP setting groups, with failures
 * reported as ServiceException. Saves of the main setting groups take the acting UserSession,
 * while the registration key and registration data calls do not.
 */
package com.evtenia.ga.service.data.setting;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.data.setting.hs1.HS1SettingsVO;

public interface SettingsDataService {

    HS1SettingsVO getHS1Settings();
    void refreshHS1Settings() throws ServiceException;
    void saveHS1Settings(UserSession userSession, HS1SettingsVO hs1SettingsVO) throws ServiceException;
    void saveHS1RegistrationKey(String key) throws ServiceException;
    String getHS1RegistrationKey() throws ServiceException;
    /**
     * Stores the registration ID; the implementation also marks HS1 as enabled.
     */
    void saveHS1RegistrationData(String registrationID) throws ServiceException;

    IcapSettingsVO getIcapSettings() throws ServiceException;
    void updateIcapSettings(UserSession userSession, IcapSettingsVO icapSettingsVO) throws ServiceException;
    void refreshIcapSettings() throws ServiceException;

}

/*
 * Thin access to persisted HS1 settings. get reads them from the settings data service, and
 * refresh asks that service to reload them, turning ServiceException into BusinessException.
 */
package com.evtenia.ga.core.hs1.settings;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.service.PersistenceServiceFactory;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.data.setting.SettingsDataService;
import com.evtenia.ga.service.data.setting.hs1.HS1SettingsVO;

public class HS1SettingsHelper {

	public static HS1SettingsVO get(UserSession us) {
		
		// The session argument is not used in this lookup.
		return PersistenceServiceFactory.getSettingsDataService().getHS1Settings();
		
	}
	
	public static void refresh() throws BusinessException {
		
		SettingsDataService ss = PersistenceServiceFactory.getSettingsDataService();
		
		try { ss.refreshHS1Settings(); }
		catch(ServiceException e) { throw new BusinessException(e); } 
	}
}

/*
 * Static accessors for the settings service and the antivirus audit log persistence service, each
 * returned by its interface type.
 */
package com.evtenia.ga.service;

import com.evtenia.ga.service.data.setting.SettingsDataService;
import com.evtenia.ga.service.data.setting.SettingsDataServiceImpl;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogPersistenceService;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogPersistenceServiceImpl;

public class ServiceFactory {
	
	/**
	 * @return a {@link SettingsDataService} instance
	 */
	public static SettingsDataService getSettingsDataService() {
		return SettingsDataServiceImpl.getInstance();
	}

	
	//Audit log services
	
	/**
	 * @return a {@link AntivirusAuditLogPersistenceService} instance
	 */
	public static AntivirusAuditLogPersistenceService getAntivirusAuditLogPersistenceService() {
		// Unlike the settings accessor, each call constructs a new implementation, so callers
		// never share an instance through this method.
		return new AntivirusAuditLogPersistenceServiceImpl();
	}
}

/*
 * Gives the security context its system log locale and its global security settings, and guards
 * both against a database that is not ready. The locale comes from current settings only after
 * setDBInitialized(true) has been called; before that it is English. The settings load through
 * SettingsAPI, and a failed load yields an empty value object.
 */
package com.evtenia.ga.core.security;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.security.context.SecurityContext;
import com.evtenia.security.context.SecurityContextConfiguration;
import com.evtenia.security.data.GlobalSecuritySettingsVO;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoAnywhereSecurityContextConfig implements SecurityContextConfiguration{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GoAnywhereSecurityContextConfig.class);
	/**
	 * Stays false until set, so callers made during startup get the English fallback.
	 */
	private boolean dbInitialized = false;
	
	public boolean isDBInitialized() {
		return dbInitialized;
	}

	public void setDBInitialized(boolean dbInitialized) {
		this.dbInitialized = dbInitialized;
	}

	@Override
	public Locale getSystemLogLocale() {
		if (dbInitialized)
			return DPASettings.getCurrentSettings().getSystemLogLocale();
		else
			return Locale.ENGLISH;
	}
	
	@Override
	public GlobalSecuritySettingsVO getGlobalSecuritySettings() {
		try {
			return SettingsAPI.getGlobalSecuritySettingsVO();
		} catch (DAOException e) {
			// The error is logged rather than thrown, so callers always receive a settings object.
			LOGGER.error(SecurityMessages.getUIString("error.loadingGlobalSecuritySettings", 
					SecurityContext.getInstance().getSystemLogLocale()), e);
		}
		
		return new GlobalSecuritySettingsVO();
	}
}

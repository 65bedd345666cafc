/*
 * Gives callers one static entry point to each data service, typed by the service interface. Each
 * method delegates to its implementation's getInstance. The domain, log and login-method
 * implementations shown here hand back a single lazily built instance per class, so repeated calls
 * share it. The settings accessor returns the same object as the one in ServiceFactory, because
 * both call SettingsDataServiceImpl.getInstance.
 */
package com.evtenia.ga.service;

import com.evtenia.ga.service.data.domain.DomainDataService;
import com.evtenia.ga.service.data.domain.DomainDataServiceImpl;
import com.evtenia.ga.service.data.log.LogDataService;
import com.evtenia.ga.service.data.log.LogDataServiceImpl;
import com.evtenia.ga.service.data.loginmethod.LoginMethodDataService;
import com.evtenia.ga.service.data.loginmethod.LoginMethodDataServiceImpl;
import com.evtenia.ga.service.data.role.RoleDataService;
import com.evtenia.ga.service.data.role.RoleDataServiceImpl;
import com.evtenia.ga.service.data.setting.SettingsDataService;
import com.evtenia.ga.service.data.setting.SettingsDataServiceImpl;
import com.evtenia.ga.service.data.user.admin.AdminUserDataService;
import com.evtenia.ga.service.data.user.admin.AdminUserDataServiceImpl;

public class PersistenceServiceFactory {

	public static SettingsDataService getSettingsDataService() {
		return SettingsDataServiceImpl.getInstance();
	}

	public static AdminUserDataService getAdminUserDataService() {
		return AdminUserDataServiceImpl.getInstance();
	}
	
	public static RoleDataService getRoleDataService() {
		return RoleDataServiceImpl.getInstance();
	}

	public static DomainDataService getDomainDataService() {
		return DomainDataServiceImpl.getInstance();
	}
	
	public static LoginMethodDataService getLoginMethodDataService() {
		return LoginMethodDataServiceImpl.getInstance();
	}

	public static LogDataService getLogDataService() {
		return LogDataServiceImpl.getInstance();
	}
}

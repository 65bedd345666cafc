/*
 * Guards HS1 settings access with view or edit permission checks, then converts between the stored
 * HS1SettingsVO and the caller-facing HS1SettingsBE or HS1SettingsSaveRequest. Reads go through
 * HS1SettingsHelper. Saves go straight to the settings data service, with ServiceException wrapped
 * in BusinessException.
 */
package com.evtenia.ga.core.hs1.settings;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.UnauthorizedActionException;
import com.evtenia.ga.core.hs1.auth.HS1AuthHelper;
import com.evtenia.ga.service.PersistenceServiceFactory;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.data.setting.hs1.HS1SettingsVO;

public class HS1SettingsDelegate {

	public static HS1SettingsBE get(UserSession us) throws UnauthorizedActionException {
		
		// checkView throws UnauthorizedActionException before any settings are read.
		HS1AuthHelper.checkView(us);
	
		return mapToBE(HS1SettingsHelper.get(us));
	}
	
	public static void save(UserSession us, HS1SettingsSaveRequest request) throws BusinessException {
		
		// The edit check runs before the request is mapped or anything is saved.
		HS1AuthHelper.checkEdit(us);

		try { PersistenceServiceFactory.getSettingsDataService().saveHS1Settings(us, mapToVO(request)); }
		catch(ServiceException e) { throw new BusinessException(e); }
	}
	
	/**
	 * Unlike get and save, this makes no permission check.
	 */
	public static void refresh() throws BusinessException {
		
		HS1SettingsHelper.refresh();
	}
	
	private static HS1SettingsBE mapToBE(HS1SettingsVO vo) {
		
		HS1SettingsBE be = new HS1SettingsBE();
		
		be.setEnabled(vo.isEnabled());
		be.setRegistrationKeyID(vo.getRegistrationKeyID());
		be.setHomeDirectory(vo.getHomeDirectory());
		be.setRestrictedToHomeDir(vo.isRestrictedToHomeDir());
		be.setFilePermissions(vo.getFilePermissions());
	
		return be;
	}

	/**
	 * Only the home directory, restriction flag and permissions are copied; the enabled flag and
	 * key ID are not set here, since the request carries neither.
	 */
	private static HS1SettingsVO mapToVO(HS1SettingsSaveRequest request) throws ServiceException {
		
		HS1SettingsVO vo = new HS1SettingsVO();
		
		vo.setHomeDirectory(request.getHomeDirectory());
		vo.setRestrictedToHomeDir(request.isRestrictedToHomeDir());
		vo.setFilePermissions(request.getFilePermissions());
	
		return vo;
	}	
	
}

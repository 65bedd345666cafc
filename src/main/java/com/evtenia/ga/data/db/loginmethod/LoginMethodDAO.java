/*
 * Public entry point for login methods that combines the main login method rows from
 * LoginMethodDAOImpl with their settings from LoginMethodSettingDAOImpl and, for SAML types,
 * filter settings from SAMLCreationFilterDAOImpl. Reads fetch the method rows first, then load the
 * settings for each method id one at a time. Writes keep settings in step with the method row, and
 * all calls share the caller's connection.
 */
package com.evtenia.ga.data.db.loginmethod;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LoginMethodDAO {

	/**
	 * The method row is inserted first because its new id is needed to store the settings; that id
	 * is returned.
	 */
	public static int insert(Connection con,LoginMethodVO loginMethod) throws DAOException {
		int methodId = LoginMethodDAOImpl.insert(con,loginMethod);
		LoginMethodSettingDAOImpl.insertLoginMethodSetting(con, methodId, loginMethod.getLoginMethodSetting());
		return methodId;
	}
	
	/**
	 * Settings are replaced as a whole: existing ones are deleted and the current set is inserted
	 * again. If the insert fails after the delete, the old settings are lost unless the caller's
	 * transaction rolls back.
	 */
	public static void update(Connection con,LoginMethodVO loginMethod) throws DAOException {
		LoginMethodDAOImpl.update(con,loginMethod);
		LoginMethodSettingDAOImpl.deleteLoginMethodSettings(con, loginMethod.getMethodId());
		LoginMethodSettingDAOImpl.insertLoginMethodSetting(con, loginMethod.getMethodId(), loginMethod.getLoginMethodSetting());
	}
	
	public static List<LoginMethodVO> getAdminUserLoginMethods(Connection con) throws DAOException {
		// Admin users see methods marked ADMIN or BOTH; hidden methods are excluded.
		List<LoginMethodVO> list = LoginMethodDAOImpl.getLoginMethods(con,false,
				Arrays.asList(LoginMethodUserType.ADMIN,LoginMethodUserType.BOTH));
		
		// Each returned method makes one more query to load its settings.
		if (list!=null) {
			for (LoginMethodVO vo:list) {
				vo.setLoginMethodSetting(LoginMethodSettingDAOImpl.getLoginMethodSettings(con, vo.getMethodId()));
			}
		}
		
		return list;
	}
	
	public static List<LoginMethodVO> getWebUserLoginMethods(Connection con) throws DAOException {
		// Web users see methods marked WEB or BOTH; hidden methods are excluded.
		List<LoginMethodVO> list = LoginMethodDAOImpl.getLoginMethods(con,false,
				Arrays.asList(LoginMethodUserType.WEB,LoginMethodUserType.BOTH));
		
		if (list!=null) {
			for (LoginMethodVO vo:list) {
				vo.setLoginMethodSetting(LoginMethodSettingDAOImpl.getLoginMethodSettings(con, vo.getMethodId()));
			}
		}
		
		return list;
	}
	
	/**
	 * Passes no user type list, so filtering is left to the hidden flag only. Settings and SAML
	 * filters are loaded only when getSettings is true.
	 */
	public static List<LoginMethodVO> getLoginMethods(Connection con,boolean getSettings,boolean getHiddenLoginMethods) throws DAOException {
		List<LoginMethodVO> list = LoginMethodDAOImpl.getLoginMethods(con,getHiddenLoginMethods,null);
		
		if (list!=null && getSettings) {
			for (LoginMethodVO vo:list) {
				vo.setLoginMethodSetting(LoginMethodSettingDAOImpl.getLoginMethodSettings(con, vo.getMethodId()));
				// Both SAML types also get their creation filter settings; other types skip this
				// extra query.
				if (vo.getType()==LoginMethodType.SAML || vo.getType()==LoginMethodType.HS1_SAML) {
					//Set the SAML filter values...
					vo.setSamlCreationFilterSettings(SAMLCreationFilterDAOImpl.getSAMLFilters(con, vo.getMethodId()));
				}
			}
		}
		
		return list;
	}
	
	public static LoginMethodVO getAnonymousLoginMethod(Connection con) throws DAOException {
		LoginMethodVO vo=LoginMethodDAOImpl.getAnonymousLoginMethod(con);
		// Settings are loaded with the id of the method just returned, so the anonymous lookup
		// must find a row before this line.
		vo.setLoginMethodSetting(LoginMethodSettingDAOImpl.getLoginMethodSettings(con, vo.getMethodId()));
		return vo;
	}
	
	public static LoginMethodVO getDetails(Connection con,int methodId) throws DAOException {
		LoginMethodVO vo=LoginMethodDAOImpl.getDetails(con, methodId);
		// Uses the methodId argument, not the id on the loaded row, to fetch settings.
		vo.setLoginMethodSetting(LoginMethodSettingDAOImpl.getLoginMethodSettings(con, methodId));
		return vo;
	}
	
	public static int getLoginMethodId(Connection con,String methodType) throws DAOException {
		return LoginMethodDAOImpl.getLoginMethodId(con, methodType);
	}
	
	public static void updateLastSyncDate(Connection con,LoginMethodVO loginMethod,Timestamp lastSyncDate) throws DAOException {
		LoginMethodDAOImpl.updateLastSyncDate(con, loginMethod.getMethodId(), lastSyncDate);
	}
	
	public static void updateNextSyncDate(Connection con,LoginMethodVO loginMethod,Timestamp nextSyncDate) throws DAOException {
		LoginMethodDAOImpl.updateNextSyncDate(con, loginMethod.getMethodId(), nextSyncDate);
	}
	
	public static int delete(Connection con,int methodId) throws DAOException {
		// Wraps the single id in a one-element array so both overloads share one delete path and
		// return its result.
		return LoginMethodDAOImpl.delete(con, new int[]{methodId});
	}
	
	public static int delete(Connection con, int[] methodIds) throws DAOException {
		return LoginMethodDAOImpl.delete(con, methodIds);
	}
	
	public static List<LoginMethodVO> getLDAPManagedLoginMethods(Connection con,boolean getSettings) throws DAOException {
		// Passes a null user type and the LDAP server type, leaving the user type choice to the
		// impl lookup.
		return getLoginMethodsByType(con,null,getSettings,LoginMethodType.LDAP_SERVER);
	}
	
	public static List<LoginMethodVO> getLoginMethodsByType(Connection con,LoginMethodUserType ut, boolean getSettings, LoginMethodType t) throws DAOException {
		List<LoginMethodVO> list = LoginMethodDAOImpl.getLoginMethodsByType(con, ut, t);
		
		// Without getSettings the methods come back with no settings attached.
		if (list!=null && getSettings) {
			for (LoginMethodVO vo:list) {
				vo.setLoginMethodSetting(LoginMethodSettingDAOImpl.getLoginMethodSettings(con, vo.getMethodId()));
			}
		}
		
		return list;
	}
	
	public static void validateSettings(LoginMethodVO vo,Locale locale) throws BasicValidationException {
		// Needs no connection; checks are run by the settings impl against the value object and
		// locale.
		LoginMethodSettingDAOImpl.validateSettings(vo, locale);
	}
	
	public static List<Integer> getLoginMethodIdsByType(Connection con,String methodType) throws DAOException {
		return LoginMethodDAOImpl.getLoginMethodIdsByType(con, methodType);
	}
}

package com.evtenia.ga.core.loginmethod;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.sql.Timestamp;
import java.util.List;

import javax.xml.bind.ValidationException;

/**
 * Login Methods
 */
public class LoginMethodAPI {

	/**
	 * Saves a login method to the database. This method will insert the login
	 * method if the ID is zero. Otherwise, it will update the existing 
	 * login method. This method should be called to ensure any dependent
	 * areas get refreshed.
	 * 
	 * @param session
	 * @param vo 
	 * @param previousVo 
	 * @throws Exception
	 */
	public static void save(UserSession session, LoginMethodVO vo, LoginMethodVO previousVo) throws Exception{
		// Runs validation, insert or update, admin logging and filter saving in one transaction,
		// then refreshes the login method cache.
		LoginMethodController.save(session, vo, previousVo);
	}
	
	/**
	 * Returns a list of login methods that can be used by admin users.
	 *  
	 * @return
	 * @throws DAOException
	 */
	public static List<LoginMethodVO> getAdminUserLoginMethods() throws DAOException{
		return LoginMethodController.getAdminUserLoginMethods();
	}
	
	/**
	 * Returns a list of login methods that can be used by web users.
	 * @return
	 * @throws DAOException
	 */
	public static List<LoginMethodVO> getWebUserLoginMethods() throws DAOException{
		return LoginMethodController.getWebUserLoginMethods();
	}
	
	/**
	 * Returns the login methods matching the given flags.
	 * 
	 * @return list of login methods
	 */
	public static List<LoginMethodVO> getLoginMethods(boolean getSettings, boolean getHiddenLoginMethods) throws DAOException{
		// getSettings and getHiddenLoginMethods are passed straight to the DAO.
		return LoginMethodController.getLoginMethods(getSettings, getHiddenLoginMethods);	
	}
	
	/**
	 * Returns the Anonymous Access Login Method
	 */
	public static LoginMethodVO getAnonymousLoginMethod() throws DAOException{
		return LoginMethodController.getAnonymousLoginMethod();	
	}
	
	/**
	 * Returns details of the login method specified by the given ID. 
	 * 
	 * @param methodId
	 * @return
	 * @throws DAOException
	 */
	public static LoginMethodVO getDetails(int methodId) throws DAOException{
		// For SAML and HS1_SAML methods the creation filter settings are loaded as well.
		return LoginMethodController.getDetails(methodId);
	}
	
	/**
	 * Returns the ID of the login method with the given name.
	 */
	public static int getLoginMethodId(String loginMethodName) throws DAOException{
		return LoginMethodController.getLoginMethodId(loginMethodName);
	}
	
	/**
	 * Updates the last sync date for the given login method.
	 * 
	 * @param loginMethodVO
	 * @param lastSyncDate
	 * @throws DAOException
	 */
	public static void updateLastSyncDate(LoginMethodVO loginMethodVO, Timestamp lastSyncDate) throws DAOException{
		LoginMethodController.updateLastSyncDate(loginMethodVO, lastSyncDate);		
	}
	
	/**
	 * Updates the next sync date for the given login method.
	 * 
	 * @param loginMethodVO
	 * @param nextSyncDate
	 * @throws DAOException
	 */
	public static void updateNextSyncDate(LoginMethodVO loginMethodVO, Timestamp nextSyncDate) throws DAOException{
		LoginMethodController.updateNextSyncDate(loginMethodVO, nextSyncDate);		
	}
	
	/**
	 * Deletes the LoginMethod specified by the given ID.
	 * 
	 * @param methodId
	 * @return
	 * @throws DAOException
	 */
	public static int delete(UserSession session, int methodId) throws DAOException, BasicValidationException{
		// Throws BasicValidationException if the method is a default login method or is still
		// assigned to users, groups, templates, web users, web user templates or web groups.
		return LoginMethodController.delete(session, methodId);
	}
	
	/**
	 * Only methods of type SAML are returned.
	 */
	public static List<LoginMethodVO> getSAMLManagedLoginMethods(LoginMethodUserType userType, boolean getSettings) throws DAOException{
		return LoginMethodController.getLoginMethodsByType(userType, getSettings, LoginMethodType.SAML);
	}
	
	/**
	 * Only methods of type LDAP_SERVER are returned.
	 */
	public static List<LoginMethodVO> getLDAPManagedLoginMethods(LoginMethodUserType userType, boolean getSettings) throws DAOException{
		return LoginMethodController.getLoginMethodsByType(userType, getSettings, LoginMethodType.LDAP_SERVER);
	}
	
	/**
	 * Validates that all enabled LDAP login methods are valid. If any are not
	 * valid, an error with details will be thrown. 
	 * 
	 * @throws DAOException
	 * @throws IllegalStateException
	 */
	public static void validateLDAPLoginMethods() throws DAOException, ValidationException{
		// Throws IllegalStateException listing the names of every enabled LDAP method that lacks a
		// required attribute.
		LoginMethodController.validateLoginMethods();
	}
	
	/**
	 * Validates that an LDAP login method is valid. If it is not
	 * valid, an error with details will be thrown. 
	 * 
	 * @throws DAOException
	 * @throws IllegalStateException
	 */
	public static void validateLDAPLoginMethod(LoginMethodVO loginMethodVO) throws DAOException, ValidationException{
		// Checks only the settings of the given method; no database read is made.
		LoginMethodController.validateLoginMethod(loginMethodVO);
	}
	
	/**
	 * Returns the IDs of all login methods of the specified type
	 * 
	 * @param loginMethodType
	 * @return
	 * @throws DAOException
	 */
	public static List<Integer> getLoginMethodIdsByType(String loginMethodType) throws DAOException{
		return LoginMethodController.getLoginMethodIdsByType(loginMethodType);
	}
}

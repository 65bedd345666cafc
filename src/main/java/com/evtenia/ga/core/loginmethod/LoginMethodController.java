package com.evtenia.ga.core.loginmethod;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogLoginMethodsWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodDAO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.loginmethod.SAMLCreationFilterDAO;
import com.evtenia.ga.data.db.user.GroupDAO;
import com.evtenia.ga.data.db.user.UserDAO;
import com.evtenia.ga.data.db.user.template.TemplateDAO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the LoginMethod DAO.
 */
public class LoginMethodController {
	private static Logger LOGGER = LoggerFactory.getLogger(LoginMethodController.class);
	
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
	protected static void save(UserSession session, LoginMethodVO vo, LoginMethodVO previousVo) throws Exception{
		Connection conn = null;
		
		try{
			// Validation runs before a connection is taken, so invalid settings never open a
			// transaction.
			LoginMethodDAO.validateSettings(vo, session.getLocale());
			
			// false opens a non-auto-commit connection so the insert or update, the admin log and
			// the SAML filters commit or roll back together.
			conn = RDBMSDataSource.getConnection(false);
			vo.setModifiedBy(session.getUserName());
			if(vo.getMethodId() == 0){			
				vo.setCreatedBy(session.getUserName());
				int methodId = LoginMethodDAO.insert(conn, vo);
				// The admin log is written before the generated ID is set on vo.
				insertAdminLogLoginMethodEntry(session, conn, AdminActionType.ADD, vo, previousVo);
				vo.setMethodId(methodId);
			}else{
				LoginMethodDAO.update(conn, vo);
				// Updates with no previous state are saved but not logged.
				if (previousVo != null) {
					insertAdminLogLoginMethodEntry(session, conn, AdminActionType.UPDATE, vo, previousVo);
				}
			}
			
			// Now save the filters
			if(vo.getType() == LoginMethodType.SAML){
				// Runs after the insert so vo.getMethodId() already holds the new ID.
				SAMLCreationFilterDAO.saveFilters(conn, vo.getMethodId(), vo.getSamlCreationFilterSettings().getCreationFilters());
			}
			RDBMSDataSource.commit(conn);
		}catch(DataIntegrityException die){
			RDBMSDataSource.rollback(conn);
			String msg = getBundleString("error.dataIntegrity", session.getLocale());
			throw new BasicValidationException(msg);
		}catch(DAOException dae){
			RDBMSDataSource.rollback(conn);
			LOGGER.error("Error saving login method", dae);
			throw dae;
		}catch(Exception e){
			RDBMSDataSource.rollback(conn);
			LOGGER.error("Error saving login method", e);
			throw e;
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		
		// Runs only after a successful commit; a failed save never reaches it.
		SystemWorkerDispatcher.refreshCache(CacheType.LOGIN_METHODS);
	}
	
	/**
	 * Returns a list of login methods that can be used by admin users.
	 *  
	 * @return
	 * @throws DAOException
	 */
	protected static List<LoginMethodVO> getAdminUserLoginMethods() throws DAOException{
		List<LoginMethodVO> ret = null;
		Connection conn = null;
		
		try{
			conn = RDBMSDataSource.getConnection(true);
			ret = LoginMethodDAO.getAdminUserLoginMethods(conn);
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		return ret;
	}
	
	/**
	 * Returns a list of login methods that can be used by web users.
	 * @return
	 * @throws DAOException
	 */
	protected static List<LoginMethodVO> getWebUserLoginMethods() throws DAOException{
		List<LoginMethodVO> ret = null;	
		Connection conn = null;
		
		try{
			conn = RDBMSDataSource.getConnection(true);			
			ret = LoginMethodDAO.getWebUserLoginMethods(conn);			
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		return ret;
	}
	
	/**
	 * Returns the login methods matching the given flags.
	 * @return list of login methods
	 */
	protected static List<LoginMethodVO> getLoginMethods( boolean getSettings, boolean getHiddenLoginMethods) throws DAOException{
		List<LoginMethodVO> ret = null;	
		Connection conn = null;
		
		try{
			conn = RDBMSDataSource.getConnection(true);			
			ret = LoginMethodDAO.getLoginMethods(conn, getSettings, getHiddenLoginMethods);			
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		return ret;
	}
	
	/**
	 * Returns the Anonymous Access Login Method
	 */
	protected static LoginMethodVO getAnonymousLoginMethod() throws DAOException{
		LoginMethodVO ret = null;
		Connection conn = null;
		
		try{
			conn = RDBMSDataSource.getConnection(true);			
			ret = LoginMethodDAO.getAnonymousLoginMethod(conn);			
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		return ret;
	}
	
	/**
	 * Returns details of the login method specified by the given ID. 
	 * 
	 * @param loginMethodId
	 * @return
	 * @throws DAOException
	 */
	protected static LoginMethodVO getDetails(int loginMethodId) throws DAOException{
		LoginMethodVO ret = null;
		Connection conn = null;
		
		try{
			conn = RDBMSDataSource.getConnection(true);	
			ret = LoginMethodDAO.getDetails(conn, loginMethodId);
			
			// ret is dereferenced without a null check.
			if(ret.getType() == LoginMethodType.SAML || ret.getType() == LoginMethodType.HS1_SAML){
				ret.setSamlCreationFilterSettings(SAMLCreationFilterDAO.getSAMLFilters(conn, loginMethodId));
			}
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		return ret;
	}
	
	/**
	 * Returns the ID of the login method with the given name.
	 */
	protected static int getLoginMethodId(String loginMethodName) throws DAOException{
		int ret = 0;
		Connection conn = null;
		
		try{
			conn = RDBMSDataSource.getConnection(true);
			ret = LoginMethodDAO.getLoginMethodId(conn, loginMethodName);
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		return ret;
	}
	
	/**
	 * Updates the last sync date for the given login method.
	 * 
	 * @param loginMethodVO the login method
	 * @param lastSyncDate date for last sync to occur
	 * @throws DAOException
	 */
	protected static void updateLastSyncDate(LoginMethodVO loginMethodVO, Timestamp lastSyncDate) throws DAOException{
		Connection conn = null;
		
		try{
			conn = RDBMSDataSource.getConnection(true);
			LoginMethodDAO.updateLastSyncDate(conn, loginMethodVO, lastSyncDate);
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Updates the next sync date for the given login method.
	 * 
	 * @param loginMethodVO the login method
	 * @param nextSyncDate date for next sync to occur
	 * @throws DAOException
	 */
	protected static void updateNextSyncDate(LoginMethodVO loginMethodVO, Timestamp nextSyncDate) throws DAOException{
		Connection conn = null;
		
		try{
			conn = RDBMSDataSource.getConnection(true);
			LoginMethodDAO.updateNextSyncDate(conn, loginMethodVO, nextSyncDate);
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	
	/**
	 * Deletes the LoginMethod specified by the given ID.
	 * 
	 * @param userSesson the user session
	 * @param loginMethodId the login method to be deleted
	 * 
	 * @return
	 * 
	 * @throws DAOException
	 * 
	 * @throw BasicValidationException if the login method is in use and cannot be deleted
	 */
	protected static int delete(UserSession userSesson, int loginMethodId) throws DAOException, BasicValidationException{
		// Never reassigned, so this method always returns 0.
		int ret = 0;
		Connection conn = null;
		
		try {
			// true opens an auto-commit connection, so each write below is committed on its own.
			conn = RDBMSDataSource.getConnection(true);	
			
			LoginMethodVO loginMethodVO = LoginMethodDAO.getDetails(conn, loginMethodId);
			
			// If the loginMethodId is used by the Login Settings for any default login methods,
			// then it is in use and cannot be deleted
			if (loginMethodId == LoginSettings.getInstance().getAdminUserDefaultLoginMethodId() ||
					loginMethodId == LoginSettings.getInstance().getWebUserDefaultLoginMethodId()) {
				String msg = MessageFormat.format(getBundleString("error.loginMethodInUse", 
						userSesson.getLocale()), loginMethodVO.getName());
				throw new BasicValidationException(msg);
			}
			
			// We can not allow a login method to be deleted if there are any Users
			// that have the current login method.
			try{
				// An empty result signals with NoDataFoundException; reaching the next line means
				// the method is in use.
				UserDAO.getUsersByLoginMethod(conn, loginMethodId);
				
				String msg = MessageFormat.format(getBundleString("error.loginMethodInUse", 
						userSesson.getLocale()), loginMethodVO.getName());
				throw new BasicValidationException(msg);
			}catch(NoDataFoundException nfe){
				// this is a good sign
			}
			
			// Do the same check for any groups with the specified loginMethodId
			try{
				GroupDAO.getGroupsByLoginMethod(conn, loginMethodId);
				
				String msg = MessageFormat.format(getBundleString("error.loginMethodInUse", 
						userSesson.getLocale()), loginMethodVO.getName());
				throw new BasicValidationException(msg);
			}catch(NoDataFoundException nfe){
				// Good sign again
			}
			
			// ...and again for any templates!
			List<?> templates = TemplateDAO.getTemplatesByLoginMethod(conn, loginMethodId);
			// Templates report an empty result with null or an empty list instead of an exception.
			if(templates != null && templates.size() > 0){
				String msg = MessageFormat.format(getBundleString("error.loginMethodInUse", 
						userSesson.getLocale()), loginMethodVO.getName());
				throw new BasicValidationException(msg);
			}
			
			// ...now check web users
			if(DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO().getWebUsersByLoginMethod(loginMethodId).size() > 0){
				String msg = MessageFormat.format(getBundleString("error.loginMethodInUse", 
						userSesson.getLocale()), loginMethodVO.getName());
				throw new BasicValidationException(msg);
			}
			
			// ...now check web user templates
			WebUserTemplateDAO templateDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserTemplateDAO();
			try{
				templateDAO.getWebUserTemplatesByLoginMethod(loginMethodId);
				
				String msg = MessageFormat.format(getBundleString("error.loginMethodInUse", 
						userSesson.getLocale()), loginMethodVO.getName());
				throw new BasicValidationException(msg);
			}catch(NoDataFoundException nfe){
				// Good sign again
			}
			
			// ...now check the web groups
			if(DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebGroupDAO().getGroupsByLoginMethod(loginMethodId).size() > 0){
				String msg = MessageFormat.format(getBundleString("error.loginMethodInUse", 
						userSesson.getLocale()), loginMethodVO.getName());
				throw new BasicValidationException(msg);
			}
			
			// update disable full sync if needed in case this is an ldap method
			if(loginMethodVO.getType() == LoginMethodType.LDAP_SERVER){
				LDAPServerSettings ldapServerSettings = new LDAPServerSettings(loginMethodVO.getLoginMethodSetting());
				
				if(ldapServerSettings.isFullSyncEnabled()){
					ldapServerSettings.setFullSyncEnabled(false);
					loginMethodVO.setLoginMethodSetting(ldapServerSettings.getLoginMethodSetting());
					
					LoginMethodDAO.update(conn, loginMethodVO);
					
					SystemWorkerDispatcher.refreshCache(CacheType.LOGIN_METHODS);
				}
			}
			
			LoginMethodDAO.delete(conn, loginMethodId);
			
			insertAdminLogLoginMethodEntry(userSesson, conn, AdminActionType.DELETE, loginMethodVO, null);
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		
		// Runs only if every check passed and the delete did not throw.
		SystemWorkerDispatcher.refreshCache(CacheType.LOGIN_METHODS);

		return ret;
	}
	
	/**
	 * @param userType
	 * @param getSettings
	 * @param loginMethodType is the specific login method type to search for. One of LoginMethodType.
	 * 
	 * @return list of login methods for the specified user type and login method type, with their settings loaded when getSettings is true
	 * 
	 * @throws DAOException If there is a problem with the database
	 */
	protected static List<LoginMethodVO> getLoginMethodsByType(LoginMethodUserType userType, boolean getSettings, LoginMethodType loginMethodType) throws DAOException{
		List<LoginMethodVO> loginMethods = null;
		
		Connection conn = null;
		try{
			conn = RDBMSDataSource.getConnection(true);
			
			loginMethods = LoginMethodDAO.getLoginMethodsByType(conn, userType, getSettings, loginMethodType);
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
		
		return loginMethods;
	}
	
	/**
	 * Reads only enabled LDAP-managed methods; all six attributes below must be non-empty.
	 */
	protected static void validateLoginMethods() throws DAOException, IllegalStateException{
		
		List<LoginMethodVO> loginMethods = null;
		List<String> invalidMethods = new ArrayList<>(5);
		
		Connection conn = null;
		try{
			conn = RDBMSDataSource.getConnection(true);
			loginMethods = LoginMethodDAO.getLDAPManagedLoginMethods(conn, true);
			
			for(LoginMethodVO nextMethod : loginMethods){
				LDAPServerSettings nextSettings = new LDAPServerSettings(nextMethod.getLoginMethodSetting());
				boolean methodIsValid = true;
				
				// The following attributes must be set
				if(StringUtilities.isEmpty(nextSettings.getObjectClassAttr())){
					methodIsValid = false;
				}
				
				if(StringUtilities.isEmpty(nextSettings.getDistinguishedNameAttr())){
					methodIsValid = false;
				}
				
				if(StringUtilities.isEmpty(nextSettings.getUserObjectClass())){
					methodIsValid = false;
				}
				
				if(StringUtilities.isEmpty(nextSettings.getUserNameAttr())){
					methodIsValid = false;
				}
				
				if(StringUtilities.isEmpty(nextSettings.getGroupObjectClass())){
					methodIsValid = false;
				}
				
				if(StringUtilities.isEmpty(nextSettings.getGroupNameAttr())){
					methodIsValid = false;
				}
				
				if(!methodIsValid){
					invalidMethods.add(nextMethod.getName());
				}
			}
			
			// Names are joined with commas and no spaces, e.g. "a,b".
			if(invalidMethods.size() > 0){
				String invalidMethodNames = null;
				
				// Build a comma delimited list of names
				for(String nextName : invalidMethods){
					if(invalidMethodNames == null){
						invalidMethodNames = nextName;
					}else{
						invalidMethodNames += "," + nextName;
					}
				}
				
				String msg = MessageFormat.format(getBundleString("error.loginmethods.invalid", 
						DPASettings.getCurrentSettings().getSystemLogLocale()), invalidMethodNames);
				throw new IllegalStateException(msg);
			}
		}finally{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Applies the same six required-attribute checks as validateLoginMethods, but the message does
	 * not name the method.
	 */
	protected static void validateLoginMethod(LoginMethodVO loginMethod) throws DAOException, IllegalStateException{
		LDAPServerSettings nextSettings = new LDAPServerSettings(loginMethod.getLoginMethodSetting());
		boolean methodIsValid = true;
		
		// The following attributes must be set
		if(StringUtilities.isEmpty(nextSettings.getObjectClassAttr())){
			methodIsValid = false;
		}
		
		if(StringUtilities.isEmpty(nextSettings.getDistinguishedNameAttr())){
			methodIsValid = false;
		}
		
		if(StringUtilities.isEmpty(nextSettings.getUserObjectClass())){
			methodIsValid = false;
		}
		
		if(StringUtilities.isEmpty(nextSettings.getUserNameAttr())){
			methodIsValid = false;
		}
		
		if(StringUtilities.isEmpty(nextSettings.getGroupObjectClass())){
			methodIsValid = false;
		}
		
		if(StringUtilities.isEmpty(nextSettings.getGroupNameAttr())){
			methodIsValid = false;
		}
				
		if(!methodIsValid){
			Locale locale = DPASettings.getCurrentSettings().getSystemLogLocale();
			
			String msg = getBundleString("error.loginmethod.invalid", locale);
			throw new IllegalStateException(msg);
		}
	}
	
	/**
	 * @param session user session for user info
	 * @param vo the login method being logged
	 * @param prevVO the previous state of the login method, compared on update
	 * 
	 * @throws DAOException
	 */
	public static void insertAdminLogLoginMethodEntry(UserSession session, Connection conn, AdminActionType adminActionType, 
			LoginMethodVO vo, LoginMethodVO prevVO) throws DAOException{
		// Stays null for ADD and DELETE, so only updates pass a list of changes to the worker.
		List adminLogEntries = null;
		/* Compare changes if admin action of Update */
		if (adminActionType == AdminActionType.UPDATE) {
			adminLogEntries = Comparator.compareLoginMethods(vo, prevVO, session.getLocale());
		}
		/* Create worker object with arguments and let worker log more information */
		AdminLogLoginMethodsWorker adminLogLoginMethodsWorker = new AdminLogLoginMethodsWorker(adminActionType, vo, session);
		adminLogLoginMethodsWorker.logEvent(conn, adminLogEntries, session.getLocale());
	}
	
	/**
	 * Returns the IDs of all login methods of the specified type
	 * @param loginMethodType
	 * @return
	 * @throws DAOException
	 */
	protected static List<Integer> getLoginMethodIdsByType(String loginMethodType) throws DAOException{
		List<Integer> loginMethodIds = null;
		
		Connection connection = null;
		try{
			// Uses the default getConnection overload, unlike the other reads, which pass true.
			connection = RDBMSDataSource.getConnection();
			
			loginMethodIds = LoginMethodDAO.getLoginMethodIdsByType(connection, loginMethodType);
		}finally{
			RDBMSDataSource.closeConnection(connection);
		}
		
		return loginMethodIds;
	}
	
	protected static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.loginmethods.LoginMethodMessages", locale).getString(key);
	}
}

/*
 * Public static entry point for user persistence: nearly every method forwards its arguments
 * unchanged to the matching UserDAOImpl method and returns its result, so the SQL and its rules
 * live there. The caller owns the Connection and any transaction spanning several calls, and every
 * method declares DAOException. The only logic of its own is picking defaults in short overloads,
 * looping over role, group and domain lists to insert one link per element, and skipping empty
 * fingerprints.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class UserDAO {
	/**
	 * Public limits exposed to callers; nothing in this class checks names or passwords against
	 * them.
	 */
	public final static int USER_NAME_LENGTH = 64;
	public final static int USER_PASSWORD_LENGTH = 40;
	
	/**
	 * Defaults isEnabled to true and otherwise matches the two-argument overload.
	 */
	public static List<UserVO> getUsers(Connection conn) throws DAOException {
		return UserDAOImpl.getUsers(conn,true);
	}
	
	public static List<UserVO> getUsers(Connection conn, boolean isEnabled) throws DAOException {
		return UserDAOImpl.getUsers(conn,isEnabled);
	}

	public static List<UserVO> getUsersByLoginMethod(Connection conn, int loginMethod) throws DAOException {
		// Both flags are off, so users of the system login method are not added and users
		// without an email are not skipped.
		return UserDAOImpl.getUsersByLoginMethod(conn, loginMethod, false, false);
	}

	/**
	 * Paged form: the row bounds are passed through unchanged, and this class does not check that
	 * start is below end.
	 */
	public static List<UserVO> getUsersByLoginMethod(Connection conn, int loginMethod, int startRowIndex, int endRowIndex) throws DAOException {
		return UserDAOImpl.getUsersByLoginMethod(conn, loginMethod, startRowIndex, endRowIndex);
	}
	public static List<UserVO> getUsersByLoginMethod(Connection conn, int loginMethod, boolean includeSysLoginMethod, boolean emailRequired) throws DAOException {
		return UserDAOImpl.getUsersByLoginMethod(conn, loginMethod, includeSysLoginMethod, emailRequired);
	}

	public static int getEnableduserCount(Connection conn) throws DAOException {
		return UserDAOImpl.getEnabledUserCount(conn);		
	}
	
	public static UserVO getDetails(Connection conn, int id)throws DAOException {
		return UserDAOImpl.getDetails(conn, id);
	}
	
	public static String getPasswordHashByUserName(Connection conn, String userName) throws DAOException {
		return UserDAOImpl.getPasswordHashByUserName(conn, userName);
	}
	
	public static UserVO findUser(Connection conn,String userName)throws DAOException {
		return UserDAOImpl.findUser(conn, userName);
	}
	
	public static UserVO findUserForLogin(Connection conn,String userName)throws DAOException {
		return UserDAOImpl.findUserForLogin(conn, userName);
	}
	
	/**
	 * Takes a password hash rather than a plain password; getPasswordHashByUserName returns the
	 * stored value for the same name.
	 */
	public static UserVO findUser(Connection conn,String userName, String passwordHash)throws DAOException {
		return UserDAOImpl.findUser(conn, userName, passwordHash);
	}

	public static UserVO findUserByFingerprint(Connection conn,String fingerPrint)throws DAOException {
		return UserDAOImpl.findUserByFingerprint(conn, fingerPrint);
	}

	public static List<String> searchUserNames(Connection conn, String text)throws DAOException {
		return UserDAOImpl.searchUserNames(conn, text);
	}
	
	public static void updateLastLoginDate(Connection conn, UserVO vo) throws DAOException {
		UserDAOImpl.updateLastLoginDate(conn, vo);		
	}
	
	public static void disableUser(Connection conn,int userId,String modifiedBy) throws DAOException {
		UserDAOImpl.disableUser(conn, userId, modifiedBy);		
	}
	
	/**
	 * Takes empId rather than a user id, unlike disableUser, and returns the int that UserDAOImpl
	 * gives back.
	 */
	public static int disableUsers(Connection conn,int empId,String modifiedBy) throws DAOException {
		return UserDAOImpl.disableUsers(conn, empId, modifiedBy);		
	}
	
	/**
	 * Two-address form; the overload below takes only the main email.
	 */
	public static void updateEmail(Connection conn, int userId, String email,String otherEmail) throws DAOException {
		UserDAOImpl.updateEmail(conn, userId, email, otherEmail);		
	}

	public static void updateEmail(Connection conn, int userId, String email) throws DAOException {
		UserDAOImpl.updateEmail(conn, userId, email);
	}

	public static void updateMobilePhone(Connection conn, int userId, String mobile,String otherMobile) throws DAOException {
		UserDAOImpl.updateMobilePhone(conn, userId, mobile, otherMobile);
	}

	public static void addGroupToUser(Connection conn, int userId, int groupId) throws DAOException {
		UserDAOImpl.addGroupToUser(conn, userId, groupId);		
	}

	public static void removeGroupFromUser(Connection conn, int userId, int groupId) throws DAOException {
		UserDAOImpl.removeGroupFromUser(conn, userId, groupId);		
	}
	
	public static int insert(Connection conn,UserVO vo) throws DAOException {
		return UserDAOImpl.insert(conn, vo);
	}
	
	public static int delete(Connection conn,int[] userIds) throws DAOException {
		return UserDAOImpl.delete(conn, userIds);
	}

	public static void update(Connection conn,UserVO vo, boolean changePassword) throws DAOException {
		UserDAOImpl.update(conn, vo, changePassword);
	}

	public static void changePassword(Connection conn,UserVO vo,String password, PasswordHashAlgorithm hashAlgorithm) throws DAOException {
		UserDAOImpl.changePassword(conn, vo, password, hashAlgorithm);
	}
	
	/**
	 * This overload has no hash algorithm argument and returns the boolean from UserDAOImpl, while
	 * the one above takes an explicit PasswordHashAlgorithm and returns nothing.
	 */
	public static boolean changePassword(Connection conn,UserVO vo,String password) throws DAOException {
		return UserDAOImpl.changePassword(conn, vo, password);
	}

	public static void resetPassword(Connection conn,UserVO vo,String password, PasswordHashAlgorithm hashAlgorithm) throws DAOException {
		UserDAOImpl.resetPassword(conn, vo, password, hashAlgorithm);
	}
	
	/**
	 * Passes the current stored hash together with the algorithm to move to, so UserDAOImpl gets
	 * both the old value and the target.
	 */
	public static void updatePasswordHash(Connection connection, int userId, String currentHash, PasswordHashAlgorithm newAlgorithm) throws DAOException {
		UserDAOImpl.updatePasswordHash(connection, userId, currentHash, newAlgorithm);		
	}

	public static List<RoleVO> getRoles(Connection conn,UserVO vo,boolean includeblob) throws DAOException {
		return UserDAOImpl.getRoles(conn,vo,includeblob);
	}

	public static List<GroupVO> getGroups(Connection conn,UserVO vo) throws DAOException {
		return UserDAOImpl.getGroups(conn,vo);
	}

	/**
	 * A null list is skipped and an empty one inserts nothing; otherwise each element becomes one
	 * insertUserRole call, in list order, using only its id. Duplicates are not filtered, and if a
	 * later insert fails the earlier ones are not undone here, so rollback is up to the
	 * connection's owner.
	 */
	public static void insertUserRoles(Connection conn, int userId, List<RoleVO> roles)throws DAOException {
		if(roles!=null)
		{
			Iterator<RoleVO> roleIt = roles.iterator();
			RoleVO vo;
			while (roleIt.hasNext())
			{
				vo = roleIt.next();
				UserDAOImpl.insertUserRole(conn,userId,vo.getId());
			}
		}
	}
	
	/**
	 * Same pattern as insertUserRoles: null is skipped, and each group id is inserted by its own
	 * call with no duplicate check or rollback here.
	 */
	public static void insertUserGroups(Connection conn,int userId,List<GroupVO> groups) throws DAOException {
		if(groups!=null)
		{
			Iterator<GroupVO> groupIt = groups.iterator();
			GroupVO vo;
			while (groupIt.hasNext())
			{
				vo = groupIt.next();
				UserDAOImpl.insertUserGroup(conn,userId,vo.getId());
			}
		}
	}

	/**
	 * Single-link form taking a plain id, so it needs no null guard.
	 */
	public static void insertUserGroup(Connection conn, int userId, int groupId) throws DAOException {
		UserDAOImpl.insertUserGroup(conn,userId,groupId);
	}

	public static void deleteUserRoles(Connection conn,int userId) throws DAOException {
		UserDAOImpl.deleteUserRoles(conn, userId);
	}

	public static void deleteUserGroups(Connection conn,int userId) throws DAOException {
		UserDAOImpl.deleteUserGroups(conn, userId);
	}
	
	public static List<RoleVO> getConsolidatedRoles(Connection conn,UserVO user,boolean includeblob) throws DAOException {
		return UserDAOImpl.getConsolidatedRoles(conn, user, includeblob);
	}
	
	public static String getUserPeferencesXML(Connection conn,UserVO userVO) throws DAOException {
		return UserDAOImpl.getUserPeferencesXML(conn, userVO);
	}
	
	public static int updateUserPreferencesXML(Connection conn,int userId,String clob) throws DAOException {
		return UserDAOImpl.updateUserPreferencesXML(conn, userId, clob);
	}

	public static void insertUserPreferencesXML(Connection conn,int userId,byte[] prefs) throws DAOException {
		UserDAOImpl.insertUserPreferencesXML(conn, userId, prefs);
	}
	
	public static List<UserVO> getNotifiableManagers(Connection conn, int templateId, int userId)throws DAOException {
		return UserDAOImpl.getNotifiableManagers(conn, templateId, userId);
	}
	
	public static List<String> getDormantUsers(Connection conn,Timestamp beforeDate)throws DAOException {
		return UserDAOImpl.getDormantUsers(conn, beforeDate);
	}

	public static List<String> getUsersByRole(Connection conn, int roleId) throws DAOException {
		return UserDAOImpl.getUsersByRole(conn, roleId);
	}
	
	/**
	 * Same loop as insertUserRoles for domains: null is skipped and each domain's id is inserted
	 * by its own call.
	 */
	public static void insertUserDomains(Connection conn, int userId, List<DomainVO> domains)throws DAOException {
		if(domains!=null)
		{
			Iterator<DomainVO> domIt = domains.iterator();
			DomainVO vo;
			while (domIt.hasNext())
			{
				vo = domIt.next();
				UserDAOImpl.insertUserDomain(conn,userId,vo.getId());
			}
		}
	}

	public static void deleteUserDomains(Connection conn,int userId) throws DAOException {
		UserDAOImpl.deleteUserDomains(conn, userId);
	}
	
	public static List<UserVO> getUsersByDomain(Connection conn,int domainId) throws DAOException {
		return UserDAOImpl.getUsersByDomain(conn, domainId);
	}

	public static List<UserVO> getConsolidatedUsersByDomain(Connection conn,int domainId) throws DAOException {
		return UserDAOImpl.getConsolidatedUsersByDomain(conn, domainId);
	}

	public static List<UserVO> getUsersByDomains(Connection conn,List<DomainVO> domains) throws DAOException {
		return UserDAOImpl.getUsersByDomains(conn, domains);
	}

	public static Timestamp getPasswordChangedOn(Connection conn,int userId) throws DAOException {
		return UserDAOImpl.getPasswordChangedOn(conn, userId);
	}
	
	public static void updatePwdExpSentOn(Connection conn, UserVO user) throws DAOException {
		UserDAOImpl.updatePwdExpSentOn(conn, user);
	}

	/**
	 * The facade name differs from UserDAOImpl's updateTwoFactorTOTPSecret; search for both when
	 * tracing callers.
	 */
	public static void updateUserTwoFactorTOTPSecret(Connection conn, UserVO user) throws DAOException {
		UserDAOImpl.updateTwoFactorTOTPSecret(conn, user);
	}

	public static UserVO getUserCredentials(Connection conn, String userName) throws DAOException {
		return UserDAOImpl.getUserCredentials(conn, userName);
	}

	public static List<UserVO> getNonTwoFactorAuthUsers(Connection connection, List<String> policies) throws DAOException{
		return UserDAOImpl.getNonTwoFactorAuthUsers(connection, policies);
	}

	/**
	 * Fingerprints that StringUtilities.isEmpty reports as empty are skipped silently: no row is
	 * written and no exception is raised.
	 */
	public static void insertFingerprint(Connection conn, int userId, String fingerPrint) throws DAOException {
		if (!StringUtilities.isEmpty(fingerPrint))
			UserDAOImpl.insertFingerprint(conn, userId, fingerPrint);
	}

	public static void deleteFingerprint(Connection conn, int userId) throws DAOException {
		UserDAOImpl.deleteFingerprint(conn, userId);		
	}
	
	public static void insertUserKey(Connection connection, int userid, String keys) throws DAOException {
		UserDAOImpl.insertUserKey(connection, userid, keys);		
	}
}

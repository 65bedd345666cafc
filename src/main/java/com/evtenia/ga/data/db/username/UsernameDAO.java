/*
 * Stores, reads and removes the login aliases of web users and admin users in the username table,
 * keeping them apart by UserType so the same numeric user id can hold a separate alias set for
 * each kind. Each public method picks the UserType and delegates to UsernameDAOImpl on the
 * caller's connection. The insert methods write the user's name first and then its authentication
 * alias, and skip empty values.
 */
package com.evtenia.ga.data.db.username;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.user.UserNameDataIntegrityException;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.webuser.WebUserNameDataIntegrityException;

import java.sql.Connection;
import java.util.List;

public class UsernameDAO
{
	public final static String TABLE_NAME="dpa_username";
	
	public static List<String> getWebUsernames(Connection connection, int userId) throws DAOException
	{
		return getUsernames(connection,userId,UserType.WEB_USER);
	}

	public static List<String> getAdminUsernames(Connection connection, int userId) throws DAOException
	{
		return getUsernames(connection,userId,UserType.ADMIN_USER);
	}

	private static List<String> getUsernames(Connection connection, int userId, UserType userType) throws DAOException
	{
		return UsernameDAOImpl.getUsernames(connection,userId,userType);
	}

	public static void insertWebAliases(Connection connection, int userId, WebUserVO webVO) throws DAOException
	{
		try{
			insert(connection,userId,webVO.getName(),UserType.WEB_USER);
		}catch(DataIntegrityException e) {
			throw new WebUserNameDataIntegrityException(e);
		}
		insert(connection,userId,webVO.getAuthenticationAlias(),UserType.WEB_USER);
	}
	
	public static void insertAdminAliases(Connection connection, int userId, UserVO userVO) throws DAOException
	{
		try{
			insert(connection,userId,userVO.getName(),UserType.ADMIN_USER);
		}catch(DataIntegrityException e) {
			throw new UserNameDataIntegrityException(e);
		}
		insert(connection,userId,userVO.getAuthenticationAlias(),UserType.ADMIN_USER);
	}
	
	public static void deleteWebUsernames(Connection connection, int userId) throws DAOException 
	{
		UsernameDAOImpl.delete(connection, userId, UserType.WEB_USER);
	}

	public static void deleteAdminUsernames(Connection connection, int userId) throws DAOException 
	{
		UsernameDAOImpl.delete(connection, userId, UserType.ADMIN_USER);
	}

	/**
	 * Empty aliases are skipped.
	 */
	private static void insert(Connection connection, int userId, String alias, UserType userType) throws DAOException 
	{
		if(StringUtilities.isNotEmpty(alias)) {
			UsernameDAOImpl.insert(connection, userId, alias, userType);
		}
	}
}

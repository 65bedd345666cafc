/*
 * Facade over the two tables that link a web user to groups and to secure forms. The bulk insert
 * methods loop over the supplied value objects and issue one single-row insert per item through
 * the Impl classes, using only each item's id. The delete methods remove every link a user has.
 * Replacing a user's links therefore takes a delete call followed by the matching insert call.
 */
package com.evtenia.ga.data.db.webuser.association;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WebUserAssociationDAO 
{
	public static void insertUserGroups(Connection conn, int userId, List<WebGroupVO> vos) throws DAOException
	{
		Iterator<WebGroupVO> iterator=null;
		
		// A null or empty list inserts nothing and returns quietly.
		if(vos==null || vos.isEmpty())
			return;
		
		iterator=vos.iterator();
		while(iterator.hasNext()) {
			WebGroupVO item=iterator.next();
			WebUserGroupAssociationDAOImpl.insert(conn, userId, item.getId());
		}
	}
	
	public static void insertUserGroup(Connection conn,int userId,int groupId) throws DAOException
	{
		WebUserGroupAssociationDAOImpl.insert(conn, userId, groupId);
	}
	
	public static void deleteUserGroups(Connection conn, int userId) throws DAOException
	{
		WebUserGroupAssociationDAOImpl.deleteUserGroups(conn, userId);
	}

	public static void deleteUserForms(Connection conn,int userId) throws DAOException
	{
		WebUserSecureFormAssociationDAOImpl.deleteUserForms(conn, userId);
	}
	
	public static void insertUserForms(Connection conn,int userId, List<SecureFormVO> vos) throws DAOException
	{
		// Each form id gets its own insert. If one insert fails partway through, the rows inserted
		// before it stay on the connection.
		Iterator<SecureFormVO> iterator=vos.iterator();
		while(iterator.hasNext()) {
			SecureFormVO item=iterator.next();
			WebUserSecureFormAssociationDAOImpl.insert(conn, userId, item.getId());
		}
	}
	
	/**
	 * Returns the group's user ids as a set, so duplicates collapse and no order is kept. An empty
	 * set means the group has no members.
	 */
	public static Set<Integer> getWebUserIds(Connection conn,int groupId) throws DAOException
	{
		return(WebUserGroupAssociationDAOImpl.getWebUserIds(conn, groupId));
	}
}

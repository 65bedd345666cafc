/*
 * Public pass-through that hands role deletion, with the caller's session, straight to
 * RoleController.
 */
package com.evtenia.ga.core.user;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.user.RoleVO;

public class RoleAPI 
{
	public static void deleteRole(UserSession context, RoleVO role) throws DAOException
	{
		RoleController.deleteRole(context, role);
	}
}

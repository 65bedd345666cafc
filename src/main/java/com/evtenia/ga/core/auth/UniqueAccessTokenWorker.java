/*
 * Draws random UUID access tokens until DeviceAuthDAO reports one unused, and hands out the
 * LockService lock named "AccessToken".
 */
package com.evtenia.ga.core.auth;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.locker.LockService;
import com.evtenia.ga.data.db.auth.DeviceAuthDAO;

import java.sql.Connection;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

public class UniqueAccessTokenWorker 
{
	public static Lock getUniqueLock()
	{
		return LockService.getInstance().getLock("AccessToken");
	}
	
	public static String getUniqueAccessToken(Connection c)
			throws DAOException
	{
		String token = null;
		boolean unique = false;
		// Retries without limit; a collision just draws another UUID.
		do
		{
			token = UUID.randomUUID().toString();
			if(DeviceAuthDAO.isAccessTokenUnique(c, token)) unique = true;
		} while (!unique);
		return token;
	}
}

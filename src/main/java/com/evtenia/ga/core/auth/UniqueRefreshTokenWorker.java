/*
 * Draws random UUID refresh tokens until DeviceAuthDAO reports one unused, and hands out the
 * LockService lock named "RefreshToken".
 */
package com.evtenia.ga.core.auth;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.locker.LockService;
import com.evtenia.ga.data.db.auth.DeviceAuthDAO;

import java.sql.Connection;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

public class UniqueRefreshTokenWorker 
{
	public static Lock getUniqueLock()
	{
		return LockService.getInstance().getLock("RefreshToken");
	}
	
	public static String getUniqueRefreshToken(Connection c)
			throws DAOException
	{
		String token = null;
		boolean unique = false;
		// Retries without limit; a collision just draws another UUID.
		do
		{
			token = UUID.randomUUID().toString();
			if(DeviceAuthDAO.isRefreshTokenUnique(c, token)) unique = true;
		} while (!unique);
		return token;
	}
}

/*
 * Starts and stops the HS1 client service for a session; stopping destroys that service first and
 * then shuts down all pools through PoolingService.
 */
package com.evtenia.ga.core.system;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.hs1.client.HS1ClientHelper;
import com.evtenia.ga.service.shared.pool.PoolingService;

public class SystemDelegate {
	
	protected static void initialize(UserSession session) throws BusinessException {		
		HS1ClientHelper.initializeService(session);
	}
	
	protected static void destroy(UserSession session) throws BusinessException {
		HS1ClientHelper.destroyService(session);
		PoolingService.shutdownAll();
	}
	
	
	
}

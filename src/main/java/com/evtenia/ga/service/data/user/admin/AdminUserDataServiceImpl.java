/*
 * Singleton implementation of AdminUserDataService that delegates each call to
 * AdminGroupController. It rewraps DAOException as ServiceException with the same message and
 * cause, so callers see only the service exception type.
 */
package com.evtenia.ga.service.data.user.admin;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.service.ServiceException;

import java.util.List;
import java.util.Set;

public class AdminUserDataServiceImpl implements AdminUserDataService {
	/**
	 * The private constructor leaves getInstance as the only way to reach an instance.
	 */
	private AdminUserDataServiceImpl() {	}
	
	public static final AdminUserDataServiceImpl getInstance() {
		return AdminUserDataServiceImplHolder.INSTANCE;
	}

	/**
	 * The holder idiom creates INSTANCE on the first getInstance call, and class initialization
	 * runs it once even when the first calls are concurrent.
	 */
	private static class AdminUserDataServiceImplHolder
    {
        private static final AdminUserDataServiceImpl INSTANCE=new AdminUserDataServiceImpl();
    }
	@Override
	public List<GroupVO> getConfigurableGroups(UserSession session) throws ServiceException {
		try {
			return AdminGroupController.getConfigurableGroups(session);
		} catch (DAOException e) {
			throw new ServiceException(e.getMessage(),e);
		}
	}
	@Override
	public List<GroupVO> getGroups(Set<Integer> groups) throws ServiceException {
		try {
			return AdminGroupController.getGroups (groups);
		} catch (DAOException e) {
			throw new ServiceException(e.getMessage(),e);
		}
	}
}

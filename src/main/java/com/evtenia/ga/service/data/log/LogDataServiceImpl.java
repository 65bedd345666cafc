/*
 * Lazily created singleton that saves admin log entries. It hands each action to
 * AdminLogController, which supplies and closes the connection.
 */
package com.evtenia.ga.service.data.log;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.data.DataPersistenceAction;

public class LogDataServiceImpl implements LogDataService {

	private LogDataServiceImpl() {
		// Empty
	}

	// Initialization-on-demand holder idiom.
	private static class LogDataServiceImplHolder {
		private static final LogDataServiceImpl INSTANCE = new LogDataServiceImpl();
	}

	/**
	 * @return {@link LogDataServiceImpl} instance
	 */
	public static final LogDataServiceImpl getInstance() {
		return LogDataServiceImplHolder.INSTANCE;
	}
	
	@Override
	public void saveAdminLog(final DataPersistenceAction action) throws ServiceException {
		try {
			AdminLogController.save(action);
		} catch (final DAOException e) {
			// The data-layer DAOException is rewrapped as a ServiceException with the same message
			// and cause, so callers only deal with service exceptions.
			throw new ServiceException(e.getMessage(), e);
		}
	}
}

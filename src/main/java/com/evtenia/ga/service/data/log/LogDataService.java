/*
 * Contract for saving an admin log entry by running a caller-supplied action on a database
 * connection.
 */
package com.evtenia.ga.service.data.log;

import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.data.DataPersistenceAction;

public interface LogDataService {
	void saveAdminLog(DataPersistenceAction action) throws ServiceException;
}

/*
 * Service contract for reading a login method by id, and for saving a new or changed one on behalf
 * of a user session.
 */
package com.evtenia.ga.service.data.loginmethod;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.service.ServiceException;

public interface LoginMethodDataService {
	LoginMethodVO getDetails(int methodId) throws ServiceException;
	void save(UserSession session, LoginMethodVO loginMethod, LoginMethodVO previousLoginMethod) throws ServiceException;

}

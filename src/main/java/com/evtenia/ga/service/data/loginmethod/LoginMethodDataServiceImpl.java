/*
 * Lazily created singleton exposing login-method reads and saves. Each call is delegated to
 * LoginMethodController, and any exception it raises comes back as a ServiceException.
 */
package com.evtenia.ga.service.data.loginmethod;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.service.ServiceException;

public class LoginMethodDataServiceImpl implements LoginMethodDataService {

	private LoginMethodDataServiceImpl() {
		// Empty
	}

	// Initialization-on-demand holder idiom.
	private static class LoginMethodDataServiceImplHolder {
		private static final LoginMethodDataServiceImpl INSTANCE = new LoginMethodDataServiceImpl();
	}

	/**
	 * @return {@link LoginMethodDataServiceImpl} instance
	 */
	public static final LoginMethodDataServiceImpl getInstance() {
		return LoginMethodDataServiceImplHolder.INSTANCE;
	}
	
	@Override
	public void save(final UserSession session, final LoginMethodVO loginMethod, final LoginMethodVO previousLoginMethod) throws ServiceException {
		try {
			LoginMethodController.save(session, loginMethod, previousLoginMethod);
		} catch (final Exception e) {
			// Any Exception from the controller, whether a validation, DAO or other failure,
			// reaches callers as a ServiceException carrying the original message and cause.
			throw new ServiceException(e.getMessage(), e);
		}
	}

	@Override
	public LoginMethodVO getDetails(final int methodId) throws ServiceException {
		try {
			// Catching Exception rather than just DAOException also wraps unchecked exceptions
			// raised during the read.
			return LoginMethodController.getDetails(methodId);
		} catch (final Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}
}

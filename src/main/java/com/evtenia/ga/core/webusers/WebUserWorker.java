package com.evtenia.ga.core.webusers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web user work that runs on a caller's connection or for the license check.
 */
public class WebUserWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebUserWorker.class);

	/**
	 * Loads a web user on the caller's connection, with the associations that the flags ask for.
	 */
	public static WebUserVO getDetails(Connection connection, int id, boolean groups, boolean virtualFiles,
			boolean cidrs, boolean deniedFileSystem, boolean deniedEvents, boolean deniedCommands)
			throws DAOException {
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		WebUserVO userVO = new WebUserVO();
		userVO.setId(id);
		return webUserDAO.getDetails(connection, userVO, groups, virtualFiles, cidrs, deniedFileSystem, -1,
				deniedEvents, deniedCommands);
	}

	/**
	 * Takes GoDrive away from the active GoDrive users beyond the licensed number; -1 is an
	 * unlimited license. A database error is logged, as the license check that calls it goes on.
	 */
	public static void verifyActiveGoDriveUsers(int licensedUsers) {
		// Any negative count means unlimited, not only -1, and then nothing is checked or reset.
		if (licensedUsers < 0) {
			return;
		}
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		try {
			// The count comes first, so the reset runs only when active users exceed the license.
			// A count equal to the license stays as it is.
			if (webUserDAO.getGoDriveActiveUserCount() > licensedUsers) {
				webUserDAO.resetActiveGoDriveUsersOverLicense(licensedUsers);
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Takes Secure Mail away from the active Secure Mail users beyond the licensed number; -1 is an
	 * unlimited license.
	 */
	public static void verifyActiveSecureMailUsers(Connection connection, int licensedUsers) throws DAOException {
		// Negative means unlimited, as for GoDrive. Unlike GoDrive, the reset runs without a count
		// check, and errors reach the caller.
		if (licensedUsers < 0) {
			return;
		}
		com.evtenia.ga.data.db.webuser.WebUserDAO.resetActiveSecureMailUsersOverLicense(connection, licensedUsers);
	}
}

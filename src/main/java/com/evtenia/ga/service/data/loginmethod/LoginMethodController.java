/*
 * Loads and saves login methods in the database. getDetails reads one method and, for the two SAML
 * types, attaches its creation filters. save validates the settings, inserts or updates the
 * method, writes an admin log entry and replaces the SAML filters, all on one connection committed
 * together. Any failure rolls the whole save back. The login-method cache is refreshed only after
 * a successful save.
 */
package com.evtenia.ga.service.data.loginmethod;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogLoginMethodsWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodDAO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.loginmethod.SAMLCreationFilterDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginMethodController {
	
	private static Logger LOGGER = LoggerFactory.getLogger(LoginMethodController.class);
	
	protected static LoginMethodVO getDetails(final int methodId) throws DAOException {
		
		// The same connection serves both the method lookup and the SAML filter lookup.
		try (final Connection connection = RDBMSDataSource.getConnection(true)) {
			final LoginMethodVO loginMethod = LoginMethodDAO.getDetails(connection, methodId);
			// Only SAML and HS1_SAML methods carry creation filters; other types come back without
			// them.
			if (loginMethod.getType() == LoginMethodType.SAML || loginMethod.getType() == LoginMethodType.HS1_SAML) {
				loginMethod.setSamlCreationFilterSettings(SAMLCreationFilterDAO.getSAMLFilters(connection, methodId));
			}
			return loginMethod;
		} catch (final SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}
	
	public static void save(final UserSession userSession, final LoginMethodVO loginMethod, final LoginMethodVO previousLoginMethod) throws Exception {
		
		Connection connection = null;
		
		try {
			// Validation runs before any connection is opened, so invalid settings fail without
			// touching the database.
			LoginMethodDAO.validateSettings(loginMethod, userSession.getLocale());
			
			// From here until the explicit commit, every write shares this connection, so a
			// rollback in any catch block undoes all of them.
			connection = RDBMSDataSource.getConnection(false);
			
			loginMethod.setModifiedBy(userSession.getUserName());
			
			// A method id of 0 marks a new method: it gets a creator, and the id generated by the
			// insert is stored back on it.
			if (loginMethod.getMethodId() == 0) {
				
				loginMethod.setCreatedBy(userSession.getUserName());
				final int methodId = LoginMethodDAO.insert(connection, loginMethod);
				insertAdminLogLoginMethodEntry(userSession, connection, AdminActionType.ADD, loginMethod, previousLoginMethod);
				
				loginMethod.setMethodId(methodId);
			}
			else {
				LoginMethodDAO.update(connection, loginMethod);
				// An update is logged only when the caller supplies the previous state, because
				// the change set is built by comparing against it.
				if (previousLoginMethod != null) {
					insertAdminLogLoginMethodEntry(userSession, connection, AdminActionType.UPDATE, loginMethod, previousLoginMethod);
				}
			}
			
			// This runs after any insert has set the new id, so the filters are saved under the
			// generated id, not 0.
			if (loginMethod.getType() == LoginMethodType.SAML || loginMethod.getType() == LoginMethodType.HS1_SAML) {
				SAMLCreationFilterDAO.saveFilters(connection, loginMethod.getMethodId(), loginMethod.getSamlCreationFilterSettings().getCreationFilters());
			}
			
			RDBMSDataSource.commit(connection);
		} catch (final DataIntegrityException e) {
			// A DataIntegrityException, for example a duplicate key, reaches the caller as a
			// validation error with a fixed message instead of the raw database error.
			RDBMSDataSource.rollback(connection);
			throw new BasicValidationException("A login method with the same ID already exists.");
		} catch (final DAOException e) {
			RDBMSDataSource.rollback(connection);
			LOGGER.error("Error saving login method",e);
			throw e;
		} catch (final Exception e) {
			RDBMSDataSource.rollback(connection);
			LOGGER.error("Error saving login method",e);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		
		// Reached only when no exception escaped, so a failed save leaves the cache untouched.
		SystemWorkerDispatcher.refreshCache(CacheType.LOGIN_METHODS);
	}
	
	private static void insertAdminLogLoginMethodEntry(final UserSession userSession, final Connection connection,
   		 									           final AdminActionType eventType, final LoginMethodVO newLoginMethod,
   													   final LoginMethodVO currentLoginMethod) throws DAOException {
		
		// The change set stays null for ADD, since a new method has no prior state to compare
		// against.
		List changeSet = null;
		
		if (eventType == AdminActionType.UPDATE) {
			changeSet = Comparator.compareLoginMethods(newLoginMethod, currentLoginMethod, userSession.getLocale());
		}
		
		final AdminLogLoginMethodsWorker adminLogWorker = new AdminLogLoginMethodsWorker(eventType, newLoginMethod, userSession);
		adminLogWorker.logEvent(connection, changeSet, userSession.getLocale());
	}
}

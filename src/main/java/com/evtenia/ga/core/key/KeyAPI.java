package com.evtenia.ga.core.key;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.adminlog.AdminLogAdminUserAPIKeyWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.cert.ExpiringCertificateKeyVO;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyDAO;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.ui.admin.users.apikeys.ApiKeySearchRequest;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.evtenia.ga.ws.rest.AuthorizationException;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Expiring keys and certificates, and the admin users' API keys: search, view, create, update and
 * delete. An admin user may always work with their own API keys; other users' keys need the
 * matching API key action. Every write runs in one transaction with its admin log entry.
 */
public class KeyAPI {

	/**
	 * 62 characters picked 40 times give about 40 × 5.95 ≈ 238 bits of randomness.
	 */
	private static final String KEY_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int KEY_LENGTH = 40;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The PGP keys (key ring files and key vaults) expiring between the dates, with no
	 * permission check (for the system's own expiration monitor). A null start is now.
	 */
	public static List<ExpiringPGPKeyVO> getExpiringPGPKeys(Long startDate, Long endDate) throws Exception {
		return KeyController.getExpiringPGPKeys(startDate, endDate);
	}

	/**
	 * The certificates expiring between the dates, with no permission check (for the system's
	 * own expiration monitor). A null start is now.
	 */
	public static List<ExpiringCertificateKeyVO> getExpiringCertificates(Long startDate, Long endDate) throws Exception {
		return KeyController.getExpiringCertificates(startDate, endDate);
	}

	public static List<ExpiringPGPKeyVO> getExpiringPGPKeys(Long startDate, Long endDate, List<DomainVO> domains,
			int contextId) throws Exception {
		return KeyController.getExpiringPGPKeys(startDate, endDate, domains, contextId);
	}

	public static List<ExpiringCertificateKeyVO> getExpiringCertificates(Long startDate, Long endDate,
			List<DomainVO> domains, int contextId) throws Exception {
		return KeyController.getExpiringCertificates(startDate, endDate, domains, contextId);
	}

	/**
	 * Counts the matches first so the offset can be fitted to the result size; the page query runs
	 * only when something matches.
	 */
	public static GenericSearchResults<AdminUserAPIKeyVO> searchForAPIKeys(ApiKeySearchRequest request)
			throws DAOException {
		Connection connection = null;
		GenericSearchResults<AdminUserAPIKeyVO> results = new GenericSearchResults<AdminUserAPIKeyVO>();
		try {
			connection = RDBMSDataSource.getConnection();
			int total = AdminUserAPIKeyDAO.getSearchResultCount(connection, request.getFilters());
			// The offset is fitted to the total before the page query and is left changed on the
			// request.
			request.setOffset(LazyDataUtilities.determineProperOffset(total, request.getItemsPerPage(),
					request.getOffset()));
			results.setTotalRecords(total);
			List<AdminUserAPIKeyVO> keys = new ArrayList<AdminUserAPIKeyVO>();
			// With no match, no page query runs and the results hold an empty list, not null.
			if (total > 0) {
				keys = AdminUserAPIKeyDAO.search(connection, request.getFilters(), request.getOffset(),
						request.getItemsPerPage(), request.getSortColumn(), request.getSortOrder());
			}
			results.setResults(keys);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		return results;
	}

	public static AdminUserAPIKeyVO getAPIKeyForView(UserSession session, Integer keyId)
			throws DAOException, AuthorizationException {
		// A null keyId throws NullPointerException here.
		AdminUserAPIKeyVO key = getDetails(keyId.intValue());
		verifyAllowed(session, key, IAMAction.ADMIN_USER_API_KEYS_VIEW);
		return key;
	}

	public static AdminUserAPIKeyVO getAPIKeyForEdit(UserSession session, Integer keyId)
			throws DAOException, AuthorizationException {
		AdminUserAPIKeyVO key = getDetails(keyId.intValue());
		verifyAllowed(session, key, IAMAction.ADMIN_USER_API_KEYS_EDIT);
		return key;
	}

	/**
	 * Stores a new key for the admin user of the value object, with a freshly generated unique key
	 * value, and sets the new id on the value object.
	 *
	 * @return the generated key value; it is shown to the user once
	 */
	public static String createAPIKey(AdminUserAPIKeyVO key, UserSession session)
			throws DAOException, AuthorizationException {
		// The check uses the owner set on the given value object, before any connection is opened.
		verifyAllowed(session, key, IAMAction.ADMIN_USER_API_KEYS_CREATE);
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			String keyValue;
			// The uniqueness check and the insert share the transaction's connection.
			do {
				keyValue = generateKeyValue();
			} while (!AdminUserAPIKeyDAO.isKeyUnique(connection, keyValue));
			key.setCreatedBy(session.getUserName());
			// Never-expiring keys get a null expiry whatever the day count.
			if (key.isNeverExpire()) {
				key.setExpiresOn(null);
			} else {
				// 24L keeps the product in long. For example, 30 days is 2,592,000,000 ms, beyond
				// the int maximum.
				key.setExpiresOn(new Timestamp(System.currentTimeMillis() + key.getExpiresAfterDays() * 24L * 60 * 60 * 1000));
			}
			// The id is set before logging because the log entry is keyed by it.
			key.setId(AdminUserAPIKeyDAO.insert(connection, key, keyValue));
			logEvent(connection, session, AdminActionType.ADD, key, null);
			RDBMSDataSource.commit(connection);
			// The key value is handed back only here and is never set on the value object.
			return keyValue;
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * Only the name and the description of a key can change.
	 */
	public static void updateAPIKey(AdminUserAPIKeyVO key, UserSession session)
			throws DAOException, AuthorizationException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			// The check uses the stored key, so an owner changed in the submitted value object
			// cannot pass as the user's own.
			AdminUserAPIKeyVO oldKey = AdminUserAPIKeyDAO.getDetails(connection, key.getId());
			verifyAllowed(session, oldKey, IAMAction.ADMIN_USER_API_KEYS_EDIT);
			// Only name and description are written. Other fields of the value object are ignored.
			AdminUserAPIKeyDAO.update(connection, key.getId(), key.getName(), key.getDescription());
			// The stored key is passed so the log entry records what changed.
			logEvent(connection, session, AdminActionType.UPDATE, key, oldKey);
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	public static void deleteAPIKey(UserSession session, AdminUserAPIKeyVO key)
			throws DAOException, AuthorizationException {
		deleteMultipleAPIKeys(session, new AdminUserAPIKeyVO[] { key });
	}

	/**
	 * Deletes all the keys or, when the session may not delete one of them, none.
	 */
	public static void deleteMultipleAPIKeys(UserSession session, AdminUserAPIKeyVO[] keys)
			throws DAOException, AuthorizationException {
		// Every key is checked before anything is deleted, so one refusal leaves all keys in
		// place. The owners checked are those on the given value objects.
		for (AdminUserAPIKeyVO key : keys) {
			verifyAllowed(session, key, IAMAction.ADMIN_USER_API_KEYS_DELETE);
		}
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			int[] ids = new int[keys.length];
			for (int i = 0; i < keys.length; i++) {
				ids[i] = keys[i].getId();
			}
			AdminUserAPIKeyDAO.deleteMultiple(connection, ids);
			for (AdminUserAPIKeyVO key : keys) {
				// Each deleted key gets its own log entry, in the same transaction.
				logEvent(connection, session, AdminActionType.DELETE, key, null);
			}
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * @throws com.evtenia.commons.util.NoDataFoundException if no key has the value
	 */
	public static AdminUserAPIKeyVO findAdminAPIKeyByValue(String keyValue) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection();
			return AdminUserAPIKeyDAO.findByKeyValue(connection, keyValue);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	private static AdminUserAPIKeyVO getDetails(int keyId) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection();
			return AdminUserAPIKeyDAO.getDetails(connection, keyId);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * A user's own keys are always allowed; any other key needs the action.
	 */
	private static void verifyAllowed(UserSession session, AdminUserAPIKeyVO key, IAMAction action)
			throws AuthorizationException {
		// The owner skips the action check for every action, delete included.
		if (key.getUserId() == session.getUserId()) {
			return;
		}
		// The context holds only the session user, not the key's owner.
		if (!AuthorizationWorker.isActionAllowed(action, new AuthorizationContext(session.getUserId()))) {
			throw new AuthorizationException("User " + session.getUserName() + " is not allowed " + action
					+ " on the API key " + key.getName());
		}
	}

	private static String generateKeyValue() {
		StringBuilder key = new StringBuilder(KEY_LENGTH);
		for (int i = 0; i < KEY_LENGTH; i++) {
			// nextInt(62) is uniform, so no character is favoured.
			key.append(KEY_CHARACTERS.charAt(RANDOM.nextInt(KEY_CHARACTERS.length())));
		}
		return key.toString();
	}

	private static void logEvent(Connection connection, UserSession session, AdminActionType type,
			AdminUserAPIKeyVO key, AdminUserAPIKeyVO oldKey) throws DAOException {
		try {
			AdminLogAdminUserAPIKeyWorker worker = new AdminLogAdminUserAPIKeyWorker(type, key.getId(), key, session);
			worker.logEvent(connection, (oldKey == null) ? null : Comparator.compareAdminUserAPIKeys(oldKey, key),
					session.getLocale());
		} catch (DAOException e) {
			// A failed log entry is thrown, so the caller's commit never runs and the change is
			// not stored unlogged.
			throw new AdminLogException(e);
		}
	}
}

package com.evtenia.ga.data.db.kms.ssh;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static facade over SSHKeyDAOImpl, and the web users' SSH keys: the dpa_wu_kms_ssh_key table
 * links a web user to the public keys it may sign in with. Every method takes the caller's
 * Connection and never commits or closes it.
 */
public class SSHKeyDAO {

	/**
	 * Concatenated into the SQL below, so it has to stay a constant table name; only user and key
	 * ids are bound as parameters.
	 */
	private static final String WEB_USER_KEY_TABLE = "dpa_wu_kms_ssh_key";

	public static boolean isKeyUnique(Connection connection, String keyId) throws DAOException {
		return SSHKeyDAOImpl.isKeyUnique(connection, keyId);
	}

	public static void insert(Connection connection, SSHKeyVO keyVO, byte[] keyObject) throws DAOException {
		SSHKeyDAOImpl.insert(connection, keyVO, keyObject);
	}

	public static void update(Connection connection, SSHKeyVO keyVO) throws DAOException {
		SSHKeyDAOImpl.update(connection, keyVO);
	}

	public static int delete(Connection connection, List<SSHKeyVO> keys) throws DAOException {
		return SSHKeyDAOImpl.delete(connection, keys);
	}

	public static byte[] getBytes(Connection connection, String keyId) throws DAOException {
		return SSHKeyDAOImpl.getBytes(connection, keyId);
	}

	public static SSHKeyVO getDetails(Connection connection, String keyId) throws DAOException {
		return SSHKeyDAOImpl.getDetails(connection, keyId);
	}

	public static SSHKeyVO find(Connection connection, String vaultId, String keyName, KeyVaultKeyType keyType) throws DAOException {
		return SSHKeyDAOImpl.find(connection, vaultId, keyName, keyType);
	}

	public static List<SSHKeyVO> findKeys(Connection connection, String vaultId, KeyVaultKeyType type,
			AsymmetricKeyType algorithm, String keyName) throws DAOException {
		return SSHKeyDAOImpl.findKeys(connection, vaultId, type, algorithm, keyName);
	}

	public static List<SSHKeyVO> findKeys(Connection connection, KeyVaultKeyType type, String fingerprint) throws DAOException {
		return SSHKeyDAOImpl.findKeys(connection, type, fingerprint);
	}

	public static int getKeyCount(Connection connection, String vaultId) throws DAOException {
		return SSHKeyDAOImpl.getKeyCount(connection, vaultId);
	}

	public static List<SSHKeyVO> search(Connection connection, String vaultId, List<BaseFilter> filters,
			int startIndex, int numRecords, String sortOrder, String sortField) throws DAOException {
		return SSHKeyDAOImpl.search(connection, vaultId, filters, startIndex, numRecords, sortOrder, sortField);
	}

	public static int searchCount(Connection connection, String vaultId, List<BaseFilter> filters) throws DAOException {
		return SSHKeyDAOImpl.searchCount(connection, vaultId, filters);
	}

	/**
	 * Searches the vault's keys of the given type that the web user does not have yet.
	 */
	public static List<SSHKeyVO> search(Connection connection, KeyVaultVO vault, WebUserVO webUser, KeyVaultKeyType keyType,
			int startIndex, int numRecords, String sortOrder, String sortField) throws DAOException {
		// Reads the user's key ids first on the same connection, so links added earlier in the
		// caller's transaction are already left out. A null webUser fails here.
		return SSHKeyDAOImpl.search(connection, vault, getSSHKeyIds(connection, webUser.getId()), keyType,
				startIndex, numRecords, sortOrder, sortField);
	}

	/**
	 * Counts the vault's keys of the given type that the web user does not have yet.
	 */
	public static int searchCount(Connection connection, KeyVaultVO vault, WebUserVO webUser, KeyVaultKeyType keyType) throws DAOException {
		// Uses the same exclusion list as the search above, so the count matches its pages.
		return SSHKeyDAOImpl.searchCount(connection, vault, getSSHKeyIds(connection, webUser.getId()), keyType);
	}

	/**
	 * Returns the web user's keys, sorted by name.
	 */
	public static List<SSHKeyVO> getKeys(Connection connection, int webUserId) throws DAOException {
		List<String> ids = getSSHKeyIds(connection, webUserId);
		// Returns early with a new, mutable empty list, so the impl is never handed an empty id
		// list.
		if (ids.isEmpty()) {
			return new ArrayList<SSHKeyVO>(0);
		}
		return SSHKeyDAOImpl.getKeys(connection, ids);
	}

	/**
	 * Returns the web user's keys with the given name, ignoring case.
	 */
	public static List<SSHKeyVO> getKeysSameName(Connection connection, int webUserId, String keyName) throws DAOException {
		List<String> ids = getSSHKeyIds(connection, webUserId);
		// Same early return as getKeys: no ids means no lookup.
		if (ids.isEmpty()) {
			return new ArrayList<SSHKeyVO>(0);
		}
		return SSHKeyDAOImpl.getKeysSameName(connection, ids, keyName);
	}

	/**
	 * Returns the ids of the web user's keys.
	 */
	public static List<String> getSSHKeyIds(Connection connection, int webUserId) throws DAOException {
		PreparedStatement ps = null;
		List<String> ids = new ArrayList<String>();
		try {
			ps = connection.prepareStatement("select key_id from " + WEB_USER_KEY_TABLE + " where user_id=?");
			ps.setInt(1, webUserId);
			// The result set is not closed explicitly; JDBC closes it together with the statement
			// in finally.
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
			// Gives an empty list, never null, when the user has no keys.
			return ids;
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			// Only the statement is closed; the connection stays open and uncommitted for the
			// caller.
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Gives the web user the key; a key the user already has is a DataIntegrityException.
	 */
	public static void addSSHKeyAssociation(Connection connection, String keyId, int webUserId) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("insert into " + WEB_USER_KEY_TABLE + " (user_id, key_id) values (?, ?)");
			ps.setInt(1, webUserId);
			ps.setString(2, keyId);
			ps.executeUpdate();
		} catch (SQLException e) {
			// Integrity violations, such as a second link for the same user and key, become
			// DataIntegrityException so that callers can tell them apart from other SQL failures.
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			}
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Takes the key from the web user; the key itself stays in its vault.
	 */
	public static void removeSSHKeyAssociation(Connection connection, String keyId, int webUserId) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("delete from " + WEB_USER_KEY_TABLE + " where user_id=? and key_id=?");
			ps.setInt(1, webUserId);
			ps.setString(2, keyId);
			// The row count is ignored, so removing a key the user does not have does nothing and
			// raises no error.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
}

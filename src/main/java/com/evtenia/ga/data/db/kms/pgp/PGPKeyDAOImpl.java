package com.evtenia.ga.data.db.kms.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relational database access for the PGP keys stored in key vaults
 */
public class PGPKeyDAOImpl
{
    private static final String TABLE_NAME = "dpa_kms_pgp_key";
    private static final String KEY_TYPE_TABLE_NAME = "dpa_kms_pgp_key_type";
    /**
     * The column order here is the order resultSetToVO reads by position, so a column added or
     * moved must be matched there.
     */
    private static final String SELECT_COLUMNS = "key_id, vault_id, key_name, key_type, pgp_key, pgp_user, description, " +
        "signing_key_size, encryption_key_size, algorithm, key_passphrase, fingerprint, expires_on, " +
        "encryption_algorithms, hash_algorithms, compression_algorithms, created_by, created_on, " +
        "modified_by, modified_on";

    /**
     * An internal utility method that checks that the supplied key ID is not yet used in the database
     *
     * @param connection A {@code Connection} object
     * @param keyID      The key ID to check for
     * @return true if no key with the key ID exists yet
     * @throws DAOException if the key ID cannot be checked for
     */
    protected static boolean isKeyUnique(Connection connection, String keyID)
        throws DAOException
    {
        PreparedStatement ps = null;
        boolean result = false;

        try {
            String sql = "select count(*) from " + TABLE_NAME + " where key_id = ?";

            ps = connection.prepareStatement(sql);
            ps.setString(1, keyID);

            ResultSet rs = ps.executeQuery();

            // Evaluate result set
            if (rs.next()) {
                // A count of zero means the ID is free; an empty result set leaves the answer
                // false.
                if (rs.getInt(1) == 0)
                    result = true;
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (result);
    }

    /**
     * An internal utility method that inserts the supplied {@code PGPKeyVO} in the database
     *
     * @param connection A {@code Connection} object
     * @param vo         A {@code PGPKeyVO} object
     * @throws DAOException if the key cannot be inserted
     */
    protected static void insert(Connection connection, PGPKeyVO vo)
        throws DAOException
    {
        PreparedStatement ps = null;

        try {
            // key_name_lc holds the trimmed, lower case name so lookups by name can ignore case;
            // doesKeyNameExist and the name based getDetails query this column.
            String query = "insert into " + TABLE_NAME + "(key_id, vault_id, key_name, key_name_lc, key_type, pgp_key, " +
                "description, signing_key_size, encryption_key_size, algorithm, key_passphrase, pgp_user, fingerprint, expires_on, " +
                "encryption_algorithms, hash_algorithms, compression_algorithms, created_by, created_on, modified_by, modified_on) " +
                "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, ?, current_timestamp)";

            ps = connection.prepareStatement(query);

            // Set values
            int pos = 0;

            ps.setString(++pos, vo.getKeyId());
            ps.setString(++pos, vo.getVaultId());
            ps.setString(++pos, vo.getName().trim());
            // The lower case copy must come from the same trimmed value as key_name so both
            // columns agree.
            ps.setString(++pos, vo.getName().trim().toLowerCase());
            ps.setString(++pos, vo.getKeyType().getCode());
            ps.setString(++pos, vo.getPgpKeyId());
            ps.setString(++pos, vo.getDescription());
            ps.setInt(++pos, vo.getSigningKeySize());
            ps.setInt(++pos, vo.getEncryptionKeySize());
            ps.setString(++pos, vo.getAlgorithm().getCode());
            ps.setString(++pos, vo.getEncryptedPassphrase());
            ps.setString(++pos, vo.getPgpUser());
            // Fingerprints are stored upper case, so hex compared against this column must be
            // upper case too.
            ps.setString(++pos, vo.getFingerprint().toUpperCase());
            ps.setTimestamp(++pos, vo.getExpiresOn());
            ps.setInt(++pos, vo.getEncryptionAlgorithms());
            ps.setInt(++pos, vo.getHashAlgorithms());
            ps.setInt(++pos, vo.getCompressionAlgorithms());
            // The creator is stored lower case and also written as modified_by, as the record has
            // not yet been changed.
            ps.setString(++pos, vo.getCreatedBy().toLowerCase());
            ps.setString(++pos, vo.getCreatedBy().toLowerCase());        // Same as created by

            ps.executeUpdate();
        } catch (SQLException e) {
            // Constraint violations, such as a duplicate key ID, become DataIntegrityException so
            // callers can tell them apart from other failures.
            if (RDBMSDataSource.isDataIntegrityException(e))
                throw new DataIntegrityException(e);
            else
                throw new DAOException(e);
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * An internal utility method that updates the supplied {@code PGPKeyVO} in the database
     *
     * @param connection A {@code Connection} object
     * @param vo         A {@code PGPKeyVO} object
     * @throws DAOException if the key cannot be updated
     */
    protected static void update(Connection connection, PGPKeyVO vo)
        throws DAOException
    {
        PreparedStatement ps = null;

        try {
            // Only the name, description and passphrase change here; the cryptographic details are
            // written by updateDetails.
            String query = "update " + TABLE_NAME + " set key_name = ?, key_name_lc = ?, description = ?, key_passphrase = ?, " +
                "modified_by = ?, modified_on = current_timestamp where key_id = ?";

            ps = connection.prepareStatement(query);

            // Set values
            int pos = 0;

            ps.setString(++pos, vo.getName().trim());
            // key_name_lc is kept in step with the new name, or case insensitive lookups would
            // find the old one.
            ps.setString(++pos, vo.getName().trim().toLowerCase());
            ps.setString(++pos, vo.getDescription());
            ps.setString(++pos, vo.getEncryptedPassphrase());
            ps.setString(++pos, vo.getModifiedBy());
            ps.setString(++pos, vo.getKeyId());

            ps.executeUpdate();
        } catch (SQLException e) {
            if (RDBMSDataSource.isDataIntegrityException(e))
                throw new DataIntegrityException(e);
            else
                throw new DAOException(e);
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * An internal utility method that updates the supplied {@code PGPKeyVO} in the database with effect from all the key
     * details not just the displayable fields as with update
     *
     * @param connection A {@code Connection} object
     * @param vo         A {@code PGPKeyVO} object
     * @throws DAOException if the key cannot be updated
     */
    protected static void updateDetails(Connection connection, PGPKeyVO vo)
        throws DAOException
    {
        PreparedStatement ps = null;

        try {
            // The key name is not touched here, so key_name and key_name_lc keep their current
            // values.
            String query = "update " + TABLE_NAME + " set description = ?, key_passphrase = ?, key_type = ?, pgp_key = ?, " +
                "signing_key_size = ?, encryption_key_size = ?, algorithm = ?, pgp_user = ?, " +
                "fingerprint = ?, expires_on = ?, encryption_algorithms = ?, hash_algorithms = ?, " +
                "compression_algorithms = ?, modified_by = ?, modified_on = current_timestamp where key_id = ?";

            ps = connection.prepareStatement(query);

            // Set values
            int pos = 0;

            ps.setString(++pos, vo.getDescription());
            ps.setString(++pos, vo.getEncryptedPassphrase());
            ps.setString(++pos, vo.getKeyType().getCode());
            ps.setString(++pos, vo.getPgpKeyId());
            ps.setInt(++pos, vo.getSigningKeySize());
            ps.setInt(++pos, vo.getEncryptionKeySize());
            ps.setString(++pos, vo.getAlgorithm().getCode());
            ps.setString(++pos, vo.getPgpUser());
            // Upper case to match how insert stores fingerprints.
            ps.setString(++pos, vo.getFingerprint().toUpperCase());
            ps.setTimestamp(++pos, vo.getExpiresOn());
            ps.setInt(++pos, vo.getEncryptionAlgorithms());
            ps.setInt(++pos, vo.getHashAlgorithms());
            ps.setInt(++pos, vo.getCompressionAlgorithms());
            ps.setString(++pos, vo.getModifiedBy());
            ps.setString(++pos, vo.getKeyId());

            ps.executeUpdate();
        } catch (SQLException e) {
            if (RDBMSDataSource.isDataIntegrityException(e))
                throw new DataIntegrityException(e);
            else
                throw new DAOException(e);
        } catch (Throwable e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * An internal utility method that deletes the supplied {@code PGPKeyVO} list from the database
     *
     * @param connection A {@code Connection} object
     * @param vos        A list of {@code PGPKeyVO} objects
     * @return An integer count of the number of keys deleted
     * @throws DAOException if the keys cannot be deleted
     */
    protected static int delete(Connection connection, List<PGPKeyVO> vos)
        throws DAOException
    {
        PreparedStatement ps = null;
        int totalDeleted = 0;

        try {
            // Delete query
            ps = connection.prepareStatement("delete from " + TABLE_NAME + " where key_id=?");

            // One statement is reused with the key ID rebound for each VO; IDs that are missing
            // add 0 to the total instead of failing.
            for (PGPKeyVO vo : vos) {
                ps.setString(1, vo.getKeyId());
                int deleted = ps.executeUpdate();

                totalDeleted = totalDeleted + deleted;
            }
        } catch (Throwable e) {
            // A failure partway leaves earlier deletions to the transaction handling of the
            // caller's connection.
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (totalDeleted);
    }

    /**
     * An internal utility method that returns a {@code PGPKeyVO} object from the database using the supplied
     * key ID
     *
     * @param connection A {@code Connection} object
     * @param keyId      The key ID
     * @return A {@code PGPKeyVO} object
     * @throws DAOException if the key cannot be fetched from the database
     */
    protected static PGPKeyVO getDetails(Connection connection, String keyId)
        throws DAOException
    {
        PreparedStatement ps = null;
        PGPKeyVO vo = null;

        try {
            String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where key_id = ?";

            ps = connection.prepareStatement(query);
            ps.setString(1, keyId);

            ResultSet rs = ps.executeQuery();

            // Evaluate the result
            if (rs.next())
                vo = resultSetToVO(rs);
            else
                throw new NoDataFoundException("PGP key not found for ID: " + keyId);
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (vo);
    }

    /**
     * An internal utility method that returns a {@code PGPKeyVO} object from the database from the supplied
     * key details values
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param keyName    The key name
     * @param type       The key type
     * @return A {@code PGPKeyVO} object
     * @throws DAOException if the key cannot be fetched from the database
     */
    protected static PGPKeyVO getDetails(Connection connection, String vaultId, String keyName, KeyVaultKeyType type)
        throws DAOException
    {
        PreparedStatement ps = null;
        PGPKeyVO vo = null;

        try {
            String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ? and key_name_lc = ? and key_type = ?";

            ps = connection.prepareStatement(query);

            int pos = 0;

            ps.setString(++pos, vaultId);
            // The name is lower cased but not trimmed, so surrounding spaces prevent a match
            // against the trimmed stored name.
            ps.setString(++pos, keyName.toLowerCase());
            ps.setString(++pos, type.getCode());

            ResultSet rs = ps.executeQuery();

            // Evaluate the result
            if (rs.next())
                vo = resultSetToVO(rs);
            else
                throw new NoDataFoundException("PGP key not found for Name: " + keyName + " and type :" + type);
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (vo);
    }

    /**
     * An internal utility method that returns a {@code PGPKeyVO} object from the database from the supplied PGP key ID
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param pgpKeyId   The PGP key ID
     * @return A {@code PGPKeyVO} object
     * @throws DAOException if the key cannot be fetched from the database
     */
    protected static PGPKeyVO getDetails(Connection connection, String vaultId, String pgpKeyId)
        throws DAOException
    {
        PreparedStatement ps = null;
        PGPKeyVO vo = null;

        try {
            // Only the first matching row is returned if more than one key in the vault shares the
            // PGP key ID.
            String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ? and pgp_key = ?";

            ps = connection.prepareStatement(query);

            int pos = 0;

            ps.setString(++pos, vaultId);
            ps.setString(++pos, pgpKeyId);

            ResultSet rs = ps.executeQuery();

            // Evaluate the result
            if (rs.next()) {
                vo = resultSetToVO(rs);
            } else
                throw new NoDataFoundException("PGP key not found for PGP Key ID: " + pgpKeyId);
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (vo);
    }

    /**
     * An internal utility method that returns a list of {@code PGPKeyVO} objects from the database associated with the
     * supplied vault ID
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param offset     The offset to begin fetching from
     * @param count      The total number of records to fetch
     * @param sortOrder  The sort order to apply
     * @param sortBy     The sort by parameter
     * @return A list of {@code PGPKeyVO} objects
     * @throws DAOException if the keys cannot be fetched from the database
     */
    protected static List<PGPKeyVO> getKeys(Connection connection, String vaultId, int offset, int count, String sortOrder, String sortBy)
        throws DAOException
    {
        PreparedStatement ps = null;
        List<PGPKeyVO> keys = new ArrayList<>(25);

        try {
            // sortOrder is also concatenated into the order by clause, so it is checked before the
            // query text is built.
            RDBMSUtilities.validateSortOrder(sortOrder);

            String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ?";

            if (!StringUtilities.isEmpty(sortBy)) {
                // Only plain column names may be placed in the order by clause
                if (!sortBy.matches("[A-Za-z0-9_.]+"))
                    throw new SQLException("Invalid sort column: " + sortBy);

                query = query + " order by " + sortBy + " " + sortOrder;
            }

            ps = connection.prepareStatement(query);
            ps.setString(1, vaultId);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                int recordCount = 0;
                int totalCount = 0;

                do {
                    // Paging is done client side: the first offset rows are read and discarded, so
                    // a large offset still walks every earlier row. For example, offset 20 and
                    // count 10 skips 20 rows and returns rows 21 to 30.
                    if (recordCount < offset) {
                        recordCount++;
                    } else {
                        keys.add(resultSetToVO(rs));

                        totalCount++;

                        // Stops once count rows are collected; a count of zero or less still adds
                        // one row before this check can end the loop.
                        if (totalCount >= count)
                            break;
                    }
                } while (rs.next());
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (keys);
    }

    /**
     * An internal utility method that returns a list of {@code PGPKeyVO} objects from the database associated with the
     * supplied vault ID
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @return A list of {@code PGPKeyVO} objects
     * @throws DAOException if the keys cannot be fetched from the database
     */
    protected static List<PGPKeyVO> getKeys(Connection connection, String vaultId)
        throws DAOException
    {
        PreparedStatement ps = null;
        List<PGPKeyVO> keys = new ArrayList<>(25);

        try {
            String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ?";

            ps = connection.prepareStatement(query);
            ps.setString(1, vaultId);

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                keys.add(resultSetToVO(rs));
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (keys);
    }

    /**
     * An internal utility method that returns the key pairs stored in the supplied vault for which a key passphrase
     * is stored
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @return A list of {@code PGPKeyVO} objects for which the key passphrase is stored
     * @throws DAOException if the keys cannot be fetched from the database
     */
    protected static List<PGPKeyVO> getKeysWithPassword(Connection connection, String vaultId)
        throws DAOException
    {
        PreparedStatement ps = null;
        List<PGPKeyVO> keys = new ArrayList<>(25);

        try {
            String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ? and key_type = ? and key_passphrase is not null";

            ps = connection.prepareStatement(query);

            // Set values
            int pos = 0;

            ps.setString(++pos, vaultId);
            ps.setString(++pos, KeyVaultKeyType.KEY_PAIR.getCode());

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                keys.add(resultSetToVO(rs));
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (keys);
    }

    /**
     * An internal utility method that returns a list of {@code PGPKeyVO} objects matching the supplied search parameters
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param keyName    The key name
     * @param types      One or more key type of interest
     * @return A list of {@code PGPKeyVO} objects
     * @throws DAOException if the keys cannot be fetched from the database
     */
    protected static List<PGPKeyVO> findKeys(Connection connection, String vaultId, String keyName, KeyVaultKeyType... types)
        throws DAOException
    {
        PreparedStatement ps = null;
        List<PGPKeyVO> keys = new ArrayList<>(25);

        try {
            String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ?";

            // The name filter is a case insensitive substring match; a null or empty name matches
            // every key in the vault.
            if (!StringUtilities.isEmpty(keyName))
                query = query + " and key_name_lc like ?";

            // With no types passed, no key type condition is added and all types are returned.
            if (types.length > 0) {
                query = query + " and key_type in (";

                for (int i = 0; i < types.length; i++) {
                    if (i == types.length - 1)
                        query = query + "?";
                    else
                        query = query + "?, ";
                }

                query = query + ") ";
            }

            // Parameters below must be bound in the same order these conditions were appended:
            // vault ID, then the name pattern, then each type.
            query = query + " order by key_name_lc";

            ps = connection.prepareStatement(query);

            int pos = 0;

            ps.setString(++pos, vaultId);

            if (!StringUtilities.isEmpty(keyName))
                ps.setString(++pos, "%" + keyName.toLowerCase() + "%");

            for (KeyVaultKeyType type : types) {
                ps.setString(++pos, type.getCode());
            }

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                keys.add(resultSetToVO(rs));
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (keys);
    }

    /**
     * An internal utility method that returns the {@code PGPKeyVO} object with exactly the supplied name in the
     * supplied vault
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param keyName    The key name
     * @return A {@code PGPKeyVO} object
     * @throws DAOException if the key cannot be fetched from the database
     */
    protected static PGPKeyVO findKey(Connection connection, String vaultId, String keyName)
        throws DAOException
    {
        PreparedStatement ps = null;
        PGPKeyVO key = null;

        try {
            // Unlike the other name lookups this compares key_name exactly, so the match depends
            // on case.
            String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where vault_id = ? and key_name = ?";

            ps = connection.prepareStatement(query);

            // Set values
            int pos = 0;

            ps.setString(++pos, vaultId);
            ps.setString(++pos, keyName);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                key = resultSetToVO(rs);
            } else {
                throw new NoDataFoundException("No key found with name:" + keyName);
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (key);
    }

    /**
     * An internal utility method that returns the total number of keys in the database associated with a vault
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @return An integer count of the total number of keys in the database associated with a vault ID
     * @throws DAOException if the count cannot be determined
     */
    protected static int getKeyCount(Connection connection, String vaultId)
        throws DAOException
    {
        int totalKeys = 0;
        PreparedStatement ps = null;

        try {
            String query = "select count(*) from " + TABLE_NAME + " where vault_id = ?";

            ps = connection.prepareStatement(query);
            ps.setString(1, vaultId);

            ResultSet rs = ps.executeQuery();

            if (rs.next())
                totalKeys = rs.getInt(1);
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally
        {
            RDBMSDataSource.closeStatement(ps);
        }

        return (totalKeys);
    }

    /**
     * An internal utility method that returns a list of {@code PGPKeyVO} objects matching the supplied search parameters
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param filters    A list of {@code BaseFilter} objects
     * @param offset     The offset to begin fetching from
     * @param count      The total number of records to fetch
     * @param sortOrder  The sort order to apply
     * @param sortBy     The sort by parameter
     * @return A list of {@code PGPKeyVO} objects
     * @throws DAOException if the keys cannot be fetched from the database
     */
    protected static List<PGPKeyVO> search(Connection connection, String vaultId, List<BaseFilter> filters, int offset, int count, String sortOrder, String sortBy)
        throws DAOException
    {
        List<PGPKeyVO> keys = new ArrayList<>(25);
        PreparedStatement ps = null;

        try {
            // sortOrder is placed directly into the SQL text, so it is validated before the query
            // is assembled.
            RDBMSUtilities.validateSortOrder(sortOrder);

            // Build query
            StringBuffer query = new StringBuffer("select " + SELECT_COLUMNS + " from " + TABLE_NAME);

            // The where clause always starts with the vault ID placeholder; setSearchWhereClause
            // binds it first at position 1, so the two methods must stay in step.
            query.append(buildSearchWhereClause(connection, vaultId, filters));

            if (!StringUtilities.isEmpty(sortBy)) {
                // Only plain column names may be placed in the order by clause
                if (!sortBy.matches("[A-Za-z0-9_.]+"))
                    throw new SQLException("Invalid sort column: " + sortBy);

                query.append(" order by " + sortBy + " " + sortOrder);
            }

            // Create prepared statement
            ps = connection.prepareStatement(query.toString());

            setSearchWhereClause(ps, vaultId, filters);

            // Query and evaluate result
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                int recordCount = 0;
                int totalCount = 0;

                do {
                    // Same client side paging as getKeys: offset rows are skipped, then at most
                    // count rows are kept, and at least one when any row is past the offset.
                    if (recordCount < offset) {
                        recordCount++;
                    } else {
                        keys.add(resultSetToVO(rs));

                        totalCount++;

                        if (totalCount >= count)
                            break;
                    }
                } while (rs.next());
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (keys);
    }

    /**
     * An internal utility method that returns a count of the keys matching the supplied search parameters
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param filters    A list of {@code BaseFilter} objects
     * @return An integer count of the total number of keys matching the supplied query values
     * @throws DAOException if the keys cannot be fetched from the database
     */
    protected static int searchCount(Connection connection, String vaultId, List<BaseFilter> filters)
        throws DAOException
    {
        PreparedStatement ps = null;
        int count = 0;

        try {
            // Build query
            StringBuilder query = new StringBuilder("select count(*) from " + TABLE_NAME);
            query.append(buildSearchWhereClause(connection, vaultId, filters));

            // Create prepared statement
            ps = connection.prepareStatement(query.toString());

            setSearchWhereClause(ps, vaultId, filters);

            // Query and evaluate result
            ResultSet rs = ps.executeQuery();

            if (rs.next())
                count = rs.getInt(1);
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (count);
    }

    /**
     * An internal utility method that checks whether a particular key name exists in a vault. The key name is
     * converted to lower case before it is used
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param keyName    The key name
     * @return A boolean indicating if the key name exists or not
     * @throws DAOException if the name cannot be validated
     */
    protected static boolean doesKeyNameExist(Connection connection, String vaultId, String keyName)
        throws DAOException
    {
        PreparedStatement ps = null;
        boolean result = false;

        try {
            String query = "select vault_id, key_name_lc from " + TABLE_NAME + " where vault_id = ? and key_name_lc = ?";

            ps = connection.prepareStatement(query);

            // Set values
            int pos = 0;

            ps.setString(++pos, vaultId);
            // Lower cased but not trimmed, while insert and update store the trimmed name.
            ps.setString(++pos, keyName.toLowerCase());

            // Query and return result
            ResultSet rs = ps.executeQuery();

            // Return result; true or false
            if (rs.next())
                result = true;
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (result);
    }

    /**
     * An internal utility method that returns the keys of the supplied vaults that expire within the supplied
     * date range
     *
     * @param connection A {@code Connection} object
     * @param fromDate   The date to start fetching from (inclusive)
     * @param toDate     The date to end fetching (exclusive)
     * @param vaults     A list of {@code KeyVaultVO} objects
     * @return A list of {@code PGPKeyVO} objects
     * @throws DAOException if the keys cannot be fetched from the database
     */
    protected static List<PGPKeyVO> getExpiringKeys(Connection connection, Date fromDate, Date toDate, List<KeyVaultVO> vaults)
        throws DAOException
    {
        PreparedStatement ps = null;
        List<PGPKeyVO> keys = new ArrayList<>(10);

        try {
            // With an empty vault list the clause becomes "and ()", which is not valid SQL and
            // fails at execution as a DAOException.
            String query = "select pgp_key, key_name, expires_on, vault_id from " + TABLE_NAME + " where expires_on >= ? and expires_on < ? and (";

            for (int i = 0; i < vaults.size(); i++) {
                if (i != 0)
                    query = query + " or ";

                query = query + " vault_id = ? ";
            }

            query = query + ")";

            ps = connection.prepareStatement(query);

            int pos = 0;

            // Timestamps are built from the Date millis, so the time of day in fromDate and toDate
            // is kept, not just the calendar day.
            ps.setTimestamp(++pos, new Timestamp(fromDate.getTime()));
            ps.setTimestamp(++pos, new Timestamp(toDate.getTime()));

            for (KeyVaultVO vault : vaults)
                ps.setString(++pos, vault.getId());

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                // Only the PGP key ID, name, expiry and vault ID are filled in; other fields keep
                // the VO defaults.
                PGPKeyVO keyVO = new PGPKeyVO();

                int column = 0;

                keyVO.setPgpKeyId(rs.getString(++column));
                keyVO.setName(rs.getString(++column));
                keyVO.setExpiresOn(rs.getTimestamp(++column));
                keyVO.setVaultId(rs.getString(++column));

                keys.add(keyVO);
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

        return (keys);
    }

    /**
     * An internal utility method that stores the encoded public or secret key ring of a key
     *
     * @param connection A {@code Connection} object
     * @param keyId      The key ID
     * @param type       Whether the bytes are the public or the secret key ring
     * @param keyBytes   The encoded key ring
     * @throws DAOException if the key ring cannot be stored
     */
    protected static void insertKeyBytes(Connection connection, String keyId, PGPKeyType type, byte[] keyBytes)
        throws DAOException
    {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement("insert into " + KEY_TYPE_TABLE_NAME + "(key_id, key_pgp_type, key_obj) values(?, ?, ?)");
            ps.setString(1, keyId);
            ps.setString(2, type.getCode());
            ps.setBytes(3, keyBytes);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * An internal utility method that returns the encoded public or secret key ring of a key
     *
     * @param connection A {@code Connection} object
     * @param keyId      The key ID
     * @param type       Whether to return the public or the secret key ring
     * @return The encoded key ring
     * @throws DAOException if the key ring cannot be fetched, NoDataFoundException if the key has none of that type
     */
    protected static byte[] getKeyBytes(Connection connection, String keyId, PGPKeyType type)
        throws DAOException
    {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement("select key_obj from " + KEY_TYPE_TABLE_NAME + " where key_id = ? and key_pgp_type = ?");
            ps.setString(1, keyId);
            ps.setString(2, type.getCode());

            ResultSet rs = ps.executeQuery();

            if (!rs.next())
                throw new NoDataFoundException("PGP " + type + " key not found for ID: " + keyId);

            return (rs.getBytes(1));
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * An internal utility method that deletes the stored key rings of a key
     *
     * @param connection A {@code Connection} object
     * @param keyId      The key ID
     * @throws DAOException if the key rings cannot be deleted
     */
    protected static void deleteKeyBytes(Connection connection, String keyId)
        throws DAOException
    {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement("delete from " + KEY_TYPE_TABLE_NAME + " where key_id = ?");
            ps.setString(1, keyId);

            ps.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * An internal utility method that builds the where clause used in searching for keys
     *
     * @param connection A {@code Connection} object
     * @param vaultId    The vault ID
     * @param filters    The list of conditions to use
     * @return A string where clause
     */
    private static String buildSearchWhereClause(Connection connection, String vaultId, List<BaseFilter> filters)
    {
        StringBuffer query = new StringBuffer();
        // The fixed vault_id condition already opens the where clause, so the filter clause is
        // told to join with further conditions rather than start its own.
        boolean whereCriteriaExists = true;

        // Build query
        query.append(" where vault_id = ? ");

        // Add the dynamic filters to the query
        String whereClause = RDBMSUtilities.getFiltersClause(connection, whereCriteriaExists, filters);

        if (!StringUtilities.isEmpty(whereClause))
            query.append(whereClause);

        return (query.toString());
    }

    /**
     * An internal utility method that sets the values to use with the parameterized filters in the where clause for
     * searching for keys
     *
     * @param ps       A {@code PreparedStatement} object
     * @param vaultId  The vault ID
     * @param filters  The list of conditions to use
     * @throws SQLException if the values cannot be set
     */
    private static void setSearchWhereClause(PreparedStatement ps, String vaultId, List<BaseFilter> filters)
        throws SQLException
    {
        // Filter parameters begin after the vault ID, which takes position 1; getFiltersClause and
        // setFilterParameters must produce placeholders in the same order.
        int pos = 0;

        // Set vault ID
        ps.setString(++pos, vaultId);

        // Set filter values if applicable
        RDBMSUtilities.setFilterParameters(pos, ps, filters);
    }

    /**
     * An internal utility method that transforms a result set row into a {@code PGPKeyVO} object
     * 
     * @param rs The result set
     * @return A {@code PGPKeyVO} object
     * @throws SQLException if the values cannot be retrieved from the result set
     */
    private static PGPKeyVO resultSetToVO(ResultSet rs)
        throws SQLException
    {
        PGPKeyVO vo = new PGPKeyVO();

        // Get values
        int pos = 0;

        vo.setKeyId(rs.getString(++pos));
        vo.setVaultId(rs.getString(++pos));
        vo.setName(rs.getString(++pos));
        vo.setKeyType(KeyVaultKeyType.parse(rs.getString(++pos)));
        vo.setPgpKeyId(rs.getString(++pos));
        vo.setPgpUser(rs.getString(++pos));
        vo.setDescription(rs.getString(++pos));
        vo.setSigningKeySize(rs.getInt(++pos));
        vo.setEncryptionKeySize(rs.getInt(++pos));
        // Codes not known to PGPAsymmetricAlgorithms go to parseByCode as stored, and its result
        // is set as it is returned.
        vo.setAlgorithm(PGPAsymmetricAlgorithms.parseByCode(rs.getString(++pos)));
        vo.setEncryptedPassphrase(rs.getString(++pos));
        vo.setFingerprint(rs.getString(++pos));
        // The expiry column may be null, in which case getTimestamp returns null.
        vo.setExpiresOn(rs.getTimestamp(++pos));
        vo.setEncryptionAlgorithms(rs.getInt(++pos));
        vo.setHashAlgorithms(rs.getInt(++pos));
        vo.setCompressionAlgorithms(rs.getInt(++pos));
        vo.setCreatedBy(rs.getString(++pos));
        vo.setCreatedOn(rs.getTimestamp(++pos));
        vo.setModifiedBy(rs.getString(++pos));
        vo.setModifiedOn(rs.getTimestamp(++pos));

        return (vo);
    }
}

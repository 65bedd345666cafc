/*
 * Public static facade over MasterEncryptionKeyDAOImpl. Each method passes its arguments unchanged
 * and returns the implementation's result, and callers supply the Connection.
 */
package com.evtenia.ga.data.db.mek;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class MasterEncryptionKeyDAO {
    /**
     * order true lists keys newest first by created_on, and false lists them oldest first. A null
     * type returns keys of every type.
     */
    public static List<MasterEncryptionKeyVO> getMasterEncryptionKeys(Connection connection, boolean order, MasterEncryptionKeyType type)
            throws DAOException {
        return MasterEncryptionKeyDAOImpl.getMasterEncryptionKeys(connection, order, type);
    }

    /**
     * Alias matching ignores case. When no key matches, a NoDataFoundException is raised.
     */
    public static MasterEncryptionKeyVO findMasterEncryptionKey(Connection connection, String alias) throws DAOException {
        return MasterEncryptionKeyDAOImpl.findMasterEncryptionKey(connection, alias);
    }

    public static int insertMasterEncryptionKey(Connection connection, MasterEncryptionKeyVO vo) throws DAOException {
        return MasterEncryptionKeyDAOImpl.insertMasterEncryptionKey(connection, vo);
    }

    public static boolean masterEncryptionKeyExists(Connection connection, String name) throws DAOException {
        return MasterEncryptionKeyDAOImpl.masterEncryptionKeyExists(connection, name);
    }

    public static int internalMasterEncryptionKeyCount(Connection connection) throws DAOException {
        return MasterEncryptionKeyDAOImpl.internalMasterEncryptionKeyCount(connection);
    }
}

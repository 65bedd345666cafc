package com.evtenia.ga.data.db.webuser;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Implements persistence logic for more data elements associated with HTTPS SSL Client DN certificate validation that are related
 * to a Web User.
 *
 * For now, the only "foreign" table is DPA_WU_HTTPS_FP which will persist HTTPS fingerprints
 * associated with a web_user entry.
 */
public class WebUserHTTPSFingerprintDAOImpl {
    private static final String TABLE = "dpa_wu_https_fp";

    protected static void insert(final Connection connection, final int webUserCode, final String hTTPSFingerprint) throws DAOException {
        PreparedStatement stmt = null;
        try {
            // The fingerprint is stored in upper case, so lookups have to match it with the same
            // case.
            stmt = connection.prepareStatement("insert into "+TABLE+"(user_id, https_fingerprint) values (?, upper(?))");
            stmt.setInt(1, webUserCode);
            stmt.setString(2, hTTPSFingerprint);
            stmt.executeUpdate();
        } catch (SQLException e) {
            // A constraint violation is reported as its own fingerprint exception, separate from
            // other SQL errors, so callers can tell it apart.
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new HTTPSFingerprintDataIntegrityException(e);
            } else {
                throw new DAOException(e);
            }
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    protected static void delete(final Connection connection, final int webUserCode) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement("delete from "+TABLE+" where user_id=?");
            stmt.setInt(1, webUserCode);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

}

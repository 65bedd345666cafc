/*
 * JDBC storage of master encryption keys in the dpa_mek table. Every select uses the shared
 * MEK_COLUMNS list, so resultSetToVO can read columns by position. The mek_data column holds the
 * classpath for external keys and Base64 text of the encrypted key bytes for internal ones, chosen
 * by mek_type. Aliases are also stored lowercased in mek_alias_lc, and lookups and existence
 * checks compare against that column.
 */
package com.evtenia.ga.data.db.mek;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * This is the MasterEncryptionKey DAO Implementation.
 */
public class MasterEncryptionKeyDAOImpl {

    /**
     * This order fixes both the insert's placeholder order and resultSetToVO's read positions, so
     * all three must change together.
     */
    private static final String MEK_COLUMNS = "mek_id, mek_alias, mek_alias_lc, mek_type, mek_data, mek_fingerprint, created_by, created_on";
    private static final String MEK_TABLE = "dpa_mek";

    /**
     * Implements MasterEncryptionKeyDAO.getMasterEncryptionKeys method
     */
    protected static List<MasterEncryptionKeyVO> getMasterEncryptionKeys(Connection connection, boolean order, MasterEncryptionKeyType type)
            throws DAOException {
        List<MasterEncryptionKeyVO> result = new ArrayList<MasterEncryptionKeyVO>();
        PreparedStatement stmt = null;
        try {
            // For type INTERNAL and order true this builds "select ... from dpa_mek where
            // mek_type=? order by created_on desc", and the type code is bound afterwards.
            String sql = "select " + MEK_COLUMNS + " from " + MEK_TABLE;
            if (type != null) {
                sql = sql + " where mek_type=?";
            }
            sql = sql + " order by created_on";

            if (order) {
                sql = sql + " desc";
            } else {
                sql = sql + " asc";
            }

            stmt = connection.prepareStatement(sql);
            int idx = 0;
            if (type != null) {
                stmt.setString(++idx, type.getCode());
            }

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                result.add(resultSetToVO(rs));
            }
            return result;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Implements MasterEncryptionKeyDAO.findMasterEncryptionKey method
     */
    protected static MasterEncryptionKeyVO findMasterEncryptionKey(Connection connection, String name) throws DAOException {
        MasterEncryptionKeyVO result = null;
        PreparedStatement stmt = null;
        try {
            String sql = "select " + MEK_COLUMNS + " from " + MEK_TABLE + " where mek_alias_lc=?";

            stmt = connection.prepareStatement(sql);
            // The name is lowercased to match the lowercase column; a null name throws
            // NullPointerException.
            stmt.setString(1, name.toLowerCase());

            ResultSet rs = stmt.executeQuery();

            // Only the first matching row is used. When there is none, NoDataFoundException leaves
            // unwrapped, because only SQLException is caught here.
            if (rs.next()) {
                result = resultSetToVO(rs);
            } else {
                throw new NoDataFoundException();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }

        return result;
    }

    /**
     * Implements MasterEncryptionKeyDAO.insertMasterEncryptionKey method
     */
    protected static int insertMasterEncryptionKey(Connection connection, MasterEncryptionKeyVO vo) throws DAOException {
        PreparedStatement stmt = null;
        try {
            // Placeholders take the id, the alias, the alias again lowered by the database for
            // mek_alias_lc, the type code, the data, the fingerprint and the creator. created_on
            // comes from the database clock, not from the VO.
            String sql = "insert into " + MEK_TABLE + " (" + MEK_COLUMNS + ") values (?,?,lower(?),?,?,?,?,current_timestamp)";
            stmt = connection.prepareStatement(sql);

            // Get the id using a sequence
            int result = RDBMSDataSource.getNextIntForSequence(MEK_TABLE);

            int pos = 0;
            stmt.setInt(++pos, result);
            stmt.setString(++pos, vo.getAlias());
            stmt.setString(++pos, vo.getAlias());
            MasterEncryptionKeyType type = vo.getType();
            stmt.setString(++pos, type.getCode());
            // Exactly one branch fills the mek_data placeholder for each of the enum's two
            // constants, so the fingerprint always lands at position 6. A null type fails earlier,
            // at getCode.
            switch (type) {
                case EXTERNAL:
                    stmt.setString(++pos, vo.getClasspath());
                    break;
                case INTERNAL:
                    stmt.setString(++pos, Base64.getEncoder().encodeToString(vo.getEncryptedMEK()));
                    break;
            }
            stmt.setString(++pos, vo.getFingerprint());
            stmt.setString(++pos, vo.getCreatedBy());

            stmt.executeUpdate();

            return result;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Implements MasterEncryptionKeyDAO.masterEncryptionKeyExists method
     */
    protected static boolean masterEncryptionKeyExists(Connection connection, String name) throws DAOException {
        PreparedStatement stmt = null;
        try {
            String sql = "select count(*) from " + MEK_TABLE + " where mek_alias_lc=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, name.toLowerCase());

            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                // count(*) returns a single row. The else branch covers a result with no rows,
                // which surfaces as DAOException like any SQLException.
                return (rs.getInt(1) > 0);
            } else {
                throw new NoDataFoundException("Nothing to count.");
            }
        } catch (SQLException | NoDataFoundException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Implements MasterEncryptionKeyDAO.internalMasterEncryptionKeyCount method
     */
    protected static int internalMasterEncryptionKeyCount(Connection connection) throws DAOException {
        PreparedStatement stmt = null;
        try {
            String sql = "select count(*) from " + MEK_TABLE + " where mek_type=?";
            stmt = connection.prepareStatement(sql);
            // Counts only keys stored with the INTERNAL type code.
            stmt.setString(1, MasterEncryptionKeyType.INTERNAL.getCode());

            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            } else {
                throw new NoDataFoundException("Nothing to count.");
            }
        } catch (SQLException | NoDataFoundException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    private static MasterEncryptionKeyVO resultSetToVO(ResultSet rs) throws SQLException {
        int index = 0;

        MasterEncryptionKeyVO vo = new MasterEncryptionKeyVO();
        vo.setId(rs.getInt(++index));
        vo.setAlias(rs.getString(++index));
        rs.getString(++index); // Ignore alias_lc column
        // Column 4's type decides whether column 5 fills the classpath or the encrypted key. An
        // unknown code makes parse throw IllegalArgumentException.
        MasterEncryptionKeyType type = MasterEncryptionKeyType.parse(rs.getString(++index));
        vo.setType(type);
        switch (type) {
            case EXTERNAL:
                vo.setClasspath(rs.getString(++index));
                break;
            case INTERNAL:
                vo.setEncryptedMEK(rs.getString(++index));
                break;
        }
        vo.setFingerprint(rs.getString(++index));
        vo.setCreatedBy(rs.getString(++index));
        vo.setCreatedOn(rs.getTimestamp(++index));

        return vo;
    }
}

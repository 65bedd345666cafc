/*
 * Reads the file rows of one package from the dpa_package_file table and turns each into a
 * PackageFileVO. getFiles runs the query and hands each row to resultSetAllToVO, which reads the
 * columns by position.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PackageFileDAOImpl {

    private static final String TABLE = "dpa_package_file";

    /**
     * resultSetAllToVO reads columns in this order by index, so reordering this list without
     * changing that method puts values into the wrong fields.
     */
    private static final String ALL_COLUMNS = "file_id, " +
            "package_id, " +
            "file_name, " +
            "file_size, " +
            "created_on, " +
            "stubbed";

    protected static List<PackageFileVO> getFiles(Connection con, String packageId) throws DAOException {

        // Only rows whose stubbed flag is '0' are returned, sorted by file name. A package with no
        // such rows gives an empty list, not an error.
        try (PreparedStatement stmt = con.prepareStatement("select " + ALL_COLUMNS + " from " + TABLE + " where package_id=? and stubbed='0' order by file_name")) {

            stmt.setString(1, packageId);
            ResultSet rs = stmt.executeQuery();

            List<PackageFileVO> list = new ArrayList<>();
            while (rs.next())
                list.add(resultSetAllToVO(rs));

            return list;

        } catch (SQLException e) {

            throw new DAOException(e);
        }
    }

    private static PackageFileVO resultSetAllToVO(ResultSet rs) throws SQLException {

        int i = 0;
        PackageFileVO vo = new PackageFileVO();
        vo.setFileId(rs.getInt(++i));
        vo.setPackageId(rs.getString(++i));
        vo.setFileName(rs.getString(++i));
        vo.setFileSize(rs.getLong(++i));
        vo.setCreatedOn(rs.getTimestamp(++i));
        vo.setStubbed(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));

        return vo;
    }
}

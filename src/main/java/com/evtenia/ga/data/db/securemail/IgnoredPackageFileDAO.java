/*
 * Public static entry points for the ignored-package-file table. Each method passes its caller's
 * connection and arguments unchanged to the matching protected method in
 * IgnoredPackageFileDAOImpl.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class IgnoredPackageFileDAO
{
    public static List<IgnoredPackageFileVO> getIgnoredPackageFiles(Connection con) throws DAOException
    {
        return IgnoredPackageFileDAOImpl.getIgnoredPackageFiles(con);
    }
    
    public static void deleteIgnoredPackageFile(Connection con, String fileHash) throws DAOException
    {
        IgnoredPackageFileDAOImpl.deleteIgnoredPackageFile(con, fileHash);
    }
    
    public static void insertIgnoredPackageFile(Connection con, IgnoredPackageFileVO vo) throws DAOException
    {
        IgnoredPackageFileDAOImpl.insertIgnoredPackageFile(con, vo);
    }
}

/*
 * Static facade for share records: every method passes its arguments unchanged to the static
 * method of the same name on SharedFileDAOImpl and returns its result. None of them checks
 * arguments or catches exceptions, so DAOException reaches the caller directly. Single-record and
 * list queries return SharedFileVO, except getAllSharedFiles, which returns VirtualFileAccessVO,
 * and getVirtualFileDefForShare, which returns VirtualFileVO.
 */
package com.evtenia.ga.data.db.sharedfile;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public class SharedFileDAO
{
    /**
     * Exposed for callers; insert forwards sharePath without checking its length against this
     * value.
     */
    public static final int RELATIVE_PATH_LENGTH = 128;

    /**
     * Returns the int produced by SharedFileDAOImpl.insert unchanged.
     */
    public static int insert(Connection conn, int vfId, String sharePath, int ownerId, VirtualFileVO.VirtualFileType type)
            throws DAOException
    {
        return SharedFileDAOImpl.insert(conn, vfId, sharePath, ownerId, type);
    }

    /**
     * Eight values are forwarded in declaration order, so any change to this signature or the
     * implementation's must keep both parameter lists in the same order.
     */
    public static void insertUser(Connection conn, int id, int virtualFolderId, int userId, String shareName,
            Timestamp sharedOn, boolean pending, int permission, boolean subFolderAccess) throws DAOException
    {
        SharedFileDAOImpl.insertUser(conn, id, virtualFolderId, userId, shareName, sharedOn, pending, permission,
                subFolderAccess);
    }

    public static void accpetShare(Connection conn, int id, int userId) throws DAOException
    {
        SharedFileDAOImpl.accpetShare(conn, id, userId);
    }

    public static void denyShare(Connection conn, int id, int userId) throws DAOException
    {
        SharedFileDAOImpl.denyShare(conn, id, userId);
    }

    /**
     * Keyed by both the share id and a user id, like the other methods here that take the pair.
     */
    public static int getSharedFileReferrer(Connection conn, int id, int userId) throws DAOException
    {
        return SharedFileDAOImpl.getSharedFileReferrer(conn, id, userId);
    }

    public static List<SharedFileVO> getSharedFileInfoForEmail(Connection conn, int id, int userId) throws DAOException
    {
        return SharedFileDAOImpl.getSharedFileInfoForEmail(conn, id, userId);
    }

    public static void removeSharedAccess(Connection conn, int id, int userId) throws DAOException
    {
        SharedFileDAOImpl.removeSharedAccess(conn, id, userId);
    }

    public static SharedFileVO getShareById(Connection conn, int id)  throws DAOException
    {
        return SharedFileDAOImpl.getShareById(conn, id);
    }

    /**
     * This overload filters by user id; the no-argument overload below forwards only the
     * connection.
     */
    public static List<SharedFileVO> getSharedOutFiles(Connection conn, int userId) throws DAOException
    {
        return SharedFileDAOImpl.getSharedOutFiles(conn, userId);
    }

    public static List<SharedFileVO> getSharedInFiles(Connection conn, int userId) throws DAOException
    {
        return SharedFileDAOImpl.getSharedInFiles(conn, userId);
    }

    public static int getSharedUserCount(Connection conn, int id) throws DAOException
    {
        return SharedFileDAOImpl.getSharedUserCount(conn, id);
    }

    public static List<SharedFileVO> getUsersWithAccess(Connection conn, int id) throws DAOException
    {
        return SharedFileDAOImpl.getUsersWithAccess(conn, id);
    }

    public static void deleteSharedFile(Connection conn, int id) throws DAOException
    {
        SharedFileDAOImpl.deleteSharedFile(conn, id);
    }

    public static int getPendingShareCount(Connection conn, int userId) throws DAOException
    {
        return SharedFileDAOImpl.getPendingShareCount(conn, userId);
    }

    /**
     * Forwards permission and subFolderAccess, the same pair of values insertUser takes.
     */
    public static void updateSharePermission(Connection conn, int id, int userId, int permission,
            boolean subFolderAccess) throws DAOException
    {
        SharedFileDAOImpl.updateSharePermission(conn, id, userId, permission, subFolderAccess);
    }

    public static List<VirtualFileAccessVO> getAllSharedFiles(Connection conn) throws DAOException
    {
        return SharedFileDAOImpl.getAllSharedFiles(conn);
    }

    public static int getOwnerId(Connection conn, int id) throws DAOException
    {
        return SharedFileDAOImpl.getOwnerId(conn, id);
    }

    /**
     * Takes a whole WebUserVO rather than a numeric user id and forwards it unchanged.
     */
    public static List<SharedFileVO> getSharedFiles(Connection conn, WebUserVO userVO) throws DAOException
    {
        return SharedFileDAOImpl.getSharedFiles(conn, userVO);
    }

    public static List<SharedFileVO> getSharedOutFiles(Connection conn)throws DAOException
    {
        return SharedFileDAOImpl.getSharedOutFiles(conn);
    }

    /**
     * Takes a virtual definition id, not a share id, and returns the implementation's boolean as
     * is.
     */
    public static boolean isVfShared(Connection conn, int virtualDefinitionID) throws DAOException
    {
        return SharedFileDAOImpl.isVfShared(conn, virtualDefinitionID);
    }

    public static void updateShareName(Connection conn, int id, int userID, String useName) throws DAOException
    {
        SharedFileDAOImpl.updateShareName(conn, id, userID, useName);
    }

    public static VirtualFileVO getVirtualFileDefForShare(Connection conn, int id, int userId) throws DAOException
    {
        return SharedFileDAOImpl.getVirtualFileDefForShare(conn, id, userId);
    }

    public static List<SharedFileVO> getSharedFileUsers(Connection conn, int id) throws  DAOException
    {
        return SharedFileDAOImpl.getSharedFileUsers(conn, id);
    }

}

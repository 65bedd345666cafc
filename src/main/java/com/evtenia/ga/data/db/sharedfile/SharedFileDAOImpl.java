/*
 * Reads and writes folder and file shares in two tables: dpa_shared_file, with one row per shared
 * item (virtual folder, relative path, owner and type), and dpa_shared_file_user, with one row per
 * recipient (referrer, date, share name, pending flag, permissions and subfolder flag). A share is
 * created by insert, whose returned id is then passed to insertUser for each recipient. Recipients
 * start pending until accpetShare clears the flag, and denyShare or removeSharedAccess drop them
 * again. Every method runs on a connection supplied by the caller and never commits or closes it.
 * Each method prepares one statement, releases it when done, and rethrows SQLException as
 * DAOException.
 */
package com.evtenia.ga.data.db.sharedfile;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static, protected data-access methods, so only code in the same package or
 * in subclasses can call them. The class holds no fields besides the two table-name constants.
 */
public class SharedFileDAOImpl {

    /**
     * Used only as the sequence key in insert. The SQL strings spell the table names out
     * literally, so renaming a table means changing both this constant and the queries.
     */
    private final static String SHARED_FILE_TABLE_NAME = "dpa_shared_file";
    private final static String SHARED_USER_TABLE_NAME = "dpa_shared_file_user";

    /**
     * Creates the dpa_shared_file row and returns its new id. The id comes from the sequence, not
     * from the database insert, so callers can pass it straight to insertUser.
     */
    protected static int insert(Connection con, int virtualFolderId, String relPath, int ownerId, VirtualFileVO.VirtualFileType type) throws DAOException {

        PreparedStatement pst = null;
        // Taken before the try block, so a failure here is not passed through the SQLException
        // wrapping below.
        int sharedFileId = RDBMSDataSource.getNextIntForSequence(SHARED_FILE_TABLE_NAME);

        try {
            pst = con.prepareStatement("insert into dpa_shared_file(sf_id, vf_id, relative_path, user_id, sf_type) values(?, ?, ?, ?, ?)");
            int idx = 1;
            pst.setInt(idx++, sharedFileId);
            pst.setInt(idx++, virtualFolderId);
            // An empty path is stored through getEmptyStringAsSpace. The readers below undo this
            // with getSpaceAsEmptyString, and an empty relative path makes getShareById fall back
            // to the folder alias.
            pst.setString(idx++, RDBMSUtilities.getEmptyStringAsSpace(relPath));
            pst.setInt(idx++, ownerId);
            // Stored as the type's code; every reader turns it back with VirtualFileType.parse.
            pst.setString(idx++, type.getCode());
            pst.executeUpdate();
            return sharedFileId;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }


    /**
     * Adds one recipient row for an existing share. The column list puts shared_on before
     * share_name, so the bind order (date, then shareName) must follow the column list, not the
     * parameter list. Both flags are stored through getBooleanAsString and read back with
     * getStringAsBoolean.
     */
    protected static void insertUser(Connection con, int sharedFileId, int userId, int referrerId, String shareName, Timestamp date, boolean pending, int permissions, boolean applyToSubFolders) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("insert into dpa_shared_file_user(user_id, sf_id, shared_by, shared_on, share_name, share_pending, permissions, subfolder_access) values(?, ?, ?, ?, ?, ?, ?, ?)");
            int idx = 1;
            pst.setInt(idx++, userId);
            pst.setInt(idx++, sharedFileId);
            pst.setInt(idx++, referrerId);
            pst.setTimestamp(idx++, date);
            pst.setString(idx++, shareName);
            pst.setString(idx++, RDBMSUtilities.getBooleanAsString(pending));
            pst.setInt(idx++, permissions);
            pst.setString(idx++, RDBMSUtilities.getBooleanAsString(applyToSubFolders));
            pst.executeUpdate();
        } catch (SQLException e) {
            // Failures that isDataIntegrityException classifies as integrity violations surface as
            // DataIntegrityException. This lets callers tell a rejected duplicate or constraint
            // breach apart from other database errors.
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e.getMessage(), e);
            }
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Marks one recipient's share as accepted by setting share_pending to false. If no row matches
     * the sf_id and user pair, the update changes nothing and no error is raised. Afterwards
     * getPendingShareCount no longer counts this row.
     */
    protected static void accpetShare(Connection con, int sharedFileId, int userId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("update dpa_shared_file_user set share_pending = ? where sf_id = ? and user_id = ?");
            int idx = 1;
            pst.setString(idx++, RDBMSUtilities.getBooleanAsString(false));
            pst.setInt(idx++, sharedFileId);
            // The last parameter uses idx without incrementing it, because nothing is bound after
            // it.
            pst.setInt(idx, userId);
            pst.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Deletes the recipient row and leaves the dpa_shared_file row in place, even when it was the
     * last recipient. In that case getSharedUserCount then returns 0.
     */
    protected static void denyShare(Connection con, int shareFileId, int userId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("delete from dpa_shared_file_user where sf_id = ? and user_id = ?");
            pst.setInt(1, shareFileId);
            pst.setInt(2, userId);
            pst.executeUpdate();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Returns the shared_by id recorded by insertUser, or -1 when the user has no row for this
     * share. For example, share 3 held by user 9 and referred by user 7 yields 7, while share 3
     * for user 12 with no row yields -1.
     */
    protected static int getSharedFileReferrer(Connection con, int shareFileId, int userId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("select shared_by from dpa_shared_file_user where sf_id = ? and user_id = ?");
            pst.setInt(1, shareFileId);
            pst.setInt(2, userId);
            ResultSet rs = pst.executeQuery();
            return (rs.next() ? rs.getInt(1) : -1);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Joins the recipient row to its share row to collect the recipient's share name, the date and
     * the owner id. The result is an empty list when nothing matches; only these three fields are
     * filled.
     */
    protected static List<SharedFileVO>
    getSharedFileInfoForEmail(Connection con, int shareFileId, int userId) throws DAOException {

        PreparedStatement pst = null;
        List<SharedFileVO> list = new ArrayList<>();

        try {
            pst = con.prepareStatement("select share_name, shared_on, sf.user_id from dpa_shared_file sf join dpa_shared_file_user u on u.sf_id = sf.sf_id where u.sf_id = ? and u.user_id = ?");
            pst.setInt(1, shareFileId);
            pst.setInt(2, userId);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                SharedFileVO info = new SharedFileVO();
                info.setShareName(rs.getString(1));
                info.setSharedOn(rs.getTimestamp(2));
                info.setOwnerID(rs.getInt(3));
                list.add(info);
            }
            return list;

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Same effect as denyShare: deletes the recipient row only. The parameters here are bound user
     * first, then share id, following this WHERE clause.
     */
    protected static void removeSharedAccess(Connection con, int sharedFileId, int userId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("delete from dpa_shared_file_user where user_id = ? and sf_id = ?");
            pst.setInt(1, userId);
            pst.setInt(2, sharedFileId);
            pst.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Loads one share with its folder alias, owner and type. The display name is derived from the
     * path rather than read from share_name, and NoDataFoundException is thrown when no row has
     * this id.
     */
    protected static SharedFileVO getShareById(Connection con, int sharedFileId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("select sf_id, vf_alias, relative_path, user_id, sf_type from dpa_shared_file sf join dpa_virtual_file vf on vf.vf_id = sf.vf_id where sf_id = ?");
            pst.setInt(1, sharedFileId);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {

                int idx = 1;
                SharedFileVO vo = new SharedFileVO();

                vo.setId(rs.getInt(idx++));
                String name = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                String path = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                // the share name is the last segment of the relative path, else the folder alias
                if (!StringUtilities.isEmpty(path)) {
                    // The first character of the path is taken as the separator and the text after
                    // its last occurrence is kept. For example, "/docs/reports" gives separator
                    // '/', last index 5 and name "reports", while "/docs" gives index 0 and name
                    // "docs".
                    int i = path.lastIndexOf(path.charAt(0));
                    vo.setShareName(path.substring(i + 1));
                } else {
                    vo.setShareName(name);
                }

                vo.setOwnerID(rs.getInt(idx++));
                vo.setType(VirtualFileVO.VirtualFileType.parse(rs.getString(idx)));

                return vo;
            }

            throw new NoDataFoundException("No Records Found");

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Lists the shares owned by userId, one entry per dpa_shared_file row. The name is derived as
     * in getShareById.
     */
    protected static List<SharedFileVO> getSharedOutFiles(Connection con, int userId) throws DAOException {

        PreparedStatement pst = null;
        List<SharedFileVO> list = new ArrayList<>();

        try {
            pst = con.prepareStatement("select sf_id, sf.vf_id, vf_alias, relative_path, user_id, sf_type from dpa_shared_file sf join dpa_virtual_file vf on vf.vf_id = sf.vf_id where user_id = ?");
            pst.setInt(1, userId);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {

                int idx = 1;
                SharedFileVO vo = new SharedFileVO();

                vo.setId(rs.getInt(idx++));
                vo.setVirtualFolderId(rs.getInt(idx++));
                String name = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                String path = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                // the share name is the last segment of the relative path, else the folder alias
                if (!StringUtilities.isEmpty(path)) {
                    int i = path.lastIndexOf(path.charAt(0));
                    vo.setShareName(path.substring(i + 1));
                } else {
                    vo.setShareName(name);
                }

                vo.setOwnerID(rs.getInt(idx++));
                vo.setType(VirtualFileVO.VirtualFileType.parse(rs.getString(idx)));
                // Here userId holds the owner, whereas getUsersWithAccess fills it with the
                // recipient.
                vo.setUserId(userId);
                list.add(vo);
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
        return list;
    }

    /**
     * Returns the shares the user received, plus the rows in which the user passed on someone
     * else's share. The first kind matches u.user_id; the second matches shared_by together with
     * an owner other than the user. Rows come oldest first. The share name is the recipient's
     * stored share_name, not a derived path segment.
     */
    protected static List<SharedFileVO>
    getSharedInFiles(Connection con, int userId) throws DAOException {

        PreparedStatement pst = null;
        List<SharedFileVO> list = new ArrayList<>();

        try {
            pst = con.prepareStatement("select u.sf_id, sf.vf_id, shared_on, shared_by, share_name, share_pending, permissions, sf.user_id, sf.sf_type from dpa_shared_file_user u join dpa_shared_file sf on sf.sf_id = u.sf_id where u.user_id = ? or (u.shared_by = ? and sf.user_id <> ?) order by shared_on asc");

            // The same id fills all three placeholders: recipient, referrer and not-owner.
            pst.setInt(1, userId);
            pst.setInt(2, userId);
            pst.setInt(3, userId);

            ResultSet rs = pst.executeQuery();
            while (rs.next()) {

                int idx = 1;
                SharedFileVO vo = new SharedFileVO();

                vo.setId(rs.getInt(idx++));
                vo.setVirtualFolderId(rs.getInt(idx++));
                vo.setSharedOn(rs.getTimestamp(idx++));
                vo.setSharedByID(rs.getInt(idx++));
                vo.setShareName(rs.getString(idx++));
                vo.setSharePending(RDBMSUtilities.getStringAsBoolean(rs.getString(idx++)));
                vo.setPermissions(rs.getInt(idx++));
                vo.setOwnerID(rs.getInt(idx++));
                vo.setType(VirtualFileVO.VirtualFileType.parse(rs.getString(idx)));
                // Set to the queried user even on re-shared rows whose recipient is someone else.
                // For example, if user 7 received share 3 and re-shared it to user 9, both rows
                // come back with userId 7.
                vo.setUserId(userId);

                list.add(vo);
            }

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
        return list;
    }

    /**
     * Counts recipient rows for one share, returning 0 when none remain. For example, after the
     * last denyShare the result is 0.
     */
    protected static int getSharedUserCount(Connection con, int sharedFileId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("select count(user_id) from dpa_shared_file_user where sf_id = ?");
            pst.setInt(1, sharedFileId);
            ResultSet rs = pst.executeQuery();
            return (rs.next() ? rs.getInt(1) : 0);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Lists every recipient of one share with its full access settings. Here userId is the
     * recipient and ownerID comes from the share row.
     */
    protected static List<SharedFileVO> getUsersWithAccess(Connection con, int sharedFileId) throws DAOException {

        PreparedStatement pst = null;
        List<SharedFileVO> list = new ArrayList<>();

        try {
            pst = con.prepareStatement("select u.user_id, u.sf_id, sf.vf_id, shared_by, shared_on, share_name, " +
                    "share_pending, permissions, sf.user_id, sf_type, subfolder_access  from dpa_shared_file_user u " +
                    "join dpa_shared_file sf on u.sf_id = sf.sf_id where u.sf_id = ?");

            pst.setInt(1, sharedFileId);
            ResultSet rs = pst.executeQuery();

            while (rs.next()) {

                int idx = 1;
                SharedFileVO vo = new SharedFileVO();

                vo.setUserId(rs.getInt(idx++));
                vo.setId(rs.getInt(idx++));
                vo.setVirtualFolderId(rs.getInt(idx++));
                vo.setSharedByID(rs.getInt(idx++));
                vo.setSharedOn(rs.getTimestamp(idx++));
                // Unlike getSharedInFiles, the name is passed through getSpaceAsEmptyString, so a
                // name stored as a space comes back empty.
                vo.setShareName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++)));
                vo.setSharePending(RDBMSUtilities.getStringAsBoolean(rs.getString(idx++)));
                vo.setPermissions(rs.getInt(idx++));
                vo.setOwnerID(rs.getInt(idx++));
                vo.setType(VirtualFileVO.VirtualFileType.parse(rs.getString(idx++)));
                vo.setSubFolderAccess(RDBMSUtilities.getStringAsBoolean(rs.getString(idx)));

                list.add(vo);
            }
            return list;

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Removes only the dpa_shared_file row; this statement does not touch the dpa_shared_file_user
     * rows for the same sf_id.
     */
    protected static void deleteSharedFile(Connection con, int sharedFileId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("delete from dpa_shared_file where sf_id = ?");
            pst.setInt(1, sharedFileId);
            pst.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Counts the shares still awaiting the user's acceptance, that is, rows with share_pending
     * true. The count stays 0 when the query yields no row.
     */
    protected static int getPendingShareCount(Connection con, int userId) throws DAOException {

        PreparedStatement pst = null;
        int count = 0;

        try {
            pst = con.prepareStatement("select count(sf_id) from dpa_shared_file_user where user_id = ? and share_pending = ?");
            pst.setInt(1, userId);
            pst.setString(2, RDBMSUtilities.getBooleanAsString(true));
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
        return count;
    }

    /**
     * Changes one recipient's permission bits and subfolder flag; other recipients of the same
     * share keep their own values.
     */
    protected static void updateSharePermission(Connection con, int sharedFileId, int userId, int permission, boolean applyToSubfolders) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("update dpa_shared_file_user set permissions = ?, subfolder_access = ? where sf_id = ? and user_id = ?");
            int idx = 1;
            pst.setInt(idx++, permission);
            pst.setString(idx++, RDBMSUtilities.getBooleanAsString(applyToSubfolders));
            pst.setInt(idx++, sharedFileId);
            pst.setInt(idx, userId);
            pst.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Builds an access entry for every recipient of every share. The alias is the recipient's
     * share_name, and the name is the recipient's user_name from the web-user join. The path is
     * either the folder path or the owner's web-docs directory, with the relative path appended.
     * FileSystemException from the path-building calls is wrapped like SQLException.
     */
    protected static List<VirtualFileAccessVO> getAllSharedFiles(Connection con) throws DAOException {

        PreparedStatement pst = null;
        List<VirtualFileAccessVO> list = new ArrayList<>();

        try {
            pst = con.prepareStatement("select vf.vf_id, sfu.share_name, vf.vf_path, sf.relative_path, sf.user_id, " +
                    "vf.vf_type, u.user_name, sfu.permissions, sfu.subfolder_access, vf.vf_disk_quota_option, " +
                    "vf.vf_disk_quota_size, vf.vf_disk_quota_unit from " +
                    "dpa_virtual_file vf join dpa_shared_file sf on vf.vf_id = sf.vf_id " +
                    "join dpa_shared_file_user sfu on sf.sf_id = sfu.sf_id " +
                    "join  dpa_web_user u on u.user_id = sfu.user_id");

            ResultSet rs = pst.executeQuery();
            while (rs.next()) {

                int idx = 1;
                VirtualFileAccessVO vo = new VirtualFileAccessVO();

                vo.setId(rs.getInt(idx++));
                vo.setAlias(rs.getString(idx++));
                String basePath = rs.getString(idx++);
                String relPath = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));

                int ownerId = rs.getInt(idx++);
                // Looked up once per row from the profile cache, keyed by the owner. The owner's
                // domain sets both the entry's domain and, when vf_path is empty, the base
                // directory named after the owner.
                WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(ownerId);
                vo.setDomain(DomainWorker.getDomain(profile.getDomainId()));
                if (StringUtilities.isEmpty(basePath))
                    basePath = vo.getDomain().getWebDocsDirectory().resolve(profile.getUserName()).getPath();

                // Joined without adding a separator, so the relative path carries its own leading
                // one. For example, "/data/share" plus "/docs" gives "/data/share/docs".
                if (!StringUtilities.isEmpty(relPath))
                    basePath += relPath;

                vo.setPath(basePath);
                vo.setType(VirtualFileVO.VirtualFileType.parse(rs.getString(idx++)));
                vo.setName(rs.getString(idx++));

                int permissions = rs.getInt(idx++);
                // One permissions column feeds two properties: file permissions for FILE entries,
                // and folder permissions for every other type.
                if(vo.getType() == VirtualFileVO.VirtualFileType.FILE)
                    vo.setFilePermissions(permissions);
                else vo.setFolderPermissions(permissions);

                vo.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rs.getString(idx++)));
                vo.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(idx++)));
                vo.setDiskQuotaSize(rs.getInt(idx++));
                vo.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(idx)));
                // Shared entries are treated as top-level, with parent 0.
                vo.setParentId(0);
                list.add(vo);
            }
        } catch (SQLException | FileSystemException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
        return list;
    }

    /**
     * Returns the owner of the share, or -1 when no row has this id.
     */
    protected static int getOwnerId(Connection con, int sharedFileId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("select user_id from dpa_shared_file where sf_id = ?");
            pst.setInt(1, sharedFileId);
            ResultSet rs = pst.executeQuery();
            return (rs.next() ? rs.getInt(1) : -1);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Lists every share the given user received, with the full path and quota settings of the
     * underlying folder. The user_name joined here belongs to the owner and is used only to build
     * the fallback path. Unlike getAllSharedFiles, vf_path passes through getSpaceAsEmptyString
     * before the empty check.
     */
    protected static List<SharedFileVO> getSharedFiles(Connection con, WebUserVO vo) throws DAOException {
        List<SharedFileVO> list = new ArrayList<>();
        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("select f.sf_id, vf.vf_path, f.relative_path, f.user_id, u.user_name, " +
                    " f.sf_type, uf.shared_by, uf.shared_on, uf.share_name, uf.permissions, uf.user_id, " +
                    "uf.share_pending, uf.subfolder_access, vf.vf_disk_quota_option, vf.vf_disk_quota_size, " +
                    "vf.vf_disk_quota_unit from dpa_shared_file_user uf " +
                    "join dpa_shared_file f on uf.sf_id = f.sf_id " +
                    "join dpa_virtual_file vf on f.vf_id = vf.vf_id " +
                    "join dpa_web_user u on f.user_id = u.user_id where uf.user_id = ?");

            pst.setInt(1, vo.getId());
            ResultSet rs = pst.executeQuery();

            while (rs.next()) {
                int idx = 1;
                SharedFileVO shared = new SharedFileVO();
                shared.setId(rs.getInt(idx++));

                String path = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                String relPath = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                shared.setOwnerID(rs.getInt(idx++));
                String userName = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                if (StringUtilities.isEmpty(path))
                    path = DomainWorker.getDomain(WebUserProfileCache.getInstance().getProfile(shared.getOwnerID()).getDomainId()).getWebDocsDirectory().resolve(userName).getPath();
                shared.setPath(path);
                if (!StringUtilities.isEmpty(relPath))
                    shared.setPath(shared.getPath() + relPath);
                shared.setType(VirtualFileVO.VirtualFileType.parse(rs.getString(idx++)));
                shared.setSharedByID(rs.getInt(idx++));
                shared.setSharedOn(rs.getTimestamp(idx++));
                shared.setShareName(rs.getString(idx++));
                shared.setPermissions(rs.getInt(idx++));
                shared.setUserId(rs.getInt(idx++));
                shared.setSharePending(RDBMSUtilities.getStringAsBoolean(rs.getString(idx++)));
                shared.setSubFolderAccess(RDBMSUtilities.getStringAsBoolean(rs.getString(idx++)));
                shared.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(idx++)));
                shared.setDiskQuotaSize(rs.getInt(idx++));
                shared.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(idx)));
                list.add(shared);
            }
        } catch (SQLException | FileSystemException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
        return list;
    }

    /**
     * Lists every share in the table with a virtual path: the folder's path from VirtualFileDAO
     * plus the stored relative path. Only the id, path and owner are filled.
     */
    protected static List<SharedFileVO> getSharedOutFiles(Connection con) throws DAOException {

        List<SharedFileVO> list = new ArrayList<>();
        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("select sf_id, vf_id, relative_path, user_id from dpa_shared_file");
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {

                int idx = 1;
                SharedFileVO vo = new SharedFileVO();

                vo.setId(rs.getInt(idx++));
                // A nested query on the same connection while this result set is still being read.
                String path = VirtualFileDAO.getVirtualPath(con, rs.getInt(idx++));
                path += RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                // When both parts are empty, the path becomes the root. For example, a folder path
                // "" and a relative path stored as " " become "" and then "/".
                if (StringUtilities.isEmpty(path))
                    path = "/";
                vo.setPath(path);
                vo.setOwnerID(rs.getInt(idx));
                list.add(vo);
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
        return list;
    }


    /**
     * True when at least one share row exists for the folder. The inner join also requires the
     * folder row to exist in dpa_virtual_file; the selected columns are not read.
     */
    protected static boolean isVfShared(Connection con, int vfId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("select sf_id, vf_alias, relative_path, user_id, sf_type from dpa_shared_file sf join dpa_virtual_file vf on vf.vf_id = sf.vf_id where sf.vf_id = ?");
            pst.setInt(1, vfId);
            ResultSet rs = pst.executeQuery();
            return rs.next();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Renames the share for one recipient only; the owner's row and other recipients keep their
     * names.
     */
    protected static void updateShareName(Connection con, int sharedFileId, int userId, String shareName) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("update dpa_shared_file_user set share_name = ? where sf_id = ? and user_id = ?");
            int idx = 1;
            pst.setString(idx++, shareName);
            pst.setInt(idx++, sharedFileId);
            pst.setInt(idx, userId);
            pst.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Builds the virtual-file definition one recipient sees for one share, using the same path and
     * permission rules as getAllSharedFiles. No domain or recipient name is set.
     * NoDataFoundException is thrown when the user has no row for the share.
     */
    protected static VirtualFileVO getVirtualFileDefForShare(Connection con, int sharedFileId, int userId) throws DAOException {

        PreparedStatement pst = null;

        try {
            pst = con.prepareStatement("select vf.vf_id, sfu.share_name, vf.vf_path, sf.relative_path, sf.user_id, " +
                    "vf.vf_type, sfu.permissions, sfu.subfolder_access, vf.vf_disk_quota_option, vf.vf_disk_quota_size, " +
                    "vf.vf_disk_quota_unit from dpa_virtual_file vf join dpa_shared_file sf on vf.vf_id = sf.vf_id " +
                    "join dpa_shared_file_user sfu on sf.sf_id = sfu.sf_id where sfu.sf_id = ? and sfu.user_id = ?");

            pst.setInt(1, sharedFileId);
            pst.setInt(2, userId);

            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                int idx = 1;
                VirtualFileVO vo = new VirtualFileVO();

                vo.setId(rs.getInt(idx++));
                vo.setAlias(rs.getString(idx++));
                String basePath = rs.getString(idx++);
                String relPath = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(idx++));
                int ownerId = rs.getInt(idx++);
                WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(ownerId);
                if (StringUtilities.isEmpty(basePath))
                    basePath = DomainWorker.getDomain(profile.getDomainId()).getWebDocsDirectory().resolve(profile.getUserName()).getPath();
                if (!StringUtilities.isEmpty(relPath))
                    basePath += relPath;
                vo.setPath(basePath);
                vo.setType(VirtualFileVO.VirtualFileType.parse(rs.getString(idx++)));

                int permissions = rs.getInt(idx++);
                if(vo.getType() == VirtualFileVO.VirtualFileType.FILE)
                    vo.setFilePermissions(permissions);
                else vo.setFolderPermissions(permissions);

                vo.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rs.getString(idx++)));
                vo.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(idx++)));
                vo.setDiskQuotaSize(rs.getInt(idx++));
                vo.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(idx)));
                vo.setParentId(0);
                return vo;
            }

            throw new NoDataFoundException();

        } catch (SQLException | FileSystemException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(pst);
        }
    }

    /**
     * Lists the recipients of every share made from one virtual folder, since one folder can have
     * several share rows with different relative paths. Try-with-resources closes the statement,
     * and vfId is copied into each entry because the query does not select it.
     */
    protected static List<SharedFileVO> getSharedFileUsers(Connection con, int vfId) throws DAOException {

        try (PreparedStatement pst = con.prepareStatement("select sfu.user_id, sfu.sf_id, sfu.shared_by from " +
                "dpa_shared_file sf join dpa_shared_file_user sfu on sf.sf_id = sfu.sf_id where sf.vf_id = ?")) {

            pst.setInt(1, vfId);
            ResultSet rs = pst.executeQuery();
            List<SharedFileVO> list = new ArrayList<>();

            while (rs.next()) {
                int idx = 1;
                SharedFileVO vo = new SharedFileVO();
                vo.setUserId(rs.getInt(idx++));
                vo.setId(rs.getInt(idx++));
                vo.setSharedByID(rs.getInt(idx++));
                vo.setVirtualFolderId(vfId);
                list.add(vo);
            }
            return list;

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }
}

/*
 * A static facade over the drive's data access for items (folders and files), item-user rows that
 * carry per-user access, role and sharing state, revisions, comments, thumbnails, trash, locks,
 * subscriptions and disk usage. Most methods pass the caller's JDBC connection and arguments
 * straight to GoDriveItemDAOImpl, GoDriveRevisionDAOImpl, GoDriveThumbnailDAOImpl or
 * GoDriveCommentDAOImpl. A few combine several calls on that one connection: createFolder inserts
 * the item and then copies the parent's user rows, getItem and getItemByUser attach revisions and
 * comments, the display and search listings attach a thumbnail to each item, and
 * updateItemAsNotShared runs three updates in a fixed order. No state is kept between calls, and
 * no method here commits or closes the connection.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.godrive.GoDriveItemType;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.email.EmailNotificationInfo;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Has no fields; every method is static and takes the connection as its first argument, so the
 * caller decides the transaction that the combined steps run in.
 */
public class GoDriveDAO
{
    /**
     * Creates a folder for a specified parent folder id
     * @param conn the db connection
     * @param itemVO the item to be inserted
     * @throws DAOException if an error occurs
     */
    public static void createFolder(Connection conn, GoDriveItemVO itemVO)
            throws DAOException
    {
        // The item row goes in before any item-user row, because the rows inserted below refer to
        // itemVO.getItemId().
        GoDriveItemDAOImpl.insertItem(conn, itemVO);

        final int parentItemId = itemVO.getParentItemId();

        // Each non-pending user row on the parent becomes a row on the new folder in the loop
        // below, so users who can see the parent can see the child.
        List<GoDriveItemUserVO> itemUsers = getItemUsersForItem(conn, parentItemId);

        // The shared check is on the parent, not on the new folder. When the parent is shared,
        // every copied row points its share item id at the parent instead of keeping the parent
        // row's own share item id.
        boolean shared = isItemShared(conn, itemVO.getParentItemId());

        // A parent id of -1 marks the root folder. Only the creating user gets a row, through the
        // overload that takes the item VO, with null as its last argument.
        if (itemVO.getParentItemId() == -1)
        {
            // In this case we are creating the root folder so we just insert one item user
            // into the database

            GoDriveItemDAOImpl.insertItemUser(conn, itemVO,
                    itemVO.getUserId(), null);
        } else
        {
            // Example: parent 10 has a row for user 5 (role 3, share item 0) and a pending row for
            // user 7. If parent 10 is shared, the new folder gets one row for user 5 with role 3
            // and share item 10, and none for user 7.
            for (GoDriveItemUserVO itemUserVO : itemUsers)
            {
                // Starts from the share item id stored on the parent's row; it is replaced by the
                // parent id only in the shared case.
                int shareItemId = itemUserVO.getShareItemId();
                if (shared)
                    shareItemId = parentItemId;

                final int userId = itemUserVO.getUserId();
                // Pending rows are skipped, so a user who has not yet accepted a share of the
                // parent gets no row on the new child folder.
                if (itemUserVO.isSharePending())
                    continue;

                // The copied row keeps the parent user's role and carries no shared name, no
                // pending flag, no shared-on time, no sharing user of its own (0) and no encryption
                // info.
                GoDriveItemDAOImpl.insertItemUser(
                        conn, userId,
                        GoDriveItemType.WORKSPACE,
                        itemVO.getItemId(), parentItemId, shareItemId,
                        null,
                        itemUserVO.getRoleId(),
                        false, null, 0, null, null);
            }
        }
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static void deleteItem(
            Connection conn, int itemID)
            throws DAOException
    {
        // Only the item id is passed; what else is removed with the item is decided by the
        // delegate.
        GoDriveItemDAOImpl.deleteItem(conn, itemID);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static List<GoDriveItemVO> getStubbedItems(
            Connection conn, int volumeId)
            throws DAOException
    {
        // Lists the stubbed items of one storage volume, selected by volume id.
        return GoDriveItemDAOImpl.getStubbedItems(conn, volumeId);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static GoDriveItemVO getRootFolder(Connection conn, int userId)
            throws DAOException
    {
        // Looks up the given user's root folder, the folder that createFolder creates with a
        // parent id of -1.
        return GoDriveItemDAOImpl.getRootFolder(conn, userId);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static Map<Integer, List<GoDriveItemVO>> getRemoteSnapshot(Connection conn,
                                                                      int userId)
            throws DAOException
    {
        // Returns the user's remote items grouped by an integer key under the delegate's rules.
        return GoDriveItemDAOImpl.getRemoteSnapshot(conn, userId);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static List<GoDriveItemVO> getWorkspaceChildren(Connection conn,
                                                           int userId, int parentItemId)
            throws DAOException
    {
        // Lists the children of parentItemId that userId can see, using the delegate's defaults.
        return GoDriveItemDAOImpl.getWorkspaceChildren(conn, userId, parentItemId);
    }

    /**
     * Passes false as the fifth argument and null for the role filter, so it matches the
     * five-argument overload below when that one gets null roles.
     */
    public static List<GoDriveItemVO> getWorkspaceChildren(Connection conn,
                                                           int userId, int parentItemId, boolean includeTrash)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getWorkspaceChildren(
                conn, userId, parentItemId, includeTrash, false, null);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static List<GoDriveItemVO> getWorkspaceChildren(Connection conn,
                                                           int userId, int parentItemId, boolean includeTrash, List<GoDriveRoleVO>  validRoles)
            throws DAOException
    {
        // Forwards the role list to the delegate; the fifth argument is fixed at false here as in
        // the other overloads.
        return GoDriveItemDAOImpl.getWorkspaceChildren(conn, userId, parentItemId, includeTrash, false, validRoles);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static List<GoDriveItemVO> getWorkspaceForDisplay(Connection conn,
                                                             int userId, int parentItemId, boolean includeTrash,
                                                             int thumbnailSize)
            throws DAOException
    {
        // The children are read first; then each item gets one thumbnail lookup for its current
        // revision at the requested size. The same list, with thumbnails set on its items, is
        // returned.
        List<GoDriveItemVO> items = GoDriveItemDAOImpl.getWorkspaceChildren(conn, userId, parentItemId, includeTrash, false, null);

        for (GoDriveItemVO item : items)
        {
            item.setThumbnail(GoDriveThumbnailDAOImpl.getThumbnail(
                    conn, item.getItemId(), item.getCurrentRevNumber(),
                    thumbnailSize));
        }

        return items;
    }

    /**
     * Returns every thumbnail stored for one revision of an item, not one chosen by size.
     */
    public static List<GoDriveThumbnailVO> getThumbnails(Connection conn,
                                                         int itemId, int revNum)
            throws DAOException
    {
        return GoDriveThumbnailDAOImpl.getThumbnails(conn, itemId, revNum);
    }

    /**
     * Removes the thumbnail data of one revision of an item.
     */
    public static void deleteThumbnail(Connection conn,
                                       int itemId, int revNum)
            throws DAOException
    {
        GoDriveThumbnailDAOImpl.deleteThumbnail(conn, itemId, revNum);
    }

    /**
     * Returns the value from insertItem. createFolder calls the same insert but does not use that
     * value.
     */
    public static int insertFile(Connection conn, GoDriveItemVO itemVO)
            throws DAOException
    {
        return GoDriveItemDAOImpl.insertItem(conn, itemVO);
    }

    /**
     * Adds the access row for one user on a file; fileOwnerId is stored where other rows keep a
     * share item id.
     */
    public static void insertFileUser(Connection conn, int userId, int fileId,
                                      int fileOwnerId, int parentItemId, int roleId,
                                      EncryptionInfo eInfo, EncryptionInfo ownerEInfo)
            throws DAOException
    {
        // The owner id is passed in the share-item position of the item-user row. The row is
        // created as not pending, with no shared name, shared-on time or sharing user.
        GoDriveItemDAOImpl.insertItemUser(conn, userId,
                GoDriveItemType.FILE,
                fileId, parentItemId, fileOwnerId,
                null, roleId, false, null, 0, eInfo, ownerEInfo);
    }

    /**
     * Same as insertFileUser but typed as a workspace, with no encryption info; the parameter
     * named fileId is the folder's item id.
     */
    public static void insertFolderUser(Connection conn, int userId, int fileId,
                                        int fileOwnerId, int parentItemId, int roleId)
            throws DAOException
    {
        GoDriveItemDAOImpl.insertItemUser(conn, userId,
                GoDriveItemType.WORKSPACE, fileId, parentItemId, fileOwnerId,
                null, roleId, false, null, 0, null, null);
    }

    /**
     * Returns the value from the revision insert, which activateFile can take as its revisionId.
     */
    public static int insertRevision(Connection conn,
                                     GoDriveRevisionVO revisionVO)
            throws DAOException
    {
        return GoDriveRevisionDAOImpl.insertRevision(conn, revisionVO);
    }

    /**
     * When both flags are false this only looks up the item. With revisions, only the revision
     * whose number equals the item's current revision number is flagged. Example: revisions 1, 2
     * and 3 with current revision 3 leave 1 and 2 unflagged.
     */
    public static GoDriveItemVO getItem(Connection conn, int itemId,
                                        boolean withRevisions, boolean withComments)
            throws DAOException
    {
        final GoDriveItemVO item = GoDriveItemDAOImpl.getItem(conn, itemId);

        if (withRevisions)
        {
            // Revisions are read with includeItem true and with the ACTIVE filter, so purged
            // revisions are left off the item.
            List<GoDriveRevisionVO> revisions =
                    getActiveFileRevisions(conn, item.getItemId(), true);

            for (GoDriveRevisionVO revisionVO : revisions)
            {
                if (revisionVO.getRevNum() == item.getCurrentRevNumber())
                    revisionVO.setCurrentRevision(true);
            }

            item.setRevisions(revisions);
        }

        if (withComments)
        {
            List<GoDriveCommentVO> comments = GoDriveCommentDAOImpl.getFileComments(conn, item.getItemId());

            item.setComments(comments);

            // A read with comments also writes: the comment-exists state of the item is updated
            // from the number of comments just read, so this call changes data on the connection.
            GoDriveItemDAOImpl.updateCommentExists(conn, comments.size(), item);
        }

        return item;
    }

    /**
     * Same steps as getItem, but the item is looked up with the user id as well as the item id.
     */
    public static GoDriveItemVO getItemByUser(Connection conn, int userId, int itemId,
                                              boolean withRevisions, boolean withComments)
            throws DAOException
    {
        final GoDriveItemVO item = GoDriveItemDAOImpl.getItemByUser(conn, userId, itemId);

        if (withRevisions)
        {
            List<GoDriveRevisionVO> revisions =
                    getActiveFileRevisions(conn, item.getItemId(), true);

            for (GoDriveRevisionVO revisionVO : revisions)
            {
                if (revisionVO.getRevNum() == item.getCurrentRevNumber())
                    revisionVO.setCurrentRevision(true);
            }

            item.setRevisions(revisions);
        }

        if (withComments)
        {
            List<GoDriveCommentVO> comments = GoDriveCommentDAOImpl.getFileComments(conn, item.getItemId());

            item.setComments(comments);

            // As in getItem, reading comments also updates the item's comment-exists state from
            // their count.
            GoDriveItemDAOImpl.updateCommentExists(conn, comments.size(), item);
        }

        return item;
    }

    /**
     * Returns a list of items for the given user and item id, as chosen by the delegate.
     */
    public static List<GoDriveItemVO> getItems(Connection conn, int userId, int itemId)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getItems(conn, userId, itemId);
    }

    /**
     * Defaults to loading the file's active revisions.
     */
    public static GoDriveItemVO findFile(
            Connection conn, int parentId, int ownerId, String name)
            throws DAOException
    {
        return findFile(conn, parentId, ownerId, name, true);
    }

    public static GoDriveItemVO findFile(
            Connection conn, int parentId, int ownerId, String name, boolean includeRevisions)
            throws DAOException
    {
        GoDriveItemVO fileVO = GoDriveItemDAOImpl.findFile(conn, parentId, ownerId, name);

        // Revisions are loaded here with includeItem false, and no revision is flagged as current,
        // unlike getItem.
        if ( includeRevisions )
            fileVO.setRevisions(getActiveFileRevisions(conn, fileVO.getItemId(), false));

        return fileVO;

    }

    /**
     * The arguments are forwarded in the order given to the delegate's getFolder.
     */
    public static GoDriveItemVO findFolder(Connection conn, int parentID,
                                           String sName, int parentFileId)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getFolder(conn, parentID, sName, parentFileId);
    }

    /**
     * Purges one revision, selected by revision id.
     */
    public static void purgeFileRevision(Connection conn, int revisionId)
            throws DAOException
    {
        GoDriveRevisionDAOImpl.purgeFileRevision(conn, revisionId);
    }

    public static void insertComment(Connection conn, GoDriveCommentVO commentVO)
            throws DAOException
    {
        GoDriveCommentDAOImpl.insertComment(conn, commentVO);
    }

    public static void deleteComment(
            Connection conn, int commentId)
            throws DAOException
    {
        GoDriveCommentDAOImpl.deleteComment(conn, commentId);
    }

    /**
     * Reads comments without touching the item's comment-exists state, unlike getItem with
     * comments.
     */
    public static List<GoDriveCommentVO> getFileComments(Connection conn, int fileId)
            throws DAOException
    {
        return GoDriveCommentDAOImpl.getFileComments(conn, fileId);
    }

    /**
     * The three revision readers differ only in the PurgedStatus filter: ACTIVE here, PURGED and
     * BOTH below.
     */
    public static List<GoDriveRevisionVO> getActiveFileRevisions(Connection conn, int fileID, boolean includeItem)
            throws DAOException
    {
        return GoDriveRevisionDAOImpl.getFileRevisions(conn, fileID, GoDriveRevisionDAOImpl.PurgedStatus.ACTIVE, includeItem);
    }

    public static List<GoDriveRevisionVO> getPurgedFileRevisions(Connection conn, int fileID, boolean includeItem)
            throws DAOException
    {
        return GoDriveRevisionDAOImpl.getFileRevisions(conn, fileID, GoDriveRevisionDAOImpl.PurgedStatus.PURGED, includeItem);
    }

    public static List<GoDriveRevisionVO> getAllFileRevisions(Connection conn, int fileID, boolean includeItem)
            throws DAOException
    {
        return GoDriveRevisionDAOImpl.getFileRevisions(conn, fileID, GoDriveRevisionDAOImpl.PurgedStatus.BOTH, includeItem);
    }

    /**
     * Moves the item under destItemID; the user and share item id are forwarded to the delegate.
     */
    public static void moveItem ( Connection conn, int itemID, int destItemID,
                                  int userId, int shareItemId )
            throws DAOException
    {
        GoDriveItemDAOImpl.moveItem(conn, itemID, destItemID, userId, shareItemId);
    }

    /**
     * trashedOn is forwarded as a long, with no Timestamp conversion as done in shareFile.
     */
    public static void trash(Connection conn, int itemID, long trashedOn, int userId)
            throws DAOException
    {
        GoDriveItemDAOImpl.trashItem(conn, itemID, trashedOn, userId);
    }

    public static void restoreTrashedItem(
            Connection conn, GoDriveItemVO itemVO)
            throws DAOException
    {
        // Only the item id is taken from the VO; other fields of itemVO are not passed on.
        GoDriveItemDAOImpl.restoreTrashedItem(conn, itemVO.getItemId());
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static boolean isItemInSharedFolder(Connection conn, int itemId)
            throws DAOException
    {
        return GoDriveItemDAOImpl.isItemInSharedFolder(conn, itemId);
    }


    /**
     * itemId is forwarded along with the parent and name, letting the delegate check for a name
     * clash under the parent.
     */
    public static boolean itemExistsByNameForUser(Connection conn,
                                                  int userId, int parentItemId, int itemId, String itemName)
            throws DAOException
    {
        return GoDriveItemDAOImpl.itemExistsByNameForUser(conn, userId, parentItemId, itemId, itemName);
    }

    /**
     * Takes the same user and name as searchItemsByNameForUser but no paging, so it can give a
     * total to go with one page of results.
     */
    public static int searchItemsByNameForUserCount(Connection conn,
                                                    int userId, String itemName)
            throws DAOException
    {
        return GoDriveItemDAOImpl.searchItemsByNameForUserCount(conn, userId, itemName);
    }

    public static List<GoDriveItemVO> searchItemsByNameForUser(Connection conn,
                                                               int userId, String itemName, int thumbnailSize, int offset, int amount, String orderBy, boolean folderLast)
            throws DAOException
    {
        // Ordering is applied by the query and paging by offset and amount while reading it.
        // Thumbnails are then fetched one item at a time for the returned page only.
        List<GoDriveItemVO> items = GoDriveItemDAOImpl.searchItemsByNameForUser(
                conn, userId, itemName, offset, amount, orderBy, folderLast);

        // One thumbnail lookup per item on the page, at that item's current revision and the
        // requested size.
        for (GoDriveItemVO item : items)
        {
            item.setThumbnail(GoDriveThumbnailDAOImpl.getThumbnail(
                    conn, item.getItemId(), item.getCurrentRevNumber(),
                    thumbnailSize));
        }

        return items;
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static boolean folderExistsByNameForUser(Connection conn, int userId,
                                                    int parentItemId, String folderName)
            throws DAOException
    {
        return GoDriveItemDAOImpl.folderExistsByNameForUser(conn, userId, parentItemId, folderName);
    }


    /**
     * Plain lookup: no revisions, no comments and no write, unlike the four-argument getItem.
     */
    public static GoDriveItemVO getItem(Connection conn, int itemId)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getItem(conn, itemId);
    }

    /**
     * Lists the folders (workspaces) of one user.
     */
    public static List<GoDriveItemVO> getUserWorkspaces(Connection conn, int userId)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getUserWorkspaces(conn, userId);
    }

    /**
     * expDate is the cutoff and amount the batch size; itemType restricts the batch to files or
     * workspaces.
     */
    public static List<GoDriveItemVO> getPurgeableTrashedItems(
            Connection conn, Timestamp expDate, int amount, GoDriveItemType itemType)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getPurgeableTrashedItems(conn, expDate, amount, itemType);
    }

    /**
     * Pending shares offered to one user, that is rows written by shareFile or shareFolder and not
     * yet accepted.
     */
    public static List<GoDriveItemVO> getPendingSharedItems(
            Connection conn, int userId)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getPendingSharedItems(conn, userId);
    }

    /**
     * A count to go with getPendingSharedItems for the same user.
     */
    public static int getPendingSharedCount(
            Connection conn, int userId)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getPendingSharedCount(conn, userId);
    }

    /**
     * Overload keyed by item and sharing user rather than by recipient.
     */
    public static List<GoDriveItemVO> getPendingSharedItems(
           Connection conn, int itemId, int sharedBy)
           throws DAOException
   {
       return GoDriveItemDAOImpl.getPendingSharedItems(conn, itemId, sharedBy);
   }


    /**
     * @see GoDriveItemDAOImpl
     */
    public static List<GoDriveItemVO> getSharedItems(
            Connection conn, int userId)
            throws DAOException
    {
        // Items shared with the given user, as selected by the delegate.
        return GoDriveItemDAOImpl.getSharedItems(conn, userId);
    }

    public static List<GoDriveItemVO> getUnsharedItems(
            Connection conn, int userId)
            throws DAOException
    {
        // Items of the user that the delegate selects as not shared.
        return GoDriveItemDAOImpl.getUnsharedItems(conn, userId);
    }

    public static List<GoDriveItemVO> getItemsBySharedReference(
            Connection conn, int userId, int uiId)
            throws DAOException
    {
        // uiId is forwarded as the shared reference to match for this user.
        return GoDriveItemDAOImpl.getItemsBySharedReference(conn, userId, uiId);
    }

    public static void shareFile(Connection conn,
                                 int fileId, int parentItemId,
                                 String sharedName, int userId,
                                 int goDriveRoleWriter, long sharedOn,
                                 int sharedBy, EncryptionInfo eInfo, EncryptionInfo ownerEInfo)
            throws DAOException
    {
        // A file share is stored as a pending item-user row (flag true) with share item id 0, a
        // shared-on time built from the given epoch milliseconds, the sharing user and the file's
        // encryption info. The row stays pending until acceptSharedItem runs.
        GoDriveItemDAOImpl.insertItemUser(conn, userId,
                GoDriveItemType.FILE,
                fileId, parentItemId,
                0,
                sharedName, goDriveRoleWriter, true,
                new Timestamp(sharedOn), sharedBy, eInfo, ownerEInfo);
    }

    /**
     * Same as shareFile but typed as a workspace and with no encryption info; the row is pending
     * and has share item id 0 until it is accepted.
     */
    public static void shareFolder(Connection conn,
                                   int folderId, int parentItemId,
                                   String sharedName, int userId,
                                   int goDriveRoleWriter, long sharedOn,
                                   int sharedBy)
            throws DAOException
    {
        GoDriveItemDAOImpl.insertItemUser(conn, userId,
                GoDriveItemType.WORKSPACE,
                folderId, parentItemId, 0,
                sharedName, goDriveRoleWriter, true,
                new Timestamp(sharedOn), sharedBy, null, null);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static boolean isItemShared(Connection conn, int itemId)
            throws DAOException
    {
        // createFolder calls this on the parent to choose the share item id of the copied rows.
        return GoDriveItemDAOImpl.isItemShared(conn, itemId);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static void acceptSharedItem(Connection conn, int itemUserId, int roleId)
            throws DAOException
    {
        // Keyed by the item-user row id, not the item id; the role given here is sent along with
        // the acceptance of the pending row.
        GoDriveItemDAOImpl.acceptSharedItem(conn, itemUserId, roleId);
    }

    public static void removeUserFromItem(Connection conn, int itemUserId)
            throws DAOException
    {
        // Keyed by the item-user row id, so it removes one user's row on the item.
        GoDriveItemDAOImpl.removeUserFromItem(conn, itemUserId);
    }

    /**
     * Records the stored file's volume, relative path, size in bytes, current revision number and
     * revision id on the item.
     */
    public static void activateFile(Connection conn, int itemId,
                                    int volumeId, String relativePath,
                                    long lFileSize, int currentRevNumber,
                                    int  revisionId)
            throws DAOException
    {
        GoDriveItemDAOImpl.activateFile(conn, itemId, volumeId, relativePath,
                lFileSize, currentRevNumber, revisionId);
    }

    public static void updateRevisionFileSize(
            Connection conn, int revisionId, long lFileSize)
            throws DAOException
    {
        // Sets the size in bytes of one revision.
        GoDriveRevisionDAOImpl.updateRevisionFileSize(conn, revisionId, lFileSize);
    }

    public static List<GoDriveItemUserVO> getItemUsersForItem(
            Connection conn, int itemId)
            throws DAOException
    {
        // Returns the raw item-user rows, pending ones included; createFolder filters out pending
        // rows itself.
        return GoDriveItemDAOImpl.getItemUsersForItem(conn, itemId);
    }

    public static GoDriveItemUserVO getItemUser(
            Connection conn, int itemId, int userId)
            throws DAOException
    {
        // Returns the row for one user on one item.
        return GoDriveItemDAOImpl.getItemUser(conn, itemId, userId);
    }

    public static List<GoDriveItemVO> getItemUsers(
             Connection conn, int itemId)
            throws DAOException
    {
        // Null filters mean neither the share-pending condition nor the trashed condition is applied.
        return GoDriveItemDAOImpl.getItemUsers(conn, itemId, null, null);
    }

    public static List<GoDriveItemVO> getItemUsers(
            Connection conn, int itemId, boolean sharePending, boolean trashed)
            throws DAOException
    {
        // The booleans are boxed here, so both the share-pending and the trashed filters are
        // always applied, unlike the overload above that passes null.
        return GoDriveItemDAOImpl.getItemUsers(conn, itemId, sharePending, trashed);
    }

    public static List<Integer> getUserIdListForItem(
            Connection conn, int itemId, boolean ignorePending)
            throws DAOException
    {
        // ignorePending is forwarded so the delegate can leave out users whose share is still
        // pending.
        return GoDriveItemDAOImpl.getUserIdListForItem(conn, itemId, ignorePending);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static List<Integer> getItemIdListForUser(
            Connection conn, int userId)
            throws DAOException
    {
        // Returns the ids of items linked to the user.
        return GoDriveItemDAOImpl.getItemIdListForUser(conn, userId);
    }

    /**
     * @see GoDriveRevisionDAOImpl
     */
    public static List<GoDriveRevisionVO> getFileRevisions(
            Connection conn, int itemId, boolean includeItem)
            throws DAOException
    {
        // Alias for getActiveFileRevisions: purged revisions are never returned.
        return getActiveFileRevisions(conn, itemId, includeItem);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static void lockItem(
            Connection conn, int itemId, int userId, boolean lockRead)
            throws DAOException
    {
        // lockRead is forwarded with the locking user.
        GoDriveItemDAOImpl.lockItem(conn, itemId, userId, lockRead);
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static void unlockItem(Connection conn, int itemId)
            throws DAOException
    {
        // Takes no user id; the lock is cleared by item id alone.
        GoDriveItemDAOImpl.unlockItem(conn, itemId);
    }

    /**
     * @see GoDriveRevisionDAOImpl
     */
    public static GoDriveRevisionVO getRevision( Connection conn, int revisionId)
            throws DAOException
    {
        // Looks up one revision by its id.
        return GoDriveRevisionDAOImpl.getRevision(conn, revisionId);
    }

    /**
     * @see GoDriveRevisionDAOImpl
     */
    public static void deleteRevision( Connection conn, int revisionId)
            throws DAOException
    {
        GoDriveRevisionDAOImpl.deleteRevision(conn, revisionId);
    }

    /**
     * Single-thumbnail lookup for one revision at a target size; the listing methods above call
     * the same method per item.
     */
    public static GoDriveThumbnailVO getThumbnail(Connection conn,
                                                  int itemId, int revNum, int targetSize)
            throws DAOException
    {
        return GoDriveThumbnailDAOImpl.getThumbnail(conn, itemId, revNum, targetSize);
    }

    /**
     * Stores one thumbnail row from the given VO.
     */
    public static void insertThumbnail(Connection conn,
                                       GoDriveThumbnailVO thumbnailVO)
            throws DAOException
    {
        GoDriveThumbnailDAOImpl.insertThumbnail(conn, thumbnailVO);
    }

    public static void updateItemAsShared(Connection conn, int itemId)
            throws DAOException
    {
        // Marks the item as shared, keyed by item id alone.
        GoDriveItemDAOImpl.updateItemAsShared(conn, itemId);
    }

    public static void updateItemAsNotShared(Connection conn,
                                             int itemId, int fileOwnerId, String itemName)
            throws DAOException
    {
        // The three updates run in this order on the same connection: the first is keyed by the
        // owner id alone, the second updates the item with itemName, and the third resets share
        // item ids for the item.
        GoDriveItemDAOImpl.updateItemUserAsNotShared(conn, fileOwnerId);
        GoDriveItemDAOImpl.updateItemAsNotShared(conn, itemId, itemName);
        GoDriveItemDAOImpl.resetShareItemId(conn, itemId);
    }

    public static void updateSubscription(Connection conn,
                                          int itemId, int nType )
            throws DAOException
    {
        // nType is stored as the item's subscription value, which getSubscription returns.
        GoDriveItemDAOImpl.updateSubscription(conn, itemId, nType );
    }

    public static int getSubscription(Connection conn, int itemId)
            throws DAOException
    {
        return (GoDriveItemDAOImpl.getSubscription(conn, itemId));
    }

    public static List<EmailNotificationInfo> getSubscribers(Connection conn,
                                                             int itemId )
            throws DAOException
    {
        // Returns email notification details for the subscribers of the item.
        return (GoDriveItemDAOImpl.getSubscribers(conn, itemId));
    }

    public static void updateSharedName(Connection conn,
                                        int itemId, String newName )
            throws DAOException
    {
        // Sets the shared name, the kind of name shareFile and shareFolder store with a share;
        // updateItemName below changes the item's own name.
        GoDriveItemDAOImpl.updateSharedName(conn, itemId, newName);
    }

    public static void updateItemName(Connection conn,
                                      int itemId, String newName )
            throws DAOException
    {
        GoDriveItemDAOImpl.updateItemName(conn, itemId, newName);
    }

    public static void updateItemExpiration(Connection conn,
                                            int itemId, Date dtExpiration )
            throws DAOException
    {
        // dtExpiration is a java.util.Date here, while getPurgeableExpiredFiles takes its cutoff
        // as a Timestamp.
        GoDriveItemDAOImpl.updateItemExpiration(conn, itemId, dtExpiration);
    }

    public static void updateUserItemShareId(
            Connection conn, int itemUserId, int shareId )
            throws DAOException
    {
        // Keyed by item-user row id; sets the share id that createFolder and insertFileUser give a
        // row when it is inserted.
        GoDriveItemDAOImpl.updateUserItemShareId(conn, itemUserId, shareId);
    }

    public static int getItemCount(Connection conn, int userId)
            throws DAOException
    {
        // Returns the number of items counted for the user by the delegate.
        return (GoDriveItemDAOImpl.getItemCount(conn, userId));
    }

    /**
     * @see GoDriveItemDAOImpl
     */
    public static long getUserDiskUsage(Connection conn, int userId)
            throws DAOException
    {
        // The role list comes from the shared role cache on every call, so only the roles the
        // cache reports as actionable are passed to the usage query.
        GoDriveRoleCache roleCache = GoDriveRoleCache.getInstance();
        List<GoDriveRoleVO> actionableRoles = roleCache.getActionableRoles();

        return GoDriveItemDAOImpl.getUserDiskUsage(conn, userId, actionableRoles);
    }

    public static long getVolumeDiskUsage(Connection conn, int volumeId)
            throws DAOException
    {
        // Usage by volume takes no role list, unlike getUserDiskUsage.
        return GoDriveItemDAOImpl.getVolumeDiskUsage(conn, volumeId);
    }

    public static Map<Integer, GoDriveFolderMapVO> getUserWorkspacesAsMap(
            Connection conn, int userId)
            throws DAOException
    {
        // Returns the user's folders as a map keyed by integer, built by the delegate.
        return (GoDriveItemDAOImpl.getUserWorkspacesAsMap(conn, userId ));
    }

    public static void updateRole(Connection conn, int itemUserId, int roleId)
            throws DAOException
    {
        // Keyed by item-user row id; getRoleId below reads by item and user instead.
        GoDriveItemDAOImpl.updateRole(conn, itemUserId, roleId);
    }

    public static int getRoleId(Connection conn, int itemId, int userId)
            throws DAOException
    {
        return (GoDriveItemDAOImpl.getRoleId(conn, itemId, userId));
    }

    public static void updateItemHasComments(
            Connection conn, int itemId, boolean hasComments)
            throws DAOException
    {
        // Sets the comment flag directly; getItem with comments updates it from a comment count
        // instead.
        GoDriveItemDAOImpl.updateItemHasComments(conn, itemId, hasComments);
    }

    public static List<GoDriveDiskUsageVO> getDiskUsageByUser(Connection conn, int limit, List<DomainVO> domains)
            throws DAOException
    {
        // limit caps the rows returned; domains is forwarded to the delegate as given.
        return GoDriveItemDAOImpl.getDiskUsageByUser(conn, limit, domains);
    }

    public static List<GoDriveItemVO> getLockedItemsWithinSharedFolder(Connection conn, int folderId, int userId)
            throws DAOException
    {
        // Lists locked items under the folder for the given user.
        return GoDriveItemDAOImpl.getLockedItemsWithinSharedFolder(conn, folderId, userId);
    }


    public static void changeItemOwner(
            Connection conn, GoDriveItemVO itemVO, EncryptionInfo ownerEInfo)
            throws DAOException
    {
        // The owner's encryption info is passed along with the item VO.
        GoDriveItemDAOImpl.changeItemOwner(conn, itemVO, ownerEInfo);
    }

    public static void makeOriginalOwner(
            Connection conn, int itemId)
            throws DAOException
    {
        // Takes only the item id.
        GoDriveItemDAOImpl.makeOriginalOwner(conn, itemId);
    }

    public static List<Integer> getSharedWithUserIds(
            Connection conn, GoDriveRoleVO roleVO,
            int folderId)
            throws DAOException
    {
        // getSharedWithUserIdsCount below takes the same role and folder and returns a count.
        return GoDriveItemDAOImpl.getSharedWithUserIds(conn, roleVO, folderId);
    }

    public static int getSharedWithUserIdsCount(
            Connection conn, GoDriveRoleVO roleVO,
            int folderId)
            throws DAOException
    {
        return GoDriveItemDAOImpl.getSharedWithUserIdsCount(conn, roleVO, folderId);
    }

    public static void updateSharedBy(
            Connection conn, int itemId,
            int sharedByUserId, int previousSharedBy)
            throws DAOException
    {
        // Both the new and the previous sharing user are forwarded, so the delegate can match rows
        // by the old value.
        GoDriveItemDAOImpl.updateSharedBy(conn, itemId, sharedByUserId, previousSharedBy);
    }

    public static List<GoDriveItemVO> getPurgeableExpiredFiles(
            Connection conn, Timestamp expDate, int amount)
            throws DAOException
    {
        // Same cutoff-and-batch shape as getPurgeableTrashedItems, with no item type.
        return GoDriveItemDAOImpl.getPurgeableExpiredFiles(conn, expDate, amount);
    }

    public static void updateItemLinkStatus( Connection conn,
                                             boolean isItemLinked,
                                             int itemId )
            throws DAOException
    {
        // Note the argument order: the flag comes before the item id, here and in the delegate.
        GoDriveItemDAOImpl.updateItemLinkStatus(conn, isItemLinked, itemId);
    }


}

/*
 * Manages sharing of drive items through static operations: sharing an item with a list of
 * addresses, accepting or denying a pending share, revoking accepted shares and pending
 * invitations, changing roles on shares and invitations, handing original ownership to another
 * owner, and deleting a user's links under an item. Most entry points open a connection with
 * getConnection(false) and call a Connection-taking overload or DAO methods. They commit on
 * success or roll back on failure, and fire success or failure events through GoDriveEventIssuer
 * after the commit. Notification and response emails go out only after the connection is closed.
 * updateShareToken is used by accept, deny and revoke to drop a user from the userIds list of an
 * item's share email token.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.email.mailers.gd.ShareFileEmail;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.email.EmailActionType;
import com.evtenia.ga.core.godrive.comm.request.RevokeShareAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.RevokeShareAccessResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.InvalidDelegatedRoleException;
import com.evtenia.ga.core.godrive.exceptions.InvalidRoleChangeException;
import com.evtenia.ga.core.godrive.exceptions.InvalidRoleChangeSharedByException;
import com.evtenia.ga.core.godrive.exceptions.ItemAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.ItemChildAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.ItemLockedException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.RevokeShareAccessException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.links.LinkWorker;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.email.EmailTokenDAO;
import com.evtenia.ga.data.db.email.EmailTokenVO;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;
import com.evtenia.ga.ui.core.util.BitUtils;
import com.evtenia.license.gen2.LicenseException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the Share Controller which shares GoDrive Items with other users.
 *
 */
public class GoDriveShareController {
    /**
     * Logs failures that are swallowed rather than thrown: response emails, per-token accept
     * failures during registration, and invitation revoke failures where the item could not be
     * loaded.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveShareController.class);

    /**
     * Shares the item with every parsed address in one transaction and returns how many emails
     * were built and sent, or 0 when none were. The checks run in this order: message and address
     * validation, self-send rejection, SHARE permission, then the delegated-role check on the role
     * held by godriveItemVO. Events fire after the commit. On failure the catch block rolls back,
     * fires a failed invite event and rethrows. Emails are sent only after the connection is
     * closed, and a failure there propagates even though the share is already committed.
     */
    protected static int shareItem(GoDriveItemVO godriveItemVO, int roleId, List<String> addresses,
            String message, String language, List<String> encGoDriveItemIds, WebUserSession user)
            throws Exception {
        // Start time shared by every event fired here and passed to shareAndBuildEmails and
        // sendEmails, so all of them report the same begin value.
        long begin = System.currentTimeMillis();
        // Starts as the caller's VO so the catch block has an item for failure events even when
        // the reload through getItemByUser never ran, for example when the permission check
        // throws.
        GoDriveItemVO existingItem = godriveItemVO;
        // Filled by splitAddressList, together with uniqueUrlUsers; uniqueRecipients flattens its
        // values. All three are also passed to failure events, where they are still empty if the
        // failure came before the split.
        Map<String, List<WebUserVO>> allUniqueRecipients = new HashMap<>();
        Set<InternetAddress> uniqueUrlUsers = new HashSet<>();
        List<WebUserVO> uniqueRecipients = new ArrayList<>();
        // Stays null if the transaction fails; the check before sending treats null and empty
        // alike.
        List<ShareFileEmail> emails = null;

        // Validate the message
        GoDriveShareWorker.validate(addresses, message);

        // Parsed once and reused for both the self-send check and the recipient split.
        InternetAddress[] toAddresses = GoDriveShareWorker.getAddresses(addresses);

        // Don't allow sending item to self
        if (!GoDriveShareWorker.validateSendToSelf(toAddresses, user.getUser())) {
            GoDriveShareMessage msg = new GoDriveShareMessage("error.selfSend");
            throw new APIException(msg);
        }

        // Created before the connection is opened so that the catch block can fire failure events
        // with it.
        GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(user);

        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection(false); // Transaction

            // The permission is checked for the item against the user id carried by godriveItemVO,
            // with the session identifying the caller.
            GoDrivePermissionWorker.checkPermission(cn, user, godriveItemVO.getItemId(),
                    godriveItemVO.getUserId(), GoDrivePermissionWorker.PermissionType.SHARE);

            // Validate that the delegated roleid is valid
            GoDriveRoleVO godriveRoleVO = GoDriveRoleCache.getInstance().getRole(
                    godriveItemVO.getRoleId());
            // The requested roleId must be one of the roles delegated by the role held on
            // godriveItemVO. For example, if that role delegates roles with ids 3 and 4 and roleId
            // is 5, the loop ends with isValid false and InvalidDelegatedRoleException is thrown,
            // which the catch block reports as a failed invite event.
            boolean isValid = false;
            for (GoDriveRoleVO role : godriveRoleVO.getDelegatedRoles()) {
                if (role.getId() == roleId) {
                    isValid = true;
                    break;
                }
            }

            if (!isValid) {
                throw new InvalidDelegatedRoleException(GoDriveSystemMessages
                        .getBundleString("error.delegated.role.invalid"));
            }

            // Get Existing item (which is being shared)
            existingItem = GoDriveController.getItemByUser(cn, godriveItemVO.getItemId(), user
                    .getUser().getId(), false, false, GoDriveLockCheckType.NONE);

            // Build recipient email map
            WebUserCreationUtilities.splitAddressList(toAddresses, allUniqueRecipients,
                    uniqueUrlUsers);
            // Flattens every address group into one list. The list is used only for the success
            // and failure events, while sharing itself takes the grouped map.
            for (Map.Entry<String, List<WebUserVO>> e : allUniqueRecipients.entrySet()) {
                uniqueRecipients.addAll(e.getValue());
            }

            // Share item to userids
            emails = GoDriveShareWorker.shareAndBuildEmails(existingItem, allUniqueRecipients,
                    uniqueUrlUsers, message, language, user, roleId, begin, cn);

            // Update item with latest sharing information
            GoDriveItemVO updatedItem = GoDriveDAO.getItemByUser(cn, godriveItemVO.getItemId(),
                    godriveItemVO.getUserId(), false, false);

            // Stores the encoded encGoDriveItemIds as the subscription of the passed item-user
            // row. This runs in the same transaction, so a later failure rolls it back together
            // with the share.
            GoDriveDAO.updateSubscription(cn, godriveItemVO.getItemUserId(),
                    BitUtils.encode(encGoDriveItemIds));

            // Defaults to an empty list so that the child event loop below does nothing when the
            // item did not become shared.
            List<GoDriveItemVO> sharedChildWorkspaces = new ArrayList<>(10);

            // Has item been marked is shared?
            if (!godriveItemVO.isShared() && updatedItem.isShared()) {
                // Children are collected only when the item goes from not shared (the caller's VO)
                // to shared (the reload after sharing) and is a workspace. They are read before
                // the commit, on the same connection.
                if (updatedItem.isWorkspace()) {
                    sharedChildWorkspaces = GoDriveShareWorker.getAllChildren(cn, updatedItem);
                }
            }

            // Committed before any event fires so that listeners see the new share state.
            RDBMSDataSource.commit(cn);
            GoDriveItemVO originatingItem = existingItem;

            // Submit event success
            if (originatingItem.isWorkspace()) {
                // Workspaces report a folder invite and anything else a file invite; both carry
                // the recipients and URL users built above.
                eventIssuer.fireFolderShareInviteSuccessfulEvent(begin, System.currentTimeMillis(),
                        originatingItem, user.getUserId(), new Timestamp(begin),
                        uniqueRecipients, uniqueUrlUsers);
            } else {
                eventIssuer.fireFileShareInviteSuccessfulEvent(begin, System.currentTimeMillis(),
                        originatingItem, user.getUserId(), new Timestamp(begin),
                        uniqueRecipients, uniqueUrlUsers);
            }

            // Issue Item updated on subfolders which are being shared
            if (!godriveItemVO.isShared() && updatedItem.isShared()) {
                // Fire on self
                eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), updatedItem);

                // Repeats the not-shared-to-shared test so that updated events fire for the item
                // itself and, for a workspace, for each child gathered before the commit.
                if (updatedItem.isWorkspace()) {
                    for (GoDriveItemVO child : sharedChildWorkspaces) {
                        eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), child);
                    }
                }
            }
        } catch (Exception ex) {
            // rollback
            RDBMSDataSource.rollback(cn);

            // On any failure the transaction is rolled back, a failed invite event of the matching
            // kind is fired with the exception, and the same exception is rethrown, so no emails
            // are sent.
            GoDriveItemVO originatingItem = existingItem;
            if (originatingItem.isWorkspace()) {
                eventIssuer.fireFolderShareInviteFailedEvent(begin, System.currentTimeMillis(),
                        originatingItem, user.getUserId(), uniqueRecipients, uniqueUrlUsers, ex);
            } else {
                eventIssuer.fireFileShareInviteFailedEvent(begin, System.currentTimeMillis(),
                        originatingItem, user.getUserId(), uniqueRecipients, uniqueUrlUsers, ex);
            }

            throw ex;
        } finally {
            // Runs on both success and failure, so the connection is closed before any email is
            // sent.
            RDBMSDataSource.closeConnection(cn);
        }

        int sentAmount = 0;

        if (emails != null && emails.size() > 0) {
            // Send out email requests
            GoDriveShareWorker.sendEmails(emails, user, begin);
            // The returned count is the number of built email objects, not the number of addresses
            // given.
            sentAmount = emails.size();
        }

        return sentAmount;
    }

    /**
     * Accepts a pending share in its own transaction by delegating with fireEvent true, so the
     * inner method commits or rolls back. The sharer is notified only after that succeeds; any
     * exception from the inner call propagates and skips the email.
     */
    protected static void acceptSharedItem(GoDriveItemVO item, int goDriveItemUserId,
            UserSession user) throws DAOException, CloneNotSupportedException,
            UserDiskQuotaException, NoAccessException, SharedItemNotPendingException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection(false); // Transaction
            acceptSharedItem(cn, item, goDriveItemUserId, user, true);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }

        // Send Response
        try {
            // The sender is taken from the caller's VO, not from the row reloaded inside the
            // transaction, and the recipient is goDriveItemUserId.
            WebUserProfile sender = WebUserProfileCache.getInstance().getProfile(item.getSharedBy());
            WebUserProfile recipient = WebUserProfileCache.getInstance().getProfile(
                    goDriveItemUserId);
            // The boolean is true here and false in denySharedItem. Email failures are only logged
            // because the accept is already committed.
            GoDriveShareWorker.sendShareResponse(recipient, sender, item, true);
        } catch (Exception e) {
            LOGGER.error("Error sending share response email", e);
        }
    }

    /**
     * Accepts a pending share on the caller's connection. Commits and rolls back only when
     * fireEvent is true; with false the caller owns both, but events are still fired. Throws
     * SharedItemNotPendingException for a share that is not pending, and maps NoDataFoundException
     * to NoAccessException. Errors thrown from other calls here, such as a disk quota failure,
     * roll nothing back here; they propagate to the caller.
     */
    protected static void acceptSharedItem(Connection cn, GoDriveItemVO item,
            int goDriveItemUserId, UserSession user, boolean fireEvent) throws DAOException,
            CloneNotSupportedException, UserDiskQuotaException, NoAccessException,
            SharedItemNotPendingException {
        // Start time used by every success and failure event of this accept.
        long begin = System.currentTimeMillis();

        GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(user);

        try {
            // Collects the workspace followed by its updated children for the folder accepted
            // event; it stays empty for files.
            List<GoDriveItemVO> updatedItems = new ArrayList<>(5);
            // fetch item from db (maybe cached or newly created item)
            item = GoDriveDAO.getItemByUser(cn, item.getItemId(), item.getUserId(), false, false);

            // verify status
            if (!item.isSharePending()) {
                // Thrown for an item that is not pending, such as one already accepted. It is
                // caught below, where a failed accept event is fired and the exception rethrown.
                throw new SharedItemNotPendingException(GoDriveSystemMessages
                        .getBundleString("error.accept.share.not.pending"));
            }

            // Bytes the recipient will gain: the current file size for a file, or for a folder the
            // content size looked up under the sharer's id. The quota is checked before any write
            // in this method, so a quota failure happens before anything is written here.
            long folderSize = 0;
            if (item.isFile()) {
                folderSize = item.getCurrentFileSize();
            } else {
                folderSize = GoDriveShareWorker.getFolderContentSizeInBytes(cn, item.getItemId(),
                        item.getSharedBy());
            }

            GoDriveDiskQuotaWorker.validateUserDiskQuota(user, cn, folderSize);

            // Accept the item
            GoDriveDAO.acceptSharedItem(cn, item.getItemId(), goDriveItemUserId);

            // Rename the item if another item with the same name exists
            String newUniqueName = GoDriveWorker.autoRename(cn, item.getParentItemId(),
                    item.getItemId(), goDriveItemUserId, item.getName());

            // Update the shared name with the new name issued
            GoDriveDAO.updateSharedName(cn, item.getItemUserId(), newUniqueName);

            // Keeps the in-memory item in step with the stored shared name so that the events
            // below carry the unique name.
            item.setName(newUniqueName);

            // Written to the same item-user row of the reloaded item that received the shared name
            // above.
            GoDriveDAO.updateSubscription(cn, item.getItemUserId(), 6);

            // All done with main item. now we have to handle children recursively.
            if (item.isWorkspace()) {
                // The parent is added first, so the folder accepted event lists it ahead of its
                // children.
                updatedItems.add(item);

                // The recipient's encryption info is passed so that child access rows are created
                // for goDriveItemUserId, with the parent's role and sharer.
                EncryptionInfo ei = WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(
                        goDriveItemUserId);
                List<GoDriveItemVO> updatedChildItems = GoDriveShareWorker
                        .addWorkspaceChildrenAccessForUser(cn, item, item.getRoleId(),
                                goDriveItemUserId, item.getSharedBy(), item.getItemId(), ei);

                updatedItems.addAll(updatedChildItems);
            }

            // remove the user from the share email token.
            // Needs to be processed within the context of this transactional
            // callstack.
            updateShareToken(cn, goDriveItemUserId, item.getItemId());

            // With fireEvent false, as addSharedItems uses it, the caller commits; the events
            // below still fire, ahead of that commit.
            if (fireEvent) {
                RDBMSDataSource.commit(cn);
            }

            // Success events are fired in both modes, but they follow a commit only when fireEvent
            // is true.
            if (item.isWorkspace()) {
                eventIssuer.fireFolderShareAcceptedSuccessfulEvent(begin,
                        System.currentTimeMillis(), item, updatedItems);
            } else {
                eventIssuer.fireFileShareAcceptedSuccessfulEvent(begin,
                        System.currentTimeMillis(), item);

            }
        } catch (SharedItemNotPendingException e) {
            // Rollback
            if (fireEvent) {
                RDBMSDataSource.rollback(cn);
            }
            if (item.isWorkspace()) {
                eventIssuer.fireFolderShareAcceptedFailedEvent(begin, System.currentTimeMillis(),
                        item, e);
            } else {
                eventIssuer.fireFileShareAcceptedFailedEvent(begin, System.currentTimeMillis(),
                        item, e);
            }
            throw e;
        } catch (NoDataFoundException nf) {
            // No Data/Perm
            if (fireEvent) {
                RDBMSDataSource.rollback(cn);
            }

            // When the reload is what threw, item is still the caller's VO here, so the kind of
            // event comes from the caller's data.
            if (item.isWorkspace()) {
                eventIssuer.fireFolderShareAcceptedFailedEvent(begin, System.currentTimeMillis(),
                        item, nf);
            } else {
                eventIssuer.fireFileShareAcceptedFailedEvent(begin, System.currentTimeMillis(),
                        item, nf);
            }

            // Rows that are not found are reported to callers as missing access.
            throw new NoAccessException(nf.getMessage());
        } catch (CloneNotSupportedException | DAOException e) {
            // DAO Exception or Cloning
            if (fireEvent) {
                RDBMSDataSource.rollback(cn);
            }

            if (item.isWorkspace()) {
                eventIssuer.fireFolderShareAcceptedFailedEvent(begin, System.currentTimeMillis(),
                        item, e);
            } else {
                eventIssuer.fireFileShareAcceptedFailedEvent(begin, System.currentTimeMillis(),
                        item, e);
            }

            // DAO and clone failures get the same rollback and failed event and are rethrown
            // unchanged.
            throw e;
        }
    }

    /**
     * Denies a pending share in its own transaction, then sends a deny response to the sharer. The
     * inner method commits or rolls back on this connection itself; any exception from it skips
     * the commit below and the email.
     */
    protected static void denySharedItem(GoDriveItemVO item, int goDriveItemUserId, UserSession user)
            throws DAOException, CloneNotSupportedException, NoAccessException,
            SharedItemNotPendingException {
        Connection cn = null;

        try {
            cn = RDBMSDataSource.getConnection(false); // Transaction

            denySharedItem(cn, item, goDriveItemUserId, user);

            RDBMSDataSource.commit(cn);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }

        try {
            // As in acceptSharedItem, the sender comes from the caller's VO, and a send failure is
            // only logged.
            WebUserProfile sender = WebUserProfileCache.getInstance().getProfile(item.getSharedBy());
            WebUserProfile recipient = WebUserProfileCache.getInstance().getProfile(
                    goDriveItemUserId);
            GoDriveShareWorker.sendShareResponse(recipient, sender, item, false);
        } catch (Exception e) {
            LOGGER.error("Error sending share response email", e);
        }
    }

    /**
     * Denies a pending share on the given connection. Unlike the accept overload, it commits on
     * success and rolls back on the exceptions it catches, whoever opened the connection. The
     * order is: reload, pending check, drop the user from the share email token, remove the user's
     * item row, reset the item, collect children, commit, then fire the deny event and the updated
     * events.
     */
    protected static void denySharedItem(Connection cn, GoDriveItemVO item, int goDriveItemUserId,
            UserSession user) throws DAOException, CloneNotSupportedException, NoAccessException,
            SharedItemNotPendingException {
        long begin = System.currentTimeMillis();

        GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(user);

        try {
            // fetch item from db (maybe cached or newly created item)
            item = GoDriveDAO.getItemByUser(cn, item.getItemId(), item.getUserId(), false, false);

            // verify status
            if (!item.isSharePending()) {
                throw new SharedItemNotPendingException(GoDriveSystemMessages
                        .getBundleString("error.deny.share.not.pending"));
            }

            // Update Token Table and resolve URL
            updateShareToken(cn, goDriveItemUserId, item.getItemId());

            // Remove user from item as the user has denied the share
            GoDriveDAO.removeUserFromItem(cn, item.getItemUserId());

            // resetItem may return null; when it does, no children are collected and no updated
            // events fire.
            GoDriveItemVO topLevel = GoDriveShareWorker.resetItem(cn, item);

            List<GoDriveItemVO> sharedChildWorkspaces = new ArrayList<>(10);
            // Children are gathered before the commit, and only for a top-level item that is a
            // workspace.
            if (topLevel != null && topLevel.isWorkspace()) {
                sharedChildWorkspaces = GoDriveShareWorker.getAllChildren(cn, topLevel);
            }

            RDBMSDataSource.commit(cn);

            // The deny event uses the reloaded VO, fetched before the user's row was removed.
            if (item.isWorkspace()) {
                eventIssuer.fireFolderShareDeniedSuccessfulEvent(begin,
                        System.currentTimeMillis(), item);
            } else {
                eventIssuer.fireFileShareDeniedSuccessfulEvent(begin, System.currentTimeMillis(),
                        item);
            }

            // Updated events go to the top-level item first and then to each child gathered above.
            if (topLevel != null) {
                eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), topLevel);

                for (GoDriveItemVO child : sharedChildWorkspaces) {
                    eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), child);
                }
            }
        } catch (SharedItemNotPendingException e) {
            // Rolled back here even when the caller opened the connection, and a failed deny event
            // is fired before rethrowing.
            RDBMSDataSource.rollback(cn);

            if (item.isWorkspace()) {
                eventIssuer.fireFolderShareDeniedFailedEvent(begin, System.currentTimeMillis(),
                        item, e);
            } else {
                eventIssuer.fireFileShareDeniedFailedEvent(begin, System.currentTimeMillis(),
                        item, e);
            }

            throw e;
        } catch (NoDataFoundException nf) {
            // No Data/Perm
            RDBMSDataSource.rollback(cn);

            if (item.isWorkspace()) {
                eventIssuer.fireFolderShareDeniedFailedEvent(begin, System.currentTimeMillis(),
                        item, nf);
            } else {
                eventIssuer.fireFileShareDeniedFailedEvent(begin, System.currentTimeMillis(),
                        item, nf);
            }

            // Rows that are not found are reported as missing access, after the same rollback and
            // failed event.
            throw new NoAccessException(nf.getMessage());
        } catch (DAOException e) {
            RDBMSDataSource.rollback(cn);

            if (item.isWorkspace()) {
                eventIssuer.fireFolderShareDeniedFailedEvent(begin, System.currentTimeMillis(),
                        item, e);
            } else {
                eventIssuer.fireFileShareDeniedFailedEvent(begin, System.currentTimeMillis(),
                        item, e);
            }

            throw e;
        }
    }

    /**
     * Runs the whole revoke request on one connection. Links for every requested item are deleted
     * first, then the overload revokes item by item and commits each one. A DAOException from
     * opening the connection, the link cleanup or the commit is returned on a new response instead
     * of being thrown. Because the link deletions come before the first per-item commit, they are
     * committed with the first revoked item, or rolled back with it if it fails.
     */
    protected static RevokeShareAccessResponse revokeShareAccess(RevokeShareAccessRequest request,
            boolean checkPermission) {
        Connection cn = null;

        try {
            cn = RDBMSDataSource.getConnection(false); // Transaction

            // First, delete all links if we are removing file for users
            userLinkCleanup(cn, request.getItems());

            // Revoke share access
            RevokeShareAccessResponse response = revokeShareAccess(cn, request, checkPermission);

            // Commits whatever the overload left uncommitted. It also runs when the overload
            // returned a response carrying an exception, after that overload had rolled back.
            RDBMSDataSource.commit(cn);

            return response;
        } catch (DAOException e) {
            // OK to use DAOException for returning exception
            // since it is unknown at this point
            RevokeShareAccessResponse response = new RevokeShareAccessResponse();
            response.setException(e);
            return response;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Revokes each requested item share, then each pending invitation token, committing after
     * every one that succeeds and raising the removed count. The first failure rolls back only
     * that unit, fires its failed events, sets the exception on the response and returns at once.
     * With items A, B and C where B fails, A stays committed, the count is 1, B is undone and C is
     * never tried.
     */
    protected static RevokeShareAccessResponse revokeShareAccess(Connection cn,
            RevokeShareAccessRequest request, boolean checkPermission) {
        long begin = System.currentTimeMillis();

        GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(request.getUserSession());

        RevokeShareAccessResponse response = new RevokeShareAccessResponse();

        // Counts across both loops, so invitation removals continue from the item total.
        int removedCount = 0;
        Exception ex = null;
        List<GoDriveItemVO> items = request.getItems();

        // sharedToInfo and userId keep the values of the last item that reached the profile
        // lookup. A failure before that lookup reports the previous item's user, or "unknown" and
        // 0 for the first item.
        String sharedToInfo = "unknown";
        int userId = 0;

        for (GoDriveItemVO godriveVO : items) {
            // Used to hold a list a GD item that have been unlocked
            Map<GoDriveItemVO, List<GoDriveItemVO>> unlockedItemsMap = new HashMap<>(10);
            try {
                // we do a lookup on the item before it's deleted
                godriveVO = GoDriveDAO.getItemByUser(cn,
                        godriveVO.getItemId(),
                        godriveVO.getUserId(),
                        false,
                        false);

                // can't remove last owner in case the user may be forced on a
                // remote client
                if (!godriveVO.isSharePending()) {
                    // 101 is the owner role
                    int ownerCount = GoDriveDAO.getSharedWithUserIdsCount(cn,
                            GoDriveRoleCache.getInstance().getRole(GoDriveRoleCache.OWNER_ROLE_ID),
                            godriveVO.getItemId());

                    // Only accepted shares are counted. With exactly one owner row and the revoked
                    // row holding the owner role, the revoke is refused; with two owner rows this
                    // check passes.
                    if (ownerCount == 1) {
                        // We only have one owner user
                        if (godriveVO.getRoleId() == GoDriveRoleCache.OWNER_ROLE_ID) {
                            throw new RevokeShareAccessException(GoDriveSystemMessages.getBundleString(
                                            "error.shared.item.one.owner"));
                        }
                    }
                }

                // we can't un-share from owner
                if (!request.isAllowOriginalSharedByUserRevoke()
                        && (godriveVO.getUserId() != request.getUserId())
                        && godriveVO.getSharedBy() == 0) {
                    // Thrown when the request does not allow it, the row belongs to someone other
                    // than the requester, and that row's sharedBy is 0. A requester removing their
                    // own row is not stopped by this check.
                    throw new RevokeShareAccessException(
                            GoDriveSystemMessages.getBundleString("error.shared.item.remove.original.owner"));
                }

                // Are we removing another (different) user?
                if (godriveVO.getUserId() != request.getUserId() && checkPermission) {
                    // Are we the shared user?
                    if (godriveVO.getSharedBy() != request.getUserId()) {
                        // Manage access is required only when checkPermission is true, the row
                        // belongs to another user, and the requester is not the one who shared it
                        // with that user.
                        GoDrivePermissionWorker.checkPermission(cn, request.getUserSession(),
                                godriveVO.getItemId(), request.getUserId(),
                                GoDrivePermissionWorker.PermissionType.MANAGEACCESS);
                    }
                }

                // Set before the lock handling so that failure events in the later steps name this
                // user.
                WebUserProfile sharedWithUserProfile = WebUserProfileCache.getInstance().getProfile(godriveVO.getUserId());
                sharedToInfo = sharedWithUserProfile.getUserName();
                userId = godriveVO.getUserId();

                // find if there is a locked item associated to this revoked
                // item
                if (godriveVO.isFile()) {
                    // Re-reads the same row to get its lock state; this VO becomes the key of the
                    // unlock map.
                    GoDriveItemVO fileItem = GoDriveDAO.getItemByUser(cn,
                            godriveVO.getItemId(),
                            godriveVO.getUserId(),
                            false,
                            false);
                    // A file is unlocked only when the lock is held by the user losing access; a
                    // lock held by someone else stays in place.
                    if (fileItem.isLocked() && fileItem.getLockedBy() == godriveVO.getUserId()) {
                        GoDriveDAO.unlockItem(cn, godriveVO.getItemId());
                        // Stores the item's users for the unlocked event, read inside the
                        // transaction before the share is removed.
                        unlockedItemsMap.put(fileItem,
                                GoDriveDAO.getItemUsers(cn, fileItem.getItemId(), false, false));
                    }
                } else {
                    // Scan the shared parent folder to find files which are
                    // locked
                    List<GoDriveItemVO> lockedItems = GoDriveDAO
                            .getLockedItemsWithinSharedFolder(cn, godriveVO.getUserId(),
                                    godriveVO.getItemId());
                    // For folders, every file the revoked user has locked under the shared folder
                    // is unlocked, and its users are recorded the same way.
                    for (GoDriveItemVO lockedItem : lockedItems) {
                        GoDriveDAO.unlockItem(cn, lockedItem.getItemId());
                        unlockedItemsMap.put(lockedItem,
                                GoDriveDAO.getItemUsers(cn, lockedItem.getItemId(), false, false));
                    }
                }

                // The result is used only for the folder revoked event.
                List<GoDriveItemVO> removedItemShares = GoDriveShareWorker
                        .removeShareAccessFromItem(cn, godriveVO, godriveVO.getUserId());

                // Incremented before the commit, but the response is updated only after the
                // commit, so the reported count covers committed items only.
                removedCount++;

                // Stays empty for a pending share, so no invite revoked events fire for tree items
                // in that case.
                List<GoDriveItemVO> shareTreeItems = new ArrayList<>(5);

                // Clear this item from the database related to pending shares
                if (!godriveVO.isSharePending()) {
                    RegistrationTokenDAO rdao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
                            .getRegistrationTokenDAO();
                    // Removes the unexpired pending invitations recorded for this item and the
                    // revoked user. The cutoff comes from getInvitationExpiration, as in the
                    // invitation lookups below.
                    List<RegistrationTokenVO> activeItemTokens = rdao
                            .findPendingInvitations(godriveVO.getItemId(),
                                    godriveVO.getUserId(),
                                    GoDriveShareWorker.getInvitationExpiration());
                    // Remove existing tokens for the shared item with the
                    // user's email
                    for (RegistrationTokenVO regVO : activeItemTokens) {
                        rdao.delete(regVO.getToken());
                    }

                    // Go through the tree and remove any of the shares
                    shareTreeItems = GoDriveDAO.getPendingSharedItems(cn, godriveVO.getItemId(),
                            godriveVO.getUserId());

                    // Each pending share found under the item for this user is removed, and the
                    // user is dropped from that item's share email token.
                    for (GoDriveItemVO item : shareTreeItems) {
                        GoDriveDAO.removeUserFromItem(cn, item.getItemUserId());
                        updateShareToken(cn, item.getUserId(), item.getItemId());
                    }
                }

                // The revoked user is also dropped from the token of the item itself, for both
                // pending and accepted shares.
                updateShareToken(cn, godriveVO.getUserId(), godriveVO.getItemId());

                // As in deny, a null top parent means no child lookup and no updated events.
                GoDriveItemVO topParent = GoDriveShareWorker.resetItem(cn, godriveVO);

                List<GoDriveItemVO> sharedChildWorkspaces = new ArrayList<>(10);
                if (topParent != null && topParent.isWorkspace()) {
                    sharedChildWorkspaces = GoDriveShareWorker.getAllChildren(cn, topParent);
                }

                // Per-item commit, so earlier items stay committed if a later one fails.
                RDBMSDataSource.commit(cn);

                response.setRemovedAccessFromCount(removedCount);

                // Unlock events fire only after the commit, one per unlocked file, with the users
                // captured before removal.
                for (GoDriveItemVO item : unlockedItemsMap.keySet()) {
                    List<GoDriveItemVO> sharedItems = unlockedItemsMap.get(item);

                    eventIssuer.fireFileUnlockedSuccessfulEvent(begin, System.currentTimeMillis(),
                            item, sharedItems);
                }

                // Uses the pending state of the row as loaded before removal. Accepted shares fire
                // a revoked event plus an invite revoked event for each pending tree item; pending
                // shares fire a single invite revoked event.
                if (!godriveVO.isSharePending()) {
                    // Accepted invite, revoke of total shares
                    if (godriveVO.isWorkspace()) {
                        eventIssuer.fireFolderShareRevokedSuccessfulEvent(begin,
                                System.currentTimeMillis(), godriveVO, userId, sharedToInfo,
                                removedItemShares);

                    } else {
                        eventIssuer.fireFileShareRevokedSuccessfulEvent(begin,
                                System.currentTimeMillis(), godriveVO, userId, sharedToInfo);
                    }

                    // The display name of each tree item's user is read from the profile cache for
                    // the invite revoked event.
                    for (GoDriveItemVO item : shareTreeItems) {
                        if (item.isFile()) {
                            eventIssuer.fireFileShareInviteRevokedSuccessfulEvent(begin,
                                    System.currentTimeMillis(), item, item.getUserId(),
                                    WebUserProfileCache.getInstance().getProfile(item.getUserId())
                                            .getDisplayName());

                        } else {
                            eventIssuer.fireFolderShareInviteRevokedSuccessfulEvent(begin,
                                    System.currentTimeMillis(), item, item.getUserId(),
                                    WebUserProfileCache.getInstance().getProfile(item.getUserId())
                                            .getDisplayName());
                        }
                    }
                } else {
                    // It was revoking of pending invites
                    if (godriveVO.isWorkspace()) {
                        eventIssuer.fireFolderShareInviteRevokedSuccessfulEvent(begin,
                                System.currentTimeMillis(), godriveVO, userId, sharedToInfo);
                    } else {
                        eventIssuer.fireFileShareInviteRevokedSuccessfulEvent(begin,
                                System.currentTimeMillis(), godriveVO, userId, sharedToInfo);
                    }
                }

                // Updated events go to the top parent and then to each child gathered before the
                // commit.
                if (topParent != null) {
                    eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), topParent);
                    for (GoDriveItemVO child : sharedChildWorkspaces) {
                        eventIssuer
                                .fireItemUpdatedEvent(begin, System.currentTimeMillis(), child);
                    }
                }
            } catch (Exception e) {
                // Any exception here ends the whole request.
                ex = e;

                // rollback
                RDBMSDataSource.rollback(cn);

                // Missing data is reported as missing access
                if (e instanceof NoDataFoundException) {
                    // NoDataFoundException is replaced by NoAccessException, and the replacement
                    // is what the events and the response carry.
                    ex = new NoAccessException(e.getMessage());
                }

                // Emit all unlock failed events
                for (GoDriveItemVO item : unlockedItemsMap.keySet()) {
                    eventIssuer.fireFileUnlockedFailedEvent(begin, System.currentTimeMillis(), item,
                            ex);
                }

                // If the reload is what failed, godriveVO is still the request's VO, so its
                // pending flag decides which failed event fires.
                if (!godriveVO.isSharePending()) {
                    if (godriveVO.isWorkspace()) {
                        eventIssuer.fireFolderShareRevokedFailedEvent(begin,
                                System.currentTimeMillis(), godriveVO, userId, sharedToInfo, ex);
                    } else {
                        eventIssuer.fireFileShareRevokedFailedEvent(begin,
                                System.currentTimeMillis(), godriveVO, userId, sharedToInfo, ex);
                    }
                } else {
                    // It was revoking of pending invites
                    if (godriveVO.isWorkspace()) {
                        eventIssuer.fireFolderShareInviteRevokedFailedEvent(begin,
                                System.currentTimeMillis(), godriveVO, userId, sharedToInfo, ex);
                    } else {
                        eventIssuer.fireFileShareInviteRevokedFailedEvent(begin,
                                System.currentTimeMillis(), godriveVO, userId, sharedToInfo, ex);
                    }
                }

                // The exception is returned on the response, and the remaining items and all
                // invitations are skipped.
                response.setException(ex);
                return response;
            }
        }

        // Invitations are handled only after all items succeed. Each one deletes its registration
        // token, resets the item and commits.
        for (RegistrationTokenVO token : request.getInvitations()) {
            GoDriveItemVO godriveVO = null;
            try {
                // The item is loaded for the requester, not the invitee, so the requester must
                // have a row for the invited item.
                godriveVO = GoDriveDAO.getItemByUser(cn, token.getGoDriveItemId(),
                        request.getUserId(), false, false);

                // Are we removing another (different) user?
                if (token.getInvitedById() != request.getUserId()) {
                    GoDrivePermissionWorker.checkPermission(cn, request.getUserSession(),
                            token.getGoDriveItemId(), request.getUserId(),
                            GoDrivePermissionWorker.PermissionType.MANAGEACCESS);
                }

                RegistrationTokenDAO regDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
                        .getRegistrationTokenDAO();
                // Deleted through a DAO from the factory, with no connection passed in.
                regDAO.delete(token.getToken());

                GoDriveItemVO topParent = GoDriveShareWorker.resetItem(cn, godriveVO);

                List<GoDriveItemVO> sharedChildWorkspaces = new ArrayList<>(10);

                if (topParent != null && topParent.isWorkspace()) {
                    sharedChildWorkspaces = GoDriveShareWorker.getAllChildren(cn, topParent);
                }

                RDBMSDataSource.commit(cn);

                // Counted only after the commit, continuing from the item total.
                removedCount++;

                response.setRemovedAccessFromCount(removedCount);

                // Invite events name the invited email address rather than a user id.
                if (godriveVO.isWorkspace()) {
                    eventIssuer.fireFolderShareInviteRevokedSuccessfulEvent(begin,
                            System.currentTimeMillis(), godriveVO, token.getEmailAddress());
                } else {
                    eventIssuer.fireFileShareInviteRevokedSuccessfulEvent(begin,
                            System.currentTimeMillis(), godriveVO, token.getEmailAddress());
                }

                if (topParent != null) {
                    eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), topParent);

                    for (GoDriveItemVO child : sharedChildWorkspaces) {
                        eventIssuer
                                .fireItemUpdatedEvent(begin, System.currentTimeMillis(), child);
                    }
                }
            } catch (Exception e) {
                ex = e;

                // rollback
                RDBMSDataSource.rollback(cn);

                // godriveVO is null when the item lookup failed; in that case only a log entry is
                // written instead of an event.
                if (godriveVO != null) {
                    if (godriveVO.isWorkspace()) {
                        eventIssuer.fireFolderShareInviteRevokedFailedEvent(begin,
                                System.currentTimeMillis(), godriveVO, token.getEmailAddress(), ex);
                    } else {
                        eventIssuer.fireFileShareInviteRevokedFailedEvent(begin,
                                System.currentTimeMillis(), godriveVO, token.getEmailAddress(), ex);
                    }
                } else {
                    LOGGER.error("Unable fire share revoke event", ex);
                }

                // As in the item loop, the first failure is returned and later invitations are
                // skipped.
                response.setException(ex);
                return response;
            }
        }

        return response;
    }

    /**
     * Returns the unexpired pending invitations for the item from all inviters, using the cutoff
     * from getInvitationExpiration.
     */
    protected static List<RegistrationTokenVO> getRegistrationsForItem(int itemId)
            throws DAOException {
        return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO()
                .findPendingInvitations(itemId, GoDriveShareWorker.getInvitationExpiration());
    }

    /**
     * Counts the unexpired pending invitations per item as visible to reqByUserId: all of them
     * when the role on that item allows managing access, otherwise only those that user sent.
     * Every input item gets an entry starting at 0. For example, an item with three invitations,
     * one sent by reqByUserId, maps to 1 when the role cannot manage access and to 3 when it can.
     */
    protected static Map<Integer, Integer> getRegistrationCountByItem(
            List<GoDriveItemVO> items, int reqByUserId) throws DAOException {
        RegistrationTokenDAO regDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
                .getRegistrationTokenDAO();
        Timestamp expireAfter = GoDriveShareWorker.getInvitationExpiration();

        Map<Integer, Integer> itemInvites = new HashMap<>();
        Map<Integer, Boolean> itemRoleMap = new HashMap<>();

        // If two VOs share an item id, the later one's role decides for that id.
        for (GoDriveItemVO itemVO : items) {
            itemInvites.put(itemVO.getItemId(), 0);
            GoDriveRoleVO roleVO = GoDriveRoleCache.getInstance().getRole(itemVO.getRoleId());

            if (roleVO.isManageAccessAllowed()) {
                itemRoleMap.put(itemVO.getItemId(), true);
            } else {
                itemRoleMap.put(itemVO.getItemId(), false);
            }
        }

        // Tokens for all items are fetched in one call and then tallied against the maps built
        // above.
        List<RegistrationTokenVO> regVOs = regDAO.getPendingInvitationItems(items, expireAfter);

        for (RegistrationTokenVO regVO : regVOs) {
            int itemId = regVO.getGoDriveItemId();
            boolean allowManage = itemRoleMap.get(itemId);
            if (allowManage) {
                int count = itemInvites.get(itemId);
                itemInvites.put(itemId, count + 1);
            } else {
                if (regVO.getInvitedById() == reqByUserId) {
                    int count = itemInvites.get(itemId);
                    itemInvites.put(itemId, count + 1);
                }
            }
        }

        return itemInvites;
    }

    /**
     * Accepts shared files when user registers
     */
    protected static void addSharedItems(List<RegistrationTokenVO> inviteTokens,
            int goDriveItemUserId, UserSession session) throws DAOException,
            ItemAccessAlreadyExistsException, ItemChildAccessAlreadyExistsException,
            LicenseException {
        // Runs when a user registers. It creates the user's root folder, then for each token with
        // a positive item id shares the inviter's item tree into that root folder and accepts it,
        // and commits here once at the end. Tokens whose item is not found are skipped silently,
        // and other accept failures are logged and skipped. A DAOException rolls back and is
        // rethrown. Accepted items are grouped by inviter so that each inviter gets one response
        // email.
        Connection cn = null;
        // Keyed by the inviter's user id and filled only with items whose share and accept went
        // through.
        Map<Integer, List<GoDriveItemVO>> itemGroupedBySharedBy = new HashMap<>(10);

        try {
            cn = RDBMSDataSource.getConnection(false); // Transaction
            // Create RootFolder
            GoDriveItemVO rootFolder = GoDriveController.createRootFolder(cn, session,
                    goDriveItemUserId);

            // Looked up once for the new user and reused for every shared tree.
            EncryptionInfo encInfo = WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(
                    goDriveItemUserId);

            for (RegistrationTokenVO token : inviteTokens) {
                int invitedById = token.getInvitedById();
                // Share the item with the userId who was invited while
                // registering
                if (token.getGoDriveItemId() > 0) {
                    try {
                        GoDriveItemVO realItem = GoDriveDAO.getItemByUser(cn,
                                token.getGoDriveItemId(),
                                invitedById,
                                false,
                                false);

                        // The share uses the token's name, creation time and inviter rather than
                        // the item's stored values.
                        realItem.setName(token.getGoDriveItemSharedName());
                        realItem.setShared(true);
                        realItem.setSharedOn(token.getCreatedOn());
                        realItem.setSharedBy(invitedById);

                        // Share Files Tree to the user
                        GoDriveShareWorker.share(cn,
                                realItem,
                                rootFolder.getItemId(),
                                goDriveItemUserId,
                                encInfo,
                                token.getGoDriveRoleId(),
                                token.getCreatedOn().getTime(),
                                token.getInvitedById(),
                                true);

                        // Switched to the new user so that acceptSharedItem reloads the new user's
                        // row instead of the inviter's.
                        realItem.setUserId(goDriveItemUserId);

                        // Accept the share
                        acceptSharedItem(cn, realItem, goDriveItemUserId, session, false);

                        // The list for each inviter is created on first use and appended to for
                        // later tokens from the same inviter.
                        if (itemGroupedBySharedBy.containsKey(invitedById)) {
                            List<GoDriveItemVO> items = itemGroupedBySharedBy.get(invitedById);
                            items.add(realItem);
                        } else {
                            List<GoDriveItemVO> items = new ArrayList<>(10);
                            items.add(realItem);

                            itemGroupedBySharedBy.put(invitedById, items);
                        }
                    } catch (NoDataFoundException e) {
                        // no action
                    } catch (CloneNotSupportedException | UserDiskQuotaException
                            | NoAccessException | SharedItemNotPendingException e) {
                        // The token is skipped, and the remaining tokens still run in the same
                        // transaction.
                        LOGGER.warn("Unable to accept shared item " + token.getGoDriveItemId(), e);
                    }
                }
            }

            // One commit covers the root folder and every share and accept above.
            RDBMSDataSource.commit(cn);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(cn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }

        // Try to send share notification emails
        WebUserProfile profile = WebUserProfileCache.getInstance()
                .getProfile(goDriveItemUserId);
        // Sent after the connection is closed. A failed email to one inviter is logged and the
        // next inviter is still tried.
        for (Integer senderUserId : itemGroupedBySharedBy.keySet()) {
            try {
                WebUserProfile senderProfile = WebUserProfileCache.getInstance().getProfile(
                        senderUserId);
                GoDriveShareWorker.sendShareResponse(profile,
                        senderProfile,
                        itemGroupedBySharedBy.get(senderUserId),
                        true);
            } catch (Exception e) {
                LOGGER.error("Error sending share response email", e);
            }
        }
    }

    /**
     * Called when a share invitation has been purged
     */
    protected static void shareInvitationPurged(int itemId) {
        // Resets an item after one of its invitations was purged, but only when exactly one user
        // remains on it. With zero or several users nothing is reset, though the transaction is
        // still committed. Updated events fire under a SystemSession. A DAOException is rolled
        // back and is neither rethrown nor logged.
        Connection cn = null;
        GoDriveItemVO topLevel = null;
        long begin = System.currentTimeMillis();

        try {
            cn = RDBMSDataSource.getConnection(false); // Transaction
            // Get Users
            List<Integer> userIds = GoDriveDAO.getUserIdListForItem(cn, itemId, false);
            // Only reset when a single user remains on the item
            if (userIds.size() == 1) {
                GoDriveItemVO godriveItem = GoDriveDAO.getItemByUser(cn,
                        itemId,
                        userIds.get(0),
                        false,
                        false);
                // The row of the only remaining user is the one reset.
                topLevel = GoDriveShareWorker.resetItem(cn, godriveItem);
            }

            List<GoDriveItemVO> sharedChildWorkspaces = new ArrayList<>(10);
            if (topLevel != null && topLevel.isWorkspace()) {
                sharedChildWorkspaces = GoDriveShareWorker.getAllChildren(cn, topLevel);
            }

            RDBMSDataSource.commit(cn);

            if (topLevel != null) {
                GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(new SystemSession());
                eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), topLevel);

                for (GoDriveItemVO child : sharedChildWorkspaces) {
                    eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), child);
                }
            }
        } catch (DAOException e) {
            RDBMSDataSource.rollback(cn);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Opens the connection with true, unlike the false used for transactions in this class, and
     * commits nothing.
     */
    protected static int getPendingSharedCount(WebUserSession user) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection(true);
            return GoDriveDAO.getPendingSharedCount(cn, user.getUserId());
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Changes the role of item.getUserId() on the item, as requested by user. The checks run in
     * order: manage access unless user shared this row, the new role must be delegated by the
     * caller's own role, a user who holds the lock cannot get a role without lock access, and the
     * owner role cannot be taken from a row with sharedBy 0. The overload then writes and commits
     * the role and fires events. For the contributor and viewer roles, the target's links are
     * removed afterwards and committed separately.
     */
    protected static void updateRole(UserSession user, GoDriveItemVO item, int roleId)
            throws DAOException, NoAccessException, PermissionDeniedException,
            InvalidDelegatedRoleException, InvalidRoleChangeException {
        Connection cn = null;
        long begin = System.currentTimeMillis();

        try {
            cn = RDBMSDataSource.getConnection(false);

            // The row whose role changes.
            GoDriveItemVO targetItem = GoDriveDAO.getItemByUser(cn,
                    item.getItemId(),
                    item.getUserId(),
                    false,
                    false);

            // The caller's own row; its role decides which roles may be delegated.
            GoDriveItemVO permItem = GoDriveDAO.getItemByUser(cn,
                    item.getItemId(),
                    user.getUserId(),
                    false,
                    false);

            // Skips the manage-access check when the caller is the one who shared this row with
            // its user.
            if (targetItem.getSharedBy() != user.getUserId()) {
                // Request sent to userId for item must have manage access
                GoDrivePermissionWorker.checkPermission(cn, user, item.getItemId(),
                        user.getUserId(), GoDrivePermissionWorker.PermissionType.MANAGEACCESS);
            }

            /*
             * Verify the user asserting the permission (user) has the authority to assign the
             * role change requested.
             */
            GoDriveRoleVO godriveRoleVO = GoDriveRoleCache.getInstance().getRole(
                    permItem.getRoleId());
            // For example, if the caller's role delegates roles with ids 3 and 4, a request for 3
            // passes and a request for 5 throws InvalidDelegatedRoleException.
            boolean isValid = false;
            for (GoDriveRoleVO role: godriveRoleVO.getDelegatedRoles()) {
                if (role.getId() == roleId) {
                    isValid = true;
                    break;
                }
            }

            if (!isValid) {
                throw new InvalidDelegatedRoleException(GoDriveSystemMessages
                        .getBundleString("error.delegated.role.invalid"));
            }

            // can't save a file without being able to unlock it.
            if (!GoDriveRoleCache.getInstance().getRole(roleId).isLockAllowed()
                    && targetItem.isLocked() && targetItem.getLockedBy() == item.getUserId()) {
                // Thrown only when the new role does not allow locking and the target row is
                // locked by the target user; a lock held by another user does not block the
                // change.
                throw new InvalidRoleChangeException("Can't assign role without lock access when locked");
            }

            // Trying to remove owner access (role 101) from the original shared by owner
            if (targetItem.getSharedBy() == 0
                    && roleId != GoDriveRoleCache.OWNER_ROLE_ID
                    && targetItem.getRoleId() == GoDriveRoleCache.OWNER_ROLE_ID) {
                // Thrown when the row has sharedBy 0, currently holds the owner role, and the new
                // role is anything else. Rows with a nonzero sharedBy are not affected by this
                // check.
                throw new InvalidRoleChangeSharedByException(
                        "Ownership cannot be removed from original shared by user");
            }

            // Commits the role change and fires the updated events before the link cleanup below.
            updateRole(cn, targetItem, roleId, user, begin);

            // Roles 103 and 104 are restricted roles
            if (roleId == GoDriveRoleCache.CONTRIBUTOR_ROLE_ID || roleId == GoDriveRoleCache.VIEWER_ROLE_ID) {
                // Need to remove links associated to the role change/item
                userLinkCleanup(cn, targetItem, item.getUserId());
            }

            // This commit covers only the link deletions, because the role change was committed
            // inside the overload.
            RDBMSDataSource.commit(cn);
        } catch (NoDataFoundException e) {
            // rollback
            RDBMSDataSource.rollback(cn);
            // Rows that are not found surface as NoAccessException after the rollback.
            throw new NoAccessException(e.getMessage());
        } catch (DAOException e) {
            // rollback
            RDBMSDataSource.rollback(cn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Security Risk WARNING : This method does not perform any security checks
     */
    protected static void updateRole(Connection cn, GoDriveItemVO item, int roleId,
            UserSession user, long begin) throws DAOException {
        // Update item's role
        GoDriveDAO.updateRole(cn, item.getItemUserId(), roleId);
        // Writes roleId to the item's row and to each row returned by getItemsBySharedReference
        // for the same item and user, then commits on the given connection and fires updated
        // events. The in-memory VOs are updated too, so the events carry the new role. No checks
        // run here; callers must validate first, as the other updateRole overload does.
        item.setRoleId(roleId);

        // Update included shared references as well
        List<GoDriveItemVO> sharedReferences = GoDriveDAO.getItemsBySharedReference(cn,
                item.getItemId(), item.getUserId());
        // Each related row gets the same role, in the same transaction as the main row.
        for (GoDriveItemVO reference : sharedReferences) {
            GoDriveDAO.updateRole(cn, reference.getItemUserId(), roleId);
            reference.setRoleId(roleId);
        }

        // Commits on the caller's connection, so anything the caller wrote earlier on it is
        // committed as well.
        RDBMSDataSource.commit(cn);

        // Sync/Fire event
        GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(user);
        eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), item);

        // Trashed or stubbed references get the role change but no updated event.
        for (GoDriveItemVO gd : sharedReferences) {
            if (!gd.isTrashed() && !gd.isStubbed()) {
                eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(), gd);
            }
        }
    }

    /**
     * Used to update a role of a shared invitation
     */
    protected static void updateRole(UserSession user, RegistrationTokenVO item, int roleId)
            throws DAOException, NoAccessException, PermissionDeniedException, InvalidDelegatedRoleException {
        // Changes the role stored on a pending invitation token. The token is reloaded by its
        // string and the item is loaded for the caller. Manage access is required unless the
        // caller sent the invitation, and the new role must be delegated by the caller's role;
        // only then is the token row updated and committed.
        Connection cn = null;

        try {
            cn = RDBMSDataSource.getConnection(false);
            RegistrationTokenDAO registrationTokenDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();
            // Only the token string of the passed VO is used; the item id and the inviter come
            // from this reloaded copy.
            RegistrationTokenVO vo = registrationTokenDAO.getDetails(item.getToken());
            GoDriveItemVO godriveItem = GoDriveDAO.getItemByUser(cn, vo.getGoDriveItemId(), user.getUserId(), false, false);

            // The sender of the invitation needs no further check; anyone else needs manage access
            // on the item.
            if (vo.getInvitedById() != user.getUserId()) {
                GoDrivePermissionWorker.checkPermission(cn, user, godriveItem.getItemId(),
                        godriveItem.getUserId(), GoDrivePermissionWorker.PermissionType.MANAGEACCESS);
            }

            // verify the caller if the role is allowed.
            GoDriveRoleVO godriveRoleVO = GoDriveRoleCache.getInstance().getRole(godriveItem.getRoleId());
            // Same delegated-role test as in the other updateRole: the new role must be among
            // those delegated by the caller's role on the item.
            boolean isValid = false;
            for (GoDriveRoleVO role : godriveRoleVO.getDelegatedRoles()) {
                if (role.getId() == roleId) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                throw new InvalidDelegatedRoleException(GoDriveSystemMessages
                        .getBundleString("error.delegated.role.invalid"));
            }

            // Written with cn passed explicitly, unlike the getDetails call above.
            registrationTokenDAO.updateGoDriveRoleId(cn, item.getToken(), roleId);

            RDBMSDataSource.commit(cn);
        } catch (NoDataFoundException e) {
            RDBMSDataSource.rollback(cn);
            throw new NoAccessException(e.getMessage());
        } catch (DAOException e) {
            RDBMSDataSource.rollback(cn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Resolves the caller's role id on the item through the role cache; nothing is committed.
     */
    protected static GoDriveRoleVO getRole(UserSession user, int itemId) throws DAOException {
        Connection cn = null;

        try {
            cn = RDBMSDataSource.getConnection(true);
            int roleId = GoDriveDAO.getRoleId(cn, itemId, user.getUserId());
            return GoDriveRoleCache.getInstance().getRole(roleId);
        } catch (DAOException e) {
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Removes userId from the userIds CSV of the first GODRIVE_SHARE_ITEM email token, keyed by
     * this itemId, that lists it, and deletes the token once its list is empty. For a token on
     * item 42 with userIds "7,9", a call with userId 7 stores "9", and a later call with 9 removes
     * the token. If no token lists the user, nothing changes. Matching compares whole list entries
     * as strings.
     */
    protected static void updateShareToken(Connection cn, int userId, int itemId) throws DAOException {
        String strItemId = String.valueOf(itemId);
        String strUserId = String.valueOf(userId);
        // Obtain all EmailTokenVO (GoDriveShare) which might be associated to
        // this item
        List<EmailTokenVO> itemEmailTokens = EmailTokenDAO.getEmailTokensByKeyAndType(cn,
                "itemId",
                strItemId,
                EmailActionType.GODRIVE_SHARE_ITEM.getCode());
        // thisToken stays null when no token lists the user, and the update below is then skipped.
        EmailTokenVO thisToken = null;
        List<String> userIds = null;

        // For each token, get the share participants
        for (EmailTokenVO vo : itemEmailTokens) {
            // userIds is reassigned for each token, so after the loop it belongs to the matching
            // token when one was found.
            userIds = Arrays.asList(StringUtilities.csvToStringArray(vo.getKeyValues().get(
                    "userIds"), true));
            if (userIds.contains(strUserId)) {
                thisToken = vo;
                break;
            }
        }

        if (userIds != null && thisToken != null) {
            // Copied because Arrays.asList returns a fixed-size list whose remove would throw
            // UnsupportedOperationException. remove drops only the first matching entry.
            List<String> cloneUserIds = new ArrayList<>(userIds);
            // We got a token which controls this shared piece
            // Remove only the given userId associated to the share
            // To reflect the current state of what needs to be accepted/denied
            // in emails
            cloneUserIds.remove(strUserId);

            // If no more users are to accept this link, delete everything
            if (cloneUserIds.isEmpty()) {
                // Once the last listed user is gone, the whole token is deleted.
                EmailTokenDAO.removeToken(cn, thisToken.getToken());
            }else {
                // Otherwise the shorter list is written back as CSV under the same key.
                String newCSV = StringUtilities.stringArrayToCSV(cloneUserIds
                        .toArray(new String[] {}));
                EmailTokenDAO.updateKeyValue(cn, thisToken.getToken(), "userIds",
                        newCSV);
            }
        }
    }

    /**
     * For each token with a positive item id, resets the inviter's item, commits that reset on its
     * own, then fires updated events. Tokens whose item is not found are skipped. A DAOException
     * rolls back the current token, is rethrown and stops the loop, leaving earlier tokens
     * committed.
     */
    protected static void resetGoDriveItems(UserSession user, List<RegistrationTokenVO> inviteTokens)
            throws DAOException {
        Connection cn = null;
        long begin = System.currentTimeMillis();
        GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(user);
        try {
            cn = RDBMSDataSource.getConnection(false);
            GoDriveItemVO godriveVO;

            for (RegistrationTokenVO token : inviteTokens) {
                // Tokens with an item id of 0 or less carry no item and are skipped.
                if (token.getGoDriveItemId() > 0) {
                    try {
                        godriveVO = GoDriveDAO.getItemByUser(cn, token.getGoDriveItemId(),
                                token.getInvitedById(), false, false);

                        GoDriveItemVO topParent = GoDriveShareWorker.resetItem(cn, godriveVO);

                        List<GoDriveItemVO> sharedChildWorkspaces = new ArrayList<>(10);
                        if (topParent != null && topParent.isWorkspace()) {
                            sharedChildWorkspaces = GoDriveShareWorker.getAllChildren(cn, topParent);
                        }

                        // Committed per token, so each reset stands apart from the next.
                        RDBMSDataSource.commit(cn);

                        if (topParent != null) {
                            eventIssuer.fireItemUpdatedEvent(begin, System.currentTimeMillis(),
                                    topParent);

                            for (GoDriveItemVO child : sharedChildWorkspaces) {
                                eventIssuer.fireItemUpdatedEvent(begin,
                                        System.currentTimeMillis(), child);
                            }
                        }
                    } catch (NoDataFoundException e) {
                        // no action
                    }
                }
            }
        } catch (DAOException e) {
            RDBMSDataSource.rollback(cn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Uses the no-argument getConnection and commits nothing.
     */
    protected static List<Integer> getSharedWithUserIds(GoDriveRoleVO roleVO, int itemId)
            throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return GoDriveDAO.getSharedWithUserIds(cn, roleVO, itemId);
        }finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Removes the user newOriginalSharedByUserId from the item and makes the row of
     * newGoDriveItemUserId the original owner row. The first user's row must have sharedBy 0 and
     * shareItemId 0 and must not be locked by that user. The second user's row must have a nonzero
     * sharedBy and the owner role; otherwise NoAccessException is thrown. All writes share one
     * transaction, and on failure it rolls back, fires a failed ownership event and rethrows.
     */
    protected static void removeOwnership(UserSession session, GoDriveItemVO item,
            int newOriginalSharedByUserId, int newGoDriveItemUserId) throws DAOException,
            NoAccessException, ItemLockedException {
        Connection cn = null;
        long begin = System.currentTimeMillis();
        GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
        try {
            cn = RDBMSDataSource.getConnection(false);
            GoDriveItemVO originalSharedByUserItem = null;
            GoDriveItemVO newOriginalSharedByUser = null;

            try {
                originalSharedByUserItem = GoDriveDAO.getItemByUser(cn, item.getItemId(),
                        newOriginalSharedByUserId, false, false);
                // If either value is nonzero, this row is not one this method moves ownership
                // from, so access is denied.
                if (originalSharedByUserItem.getSharedBy() != 0
                        || originalSharedByUserItem.getShareItemId() != 0) {
                    throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
                }
            } catch (NoDataFoundException nd) {
                // A row that is not found is reported the same way as a row that fails the check.
                throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
            }

            // If we have lock we can't perform this action
            if (originalSharedByUserItem.isLocked()
                    && originalSharedByUserItem.getLockedBy() == newOriginalSharedByUserId) {
                // Thrown when the user being removed holds the lock; the message is formatted with
                // the item's name.
                throw new ItemLockedException(java.text.MessageFormat.format(GoDriveSystemMessages.getBundleString("error.item.locked"), originalSharedByUserItem.getName()));
            }

            // New Owner should already be shared item with ownership (role 101)
            try {
                newOriginalSharedByUser = GoDriveDAO.getItemByUser(cn, item.getItemId(),
                        newGoDriveItemUserId, false, false);
                // The new owner's row must have been received from someone (a nonzero sharedBy)
                // and must already hold the owner role.
                if (newOriginalSharedByUser.getSharedBy() == 0
                        || newOriginalSharedByUser.getRoleId() != GoDriveRoleCache.OWNER_ROLE_ID
                        ) {
                    throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
                }
            } catch (NoDataFoundException nd) {
                throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.item.access"));
            }

            List<GoDriveItemVO> impactedItems = null;

            // For a workspace the impacted list holds all its children, with the item itself
            // appended last; for a file it holds only the item.
            if (originalSharedByUserItem.isWorkspace()) {
                impactedItems = GoDriveShareWorker.getAllChildren(cn, originalSharedByUserItem);
            } else {
                impactedItems = new ArrayList<>(1);
            }

            impactedItems.add(originalSharedByUserItem);

            // Remove the original shared by user completely from the system
            // Regardless if there is stale reference being held by other users
            GoDriveShareWorker.removeUserFromItem(cn, originalSharedByUserItem);

            // Re-create the original shared by by making ownership link and updating foreign shared
            // by values
            GoDriveDAO.makeOriginalOwner(cn, newOriginalSharedByUser.getItemUserId());
            // Called after makeOriginalOwner with the item id, the new owner's user id and the
            // removed user's id, within the same transaction.
            GoDriveDAO.updateSharedBy(cn, newOriginalSharedByUser.getItemId(), newOriginalSharedByUser.getUserId(), originalSharedByUserItem.getUserId());

            // The reset's result is not used; the row is reloaded below instead.
            GoDriveShareWorker.resetItem(cn, newOriginalSharedByUser);

            // Reloaded so that the ownership event carries the new owner's row after all changes.
            newOriginalSharedByUser = GoDriveDAO.getItemByUser(cn,
                    newOriginalSharedByUser.getItemId(),
                    newOriginalSharedByUser.getUserId(),
                    false,
                    false);

            RDBMSDataSource.commit(cn);

            // The kind of event comes from the caller's item, not from the rows loaded here.
            if (item.isFile()) {
                eventIssuer.fireFileOwnershipRemovedEvent(begin, System.currentTimeMillis(), item,
                        newOriginalSharedByUser, impactedItems);
            } else {
                eventIssuer.fireFolderOwnershipRemovedEvent(begin, System.currentTimeMillis(),
                        item, newOriginalSharedByUser, impactedItems);
            }
        } catch (ItemLockedException | NoAccessException | DAOException e) {
            // rollback
            RDBMSDataSource.rollback(cn);
            // The failure event makes the same file or folder choice and carries the exception.
            if (item.isFile()) {
                eventIssuer.fireFileOwnershipRemovedEvent(begin, System.currentTimeMillis(), item,
                        e);
            } else {
                eventIssuer.fireFolderOwnershipRemovedEvent(begin, System.currentTimeMillis(),
                        item, e);
            }
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Deletes links for every item under that item's own user id, recursing into folders. No
     * permission check runs here or in the helper.
     */
    public static void userLinkCleanup(Connection cn, List<GoDriveItemVO> items) throws DAOException {
        for (GoDriveItemVO item : items) {
            userLinkCleanup(cn, item, item.getUserId());
        }
    }

    /**
     * WARNING : This method does not perform any security/permission check
     */
    private static void userLinkCleanup(Connection cn, GoDriveItemVO item, int userId) throws DAOException {
        // Works depth-first: a folder's children are listed for userId, the folder's own links are
        // deleted, then each child is handled the same way, so the nesting depth sets the
        // recursion depth. A file only has its own links deleted. The item id is passed to
        // deleteLinks as a string.
        if (!item.isFile()) {
            // The children are listed for userId before the folder's links are deleted.
            List<GoDriveItemVO> items = GoDriveDAO.getWorkspaceChildren(cn, item.getItemId(), userId);
            LinkWorker.deleteLinks(cn, String.valueOf(item.getItemId()), userId);
            for (GoDriveItemVO child: items) {
                userLinkCleanup(cn, child, userId);
            }
        } else {
            LinkWorker.deleteLinks(cn, String.valueOf(item.getItemId()), userId);
        }
    }
}

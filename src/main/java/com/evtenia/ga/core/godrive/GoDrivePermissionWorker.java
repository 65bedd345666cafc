/*
 * Decides whether a user may perform one kind of action on a drive item, signalling refusal by
 * throwing rather than by returning a value. checkPermission loads the user record, from the web
 * session when it holds one and otherwise by ID within the domain of the cached profile. It then
 * applies two account-wide gates, drive access at all and full access for anything beyond READ,
 * looks up the user's role on the item and tests the one role flag that matches the requested
 * PermissionType.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.exceptions.ItemPermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDrivePermissionWorker {

    protected static final Logger LOGGER = LoggerFactory.getLogger(GoDrivePermissionWorker.class);
    
    /**
     * Each constant selects exactly one role flag in the switch in checkPermission; READ is the
     * only one that users without full drive access can pass.
     */
    public static enum PermissionType {
        READ,
        WRITE,
        LOCK,
        RENAME,
        DELETE,
        COMMENT,
        SHARE,
        MANAGELOCKS,
        MANAGEACCESS
    }

    /**
     * Returns normally only when every check passes; the connection is used only for the item-user
     * lookup. A missing item-user row gives NoAccessException, the account gates and a role ID of
     * -1 give PermissionDeniedException, and a false role flag gives
     * ItemPermissionDeniedException.
     */
    protected static void checkPermission(Connection con, UserSession session, int itemID, int userID, PermissionType ptype) throws NoAccessException, PermissionDeniedException, DAOException {
        WebUserVO webuser = null;

        //verifico i permessi dell'utente a lvl utente
        WebUserProfile webuserP = WebUserProfileCache.getInstance().getProfile(userID);
    
        // A WebUserSession supplies its own user; when that user is null, or for any other session
        // type, the user is loaded again by ID in the domain taken from the cached profile.
        if (session instanceof WebUserSession) {
            webuser = ((WebUserSession) session).getUser();
            if (webuser == null) {
                webuser = WebUserAPI.getWebUser(userID, webuserP.getDomainId());
                LOGGER.warn("Permission check retrieving latest information.");
            }    
        } else {
            webuser = WebUserAPI.getWebUser(userID, webuserP.getDomainId());
        }

        if (!webuser.isGoDriveAllowed()) {
            throw new PermissionDeniedException(GoDriveSystemMessages.getBundleString("error.permission.godrive.access"));
        }

        // Example: a user with drive access but without full access who asks for COMMENT is
        // rejected here before any item lookup, while the same user asking for READ goes on to the
        // role check.
        if (ptype != PermissionType.READ && !webuser.isGoDriveAccessFull()) {
            throw new PermissionDeniedException(GoDriveSystemMessages.getBundleString("error.permission.godrive.limited"));
        }

        GoDriveRoleVO roleVO = null;
        GoDriveItemUserVO itemuserVO = null;
        
        try {
            itemuserVO = GoDriveDAO.getItemUser(con, itemID, userID);
            // A role ID of -1 on an existing item-user row is treated as an explicit refusal,
            // separate from having no row at all, which produces NoAccessException below.
            if (itemuserVO.getRoleId() == -1) {
                throw new PermissionDeniedException(GoDriveSystemMessages.getBundleString("error.permission.role.noaccess"));
            }
            roleVO = GoDriveRoleCache.getInstance().getRole(itemuserVO.getRoleId());
        } catch (NoDataFoundException ex) {
            throw new NoAccessException(GoDriveSystemMessages.getBundleString("error.permission.item.access"));
        }

        boolean accessProvided = true;
        switch (ptype) {
            case READ:
                accessProvided = roleVO.isReadAllowed();
                break;
            case WRITE:
                accessProvided = roleVO.isWriteAllowed();
                break;
            case LOCK:
                accessProvided = roleVO.isLockAllowed();
                break;
            case RENAME:
                accessProvided = roleVO.isRenameAllowed();
                break;
            case DELETE:
                accessProvided = roleVO.isDeleteAllowed();
                break;
            case COMMENT:
                accessProvided = roleVO.isCommentAllowed();
                break;
            case SHARE:
                accessProvided = roleVO.isShareAllowed();
                break;
            case MANAGELOCKS:
                accessProvided = roleVO.isManageLocksAllowed();
                break;
            case MANAGEACCESS:
                accessProvided = roleVO.isManageAccessAllowed();
                break;
            default:
                accessProvided = false;
                break;
        }

        if (!accessProvided) {
            throw new ItemPermissionDeniedException(GoDriveSystemMessages.getBundleString("error.permission.item.denied"));
        }    
    }
    
}

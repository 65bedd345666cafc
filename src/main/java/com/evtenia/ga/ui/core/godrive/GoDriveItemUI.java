/*
 * Wraps a drive item record for the web pages, passing most getters and setters straight through
 * to the record and adding display text and per-action visibility flags. The constructors fix the
 * viewing user and the role, which comes from the role cache. For a user's own view they also
 * record whether that user holds the lock; the public link constructor instead uses the link's
 * assigned role and marks the view as public. Callers set the sharing flags, media type, thumbnail
 * flags, parent path and share counts afterwards, and the visibility checks and messages read
 * them, so they must be set before a page asks. Permission checks combine lock state, the user's
 * full drive access and the role's permissions.
 */
package com.evtenia.ga.ui.core.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPAPreferences;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveItemType;
import com.evtenia.ga.core.godrive.GoDriveMediaType;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveCommentVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveItemUI extends UIWrapperVO {
	private static final long serialVersionUID = -5988413271069560916L;
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveItemUI.class);

	/**
	 * The wrapped record; most accessors read or write through it, and the constructors
	 * dereference it at once.
	 */
	private GoDriveItemVO vo = null;
	/**
	 * These sharing flags start false and change only through their setters; no constructor
	 * computes them.
	 */
	private boolean sharedByMe = false;
	private boolean sharedWithMe = false;
	private boolean pendingShareWithMe = false;
	private boolean lockedByMe = false;
	private GoDriveMediaType mediaType = null;
	private boolean thumbnailSupported = false;
	private boolean thumbnailCreated = false;
	private int sharedWithUserCount = 0;
	private int sharedWithInvitationCount = 0;
	/**
	 * Permission set read by the role-based checks; it comes from the item's role id, or from the
	 * link's assigned role in a public link view.
	 */
	private GoDriveRoleVO role = null;
	private WebUserVO webUser = null;
	private String parentPath = null;
	/**
	 * True only after the link constructor; it makes getImagePath show the plain folder icon even
	 * for shared or linked workspaces.
	 */
	private boolean publicView = false;

	public GoDriveItemUI(Locale locale, GoDriveItemVO vo, WebUserVO webUser) {
		super(locale);

		this.vo = vo;
		this.webUser = webUser;

		// Lock ownership is fixed here by comparing the locker's id with the viewing user's id;
		// setLockedByMe can override it later.
		this.lockedByMe = vo.isLocked() && vo.getLockedBy() == webUser.getId();
		this.role = GoDriveRoleCache.getInstance().getRole(this.vo.getRoleId());
	}

	public GoDriveItemUI(Locale locale, LinkVO link, GoDriveItemVO itemVo, WebUserVO webUser) {
		super(locale);
		this.vo = itemVo;
		this.webUser = webUser;
		// The role comes from the link's assigned role, not from the item's role id. lockedByMe
		// stays false, so the lock checks treat any lock as held by someone else.
		this.role = GoDriveRoleCache.getInstance().getRole(link.getExpandedSettings().getAssignedRole().getId());
		this.publicView = true;
	}

	public GoDriveItemUI(Locale locale, String bundleName, GoDriveItemVO vo, WebUserVO webUser) {
		// Same setup as the first constructor, with a bundle name passed on to the parent.
		super(locale, bundleName);

		this.vo = vo;
		this.webUser = webUser;

		this.lockedByMe = vo.isLocked() && vo.getLockedBy() == webUser.getId();
		this.role = GoDriveRoleCache.getInstance().getRole(this.vo.getRoleId());
	}

	public GoDriveItemVO getVo() {
		return vo;
	}

	public int getItemId() {
		return vo.getItemId();
	}

	public void setItemId(int iItemId) {
		vo.setItemId(iItemId);
	}

	public GoDriveItemType getItemType() {
		return vo.getItemType();
	}

	public void setItemType(GoDriveItemType itemType) {
		vo.setItemType(itemType);
	}

	public boolean isRoot() {
		return vo.isRootWorkspace();
	}

	/**
	 * Shown only for an item with no sharer and no share item id, and only when the owner-role
	 * share lookup for this item returns at least one user id. A failing lookup is logged and
	 * leaves the control hidden.
	 */
	public boolean isRemoveOwnerAccessRendered() {
		boolean bRendered = false;

		if (vo.getSharedBy() == 0 && vo.getShareItemId() == 0) {
			try {
				List<Integer> lstUserIds = GoDriveAPI.getSharedWithUserIds(
						GoDriveRoleCache.getInstance().getRole(GoDriveRoleCache.OWNER_ROLE_ID), getItemId());
				if (lstUserIds != null && lstUserIds.size() > 0)
					bRendered = true;
			} catch (Exception e) {
				LOGGER.error("Error retreiving shared with user ids", e);
			}
		}
		return bRendered;
	}

	public String getName() {
		return vo.getName();
	}

	public void setName(String strName) {
		vo.setName(strName);
	}

	public int getCreatedBy() {
		return vo.getCreatedBy();
	}

	public String getDisplayCreatedBy() {
		return WebUserProfileCache.getInstance().getProfile(vo.getCreatedBy()).getDisplayName();
	}

	public String getCreatedByUsername() {
		return WebUserProfileCache.getInstance().getProfile(vo.getCreatedBy()).getUserName();
	}

	public void setCreatedBy(int iCreatedBy) {
		vo.setCreatedBy(iCreatedBy);
	}

	/**
	 * Returns epoch milliseconds; a null creation timestamp would throw a NullPointerException.
	 */
	public long getCreatedOn() {
		return vo.getCreatedOn().getTime();
	}

	public String getDisplayCreatedOn() {
		return formatTimestamp(vo.getCreatedOn());
	}

	public void setCreatedOn(Timestamp sCreatedOn) {
		vo.setCreatedOn(sCreatedOn);
	}

	public int getModifiedBy() {
		return vo.getModifiedBy();
	}

	public String getDisplayModifiedBy() {
		return WebUserProfileCache.getInstance().getProfile(vo.getModifiedBy()).getDisplayName();
	}

	public String getModifiedByUsername() {
		return WebUserProfileCache.getInstance().getProfile(vo.getModifiedBy()).getUserName();
	}

	public void setModifiedBy(int iModifiedBy) {
		vo.setModifiedBy(iModifiedBy);
	}

	public long getModifiedOn() {
		return vo.getModifiedOn().getTime();
	}

	public String getDisplayModifiedOn() {
		return formatTimestamp(vo.getModifiedOn());
	}

	public void setModifiedOn(Timestamp sModifiedOn) {
		vo.setModifiedOn(sModifiedOn);
	}

	/**
	 * Produces the same text as getDisplayModifiedOn.
	 */
	public String getDisplayLastModifiedDate() {
		return formatTimestamp(vo.getModifiedOn());
	}

	/**
	 * Gives an empty string when no expiry is set, instead of formatting null.
	 */
	public String getDisplayExpiresOn() {
		if (vo.getExpiresOn() != null)
			return formatDate(vo.getExpiresOn());
		else
			return "";
	}

	public boolean isStubbed() {
		return vo.isStubbed();
	}

	public void setStubbed(boolean bStubbed) {
		vo.setStubbed(bStubbed);
	}

	public boolean isShared() {
		return vo.isShared();
	}

	public void setShared(boolean bShared) {
		vo.setShared(bShared);
	}

	/**
	 * True only for a non-null, non-empty link list.
	 */
	public boolean isLinked() {
		return vo.getLinks() != null && vo.getLinks().size() > 0;
	}

	/**
	 * Returns a new empty list when the record has no links, so callers can take size() without a
	 * null check.
	 */
	public List<LinkVO> getLinks() {
		if (vo.getLinks() != null)
			return vo.getLinks();
		else
			return new ArrayList<LinkVO>();
	}

	public boolean isTrashed() {
		return vo.isTrashed();
	}

	public void setTrashed(boolean bTrashed) {
		vo.setTrashed(bTrashed);
	}

	public int getTrashedBy() {
		return vo.getTrashedBy();
	}

	public void setTrashedBy(int iTrashedBy) {
		vo.setTrashedBy(iTrashedBy);
	}

	public long getTrashedOn() {
		return vo.getTrashedOn().getTime();
	}

	public void setTrashedOn(Timestamp sTrashedOn) {
		vo.setTrashedOn(sTrashedOn);
	}

	public int getCurrentVolumeId() {
		return vo.getCurrentVolumeId();
	}

	public void setCurrentVolumeId(int iCurrentVolumeId) {
		vo.setCurrentVolumeId(iCurrentVolumeId);
	}

	public String getCurrentRelativePath() {
		return vo.getCurrentRelativePath();
	}

	public void setCurrentRelativePath(String strCurrentRelativePath) {
		vo.setCurrentRelativePath(strCurrentRelativePath);
	}

	/**
	 * Resolves the item's current file through GoDriveAPI from the wrapped record; file-system
	 * failures propagate.
	 */
	public BaseFile getCurrentFile() throws FileSystemException {
		return GoDriveAPI.getFile(vo);
	}

	public long getCurrentFileSize() {
		return vo.getCurrentFileSize();
	}

	public void setCurrentFileSize(long iCurrentFileSize) {
		vo.setCurrentFileSize(iCurrentFileSize);
	}

	public int getCurrentRevNumber() {
		return vo.getCurrentRevNumber();
	}

	public void setCurrentRevNumber(int iCurrentRevNumber) {
		vo.setCurrentRevNumber(iCurrentRevNumber);
	}

	public boolean isLocked() {
		return vo.isLocked();
	}

	public void setLocked(boolean bLocked) {
		vo.setLocked(bLocked);
	}

	public int getLockedBy() {
		return vo.getLockedBy();
	}

	public void setLockedBy(int iLockedBy) {
		vo.setLockedBy(iLockedBy);
	}

	/**
	 * getLockedTitle formats this value, so a locked item needs a lock timestamp.
	 */
	public long getLockedOn() {
		return vo.getLockedOn().getTime();
	}

	public void setLockedOn(Timestamp sLockedOn) {
		vo.setLockedOn(sLockedOn);
	}

	public boolean isLockRead() {
		return vo.isLockRead();
	}

	public void setLockRead(boolean bLockRead) {
		vo.setLockRead(bLockRead);
	}

	public int getUserId() {
		return vo.getUserId();
	}

	public void setUserId(int iVal) {
		vo.setUserId(iVal);
	}

	public int getParentItemId() {
		return vo.getParentItemId();
	}

	public void setParentItemId(int iParentItemId) {
		vo.setParentItemId(iParentItemId);
	}

	public GoDriveRoleVO getRole() {
		return role;
	}

	/**
	 * Replaces the role consulted by every getRole-based check below.
	 */
	public void setRole(GoDriveRoleVO vo) {
		this.role = vo;
	}

	public boolean isSharePending() {
		return vo.isSharePending();
	}

	public void setSharePending(boolean p) {
		vo.setSharePending(p);
	}

	/**
	 * Returns 0 when no share time is recorded. The other time getters dereference their timestamp
	 * directly.
	 */
	public long getSharedOn() {
		if (vo.getSharedOn() != null)
			return vo.getSharedOn().getTime();
		else
			return 0;
	}

	public String getDisplaySharedOn() {
		if (vo.getSharedOn() != null)
			return formatTimestamp(vo.getSharedOn());
		else
			return "";
	}

	public void setSharedOn(Timestamp sSharedOn) {
		vo.setSharedOn(sSharedOn);
	}

	public int getSharedBy() {
		return vo.getSharedBy();
	}

	public void setSharedBy(int iSharedBy) {
		vo.setSharedBy(iSharedBy);
	}

	public boolean isWorkspace() {
		return vo.isWorkspace();
	}

	public boolean isFile() {
		return vo.isFile();
	}

	public long getLength() {
		return vo.getCurrentFileSize();
	}

	public List<GoDriveRevisionVO> getRevisions() {
		return vo.getRevisions();
	}

	public void setRevisions(List<GoDriveRevisionVO> l) {
		vo.setRevisions(l);
	}

	public List<GoDriveCommentVO> getComments() {
		return vo.getComments();
	}

	public void setComments(List<GoDriveCommentVO> l) {
		vo.setComments(l);
	}

	/**
	 * Formats with the locale from the system settings; getBrowserLocaleDisplaySize formats the
	 * same size with the browser's locale.
	 */
	public String getDisplaySize() {
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), vo.getCurrentFileSize(), false,
				true);
	}

	public String getBrowserLocaleDisplaySize() {
		return FileSizeFormatter.format(WebClientUIUtilities.getBrowserLocale(), vo.getCurrentFileSize(), false, true);
	}

	public boolean isSharedByMe() {
		return sharedByMe;
	}

	public void setSharedByMe(boolean sharedByMe) {
		this.sharedByMe = sharedByMe;
	}

	public boolean isLockedByMe() {
		return lockedByMe;
	}

	public void setLockedByMe(boolean lockedByMe) {
		this.lockedByMe = lockedByMe;
	}

	public GoDriveMediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(GoDriveMediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Workspaces get the shared-folder icon when shared or linked, except in a public link view.
	 * Files take their icon from mediaType, which is null until setMediaType is called.
	 */
	public String getImagePath() {
		if (isWorkspace()) {
			if ((isShared() || isLinked()) && !publicView) {
				return "/images/filetypes/folder/godrive_shared_folder_icon32.png";
			} else {
				return "/images/filetypes/folder/godrive_folder_icon32.png";
			}
		} else {
			return mediaType.getImagePath();
		}
	}

	public String getImageAlt() {
		if (isWorkspace()) {
			if (isShared()) {
				return "/images/filetypes/folder/godrive_shared_folder_icon32.png";
			} else {
				return "/images/filetypes/folder/godrive_folder_icon32.png";
			}
		} else {
			return mediaType.getExtension();
		}
	}

	/**
	 * Builds English text directly, not from the resource bundle. A read lock is described as
	 * read/write access, any other lock as write access, followed by the holder's display name and
	 * the formatted lock time.
	 */
	public String getLockedTitle() {
		if (!isLocked()) {
			return "unlocked";
		} else {
			String lockedBy = WebUserProfileCache.getInstance().getProfile(getLockedBy()).getDisplayName();
			String lockedDate = DPAPreferences.DATE_TIME_FORMAT.format(getLockedOn());
			String lockType = "write";

			if (isLockRead()) {
				lockType = "read/write";
			}

			return MessageFormat.format("Locked for {0} access by {1} on {2}", lockType, lockedBy, lockedDate);
		}
	}

	/**
	 * Needs the item unlocked or locked by this user, plus full drive access and a role that
	 * allows writing.
	 */
	public boolean isWriteAccessAllowed() {
		boolean writeAllowed = false;

		if (!isLocked() || isLockedByMe()) {
			if (webUser.isGoDriveAccessFull() && getRole().isWriteAllowed()) {
				writeAllowed = true;
			}
		}

		return writeAllowed;
	}

	/**
	 * Non-files always give false. A locked file stays readable unless the lock also blocks
	 * reading and another user holds it.
	 */
	public boolean isReadAccessAllowed() {
		if (!isFile()) {
			return false;
		} else {
			if (!isLocked())
				return true;
			else {
				if (!isLockRead() || isLockedByMe())
					return true;
				else
					return false;
			}
		}
	}

	/**
	 * For files this is the exact negation of isReadAccessAllowed; for example, a read-locked file
	 * held by another user gives allowed false and locked true. For workspaces both methods return
	 * false.
	 */
	public boolean isReadAccessLocked() {
		if (!isFile()) {
			return false;
		} else {
			if (!isLocked())
				return false;
			else {
				if (!isLockRead() || isLockedByMe())
					return false;

				else
					return true;
			}
		}
	}

	/**
	 * Offered only for unlocked files, and only with full drive access and a role that allows
	 * locking.
	 */
	public boolean isLockLinkRendered() {
		boolean bLock = false;

		if (isFile() && !isLocked()) {
			if (webUser.isGoDriveAccessFull() && getRole().isLockAllowed()) {
				bLock = true;
			}
		}
		return bLock;
	}

	/**
	 * The lock holder can always unlock; other users need full drive access and a role that
	 * manages locks.
	 */
	public boolean isUnlockLinkRendered() {
		boolean bUnlock = false;

		if (isFile() && isLocked()) {
			if (isLockedByMe())
				bUnlock = true;
			else if (webUser.isGoDriveAccessFull() && getRole().isManageLocksAllowed())
				bUnlock = true;
		}
		return bUnlock;
	}

	/**
	 * Uses the same lock gate as isWriteAccessAllowed, with the role's delete permission in place
	 * of write.
	 */
	public boolean isDeleteLinkRendered() {
		boolean deleteAllowed = false;

		if (!isLocked() || isLockedByMe()) {
			if (webUser.isGoDriveAccessFull() && getRole().isDeleteAllowed()) {
				deleteAllowed = true;
			}
		}

		return deleteAllowed;
	}

	/**
	 * Applies exactly the test used by isWriteAccessAllowed.
	 */
	public boolean isRestoreLinkRendered() {
		boolean writeAllowed = false;

		if (!isLocked() || isLockedByMe()) {
			if (webUser.isGoDriveAccessFull() && getRole().isWriteAllowed()) {
				writeAllowed = true;
			}
		}

		return writeAllowed;
	}

	/**
	 * Beyond the lock gate, full access and the role's share permission, the record's share item
	 * id must be 0.
	 */
	public boolean isShareLinkRendered() {
		boolean shareAllowed = false;

		if (!isLocked() || isLockedByMe()) {
			if (webUser.isGoDriveAccessFull() && getRole().isShareAllowed()) {
				if (getVo().getShareItemId() == 0) {
					shareAllowed = true;
				}
			}
		}

		return shareAllowed;
	}

	/**
	 * A shared item passes without the role's rename permission; full drive access and the lock
	 * gate still apply.
	 */
	public boolean isRenameLinkRendered() {
		boolean renameAllowed = false;

		if (!isLocked() || isLockedByMe()) {
			if (webUser.isGoDriveAccessFull()) {
				if (isShared() || getRole().isRenameAllowed()) {
					renameAllowed = true;
				}
			}
		}

		return renameAllowed;
	}

	/**
	 * Needs secure mail enabled and a user allowed to send mail. Workspaces skip the lock test,
	 * while files need either no read lock or a read lock held by this user. Only the read-lock
	 * flag is tested, so a write-only lock leaves the entry visible.
	 */
	public boolean isSendFileLinkRendered() {
		boolean rendered = false;

		if (SecureMailSettings.getInstance().isEnabled()) {
			if (webUser.isSendMailAllowed()) {
				if (isWorkspace()) {
					rendered = true;
				} else if (!isLockRead() || isLockedByMe()) {
					rendered = true;
				}
			}
		}

		return rendered;
	}

	/**
	 * Starts from isSharedAccess and turns on for any linked item; a pending share with this user
	 * then hides it whatever came before.
	 */
	public boolean isManageAccessRendered() {
		boolean rendered = false;
		int sharedItem = 0;

		rendered = isSharedAccess();
		if (isLinked()) {
			rendered = true;
		}

		if (isPendingShareWithMe()) {
			rendered = false;
		}

		return rendered;
	}

	/**
	 * Order matters. Unshared items fail first, then an item shared by this user passes, and a
	 * pending share to this user fails before the role is consulted. Otherwise the role's
	 * manage-access permission decides.
	 */
	public boolean isSharedAccess() {
		boolean bShared = false;

		if (!isShared()) {
			return bShared;
		}

		if (sharedByMe) {
			bShared = true;
		} else if (isPendingShareWithMe()) {
			bShared = false;
		} else if (getRole().isManageAccessAllowed()) {
			bShared = true;
		}

		return bShared;
	}

	/**
	 * Needs an accepted share (shared and not pending) and email notifications enabled in the
	 * drive settings.
	 */
	public boolean isEmailNotificationsRendered() {
		boolean rendered = false;

		if (isShared() && !isSharePending()) {
			if (GoDriveSettings.getInstance().isEmailNotificationsEnabled()) {
				rendered = true;
			}
		}

		return rendered;
	}

	/**
	 * Both branches give true only when the role allows links, the user has full drive access and
	 * link permission, and links are enabled in the drive settings; the shared branch returns as
	 * soon as all of these hold.
	 */
	public boolean isCreateLinkRendered() {
		boolean rendered = false;

		if (isShared()) {
			if (getRole().isLinkAllowed()) {
				if (webUser.isGoDriveAccessFull() && GoDriveSettings.getInstance().isLinksEnabled()) {
					if (webUser.isGoDriveLinkPermissionAllowed()) {
						return true;
					}
				}
			}

			if (isPendingShareWithMe()) {
				rendered = false;
			}
		} else {
			if (getRole().isLinkAllowed()) {
				if (webUser.isGoDriveAccessFull() && GoDriveSettings.getInstance().isLinksEnabled()) {
					if (webUser.isGoDriveLinkPermissionAllowed()) {
						rendered = true;
					}
				}
			}
		}

		return rendered;
	}

	public boolean isThumbnailSupported() {
		return thumbnailSupported;
	}

	public void setThumbnailSupported(boolean thumbnailSupported) {
		this.thumbnailSupported = thumbnailSupported;
	}

	public boolean isThumbnailCreated() {
		return thumbnailCreated;
	}

	public void setThumbnailCreated(boolean thumbnailCreated) {
		this.thumbnailCreated = thumbnailCreated;
	}

	public boolean isSharedWithMe() {
		return sharedWithMe;
	}

	public void setSharedWithMe(boolean sharedWithMe) {
		this.sharedWithMe = sharedWithMe;
	}

	public boolean isPendingShareWithMe() {
		return pendingShareWithMe;
	}

	public boolean isMultipleShareActionRendered() {
		if (getShareActionCount() > 1) {
			return true;
		}
		return false;
	}

	public boolean isSingleShareActionRendered() {
		if (getShareActionCount() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * True only when exactly one share action is visible and that action is create link.
	 */
	public boolean isSingleShareActionAjax() {
		if (isSingleShareActionRendered() && isCreateLinkRendered()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counts the visible share menu entries among create link, share and send file. For example,
	 * create link plus send file gives 2, which makes the multiple check true and the single check
	 * false.
	 */
	private int getShareActionCount() {
		int shareDropDownCount = 0;
		if (isCreateLinkRendered()) {
			shareDropDownCount++;
		}
		if (isShareLinkRendered()) {
			shareDropDownCount++;
		}
		if (isSendFileLinkRendered()) {
			shareDropDownCount++;
		}
		return shareDropDownCount;
	}

	public void setPendingShareWithMe(boolean pendingShareWithMe) {
		this.pendingShareWithMe = pendingShareWithMe;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	/**
	 * Equality and hashCode rest on the item id alone, so two wrappers of the same item are equal
	 * regardless of viewer or flags.
	 */
	@Override
	public boolean equals(Object o) {
		return ((GoDriveItemUI) o).getVo().getItemId() == vo.getItemId();
	}

	@Override
	public int hashCode() {
		return vo.getItemId();
	}

	public int getSharedWithUserCount() {
		return sharedWithUserCount;
	}

	public void setSharedWithUserCount(int sharedWithUserCount) {
		this.sharedWithUserCount = sharedWithUserCount;
	}

	public int getSharedWithInvitationCount() {
		return sharedWithInvitationCount;
	}

	public void setSharedWithInvitationCount(int sharedWithInvitationCount) {
		this.sharedWithInvitationCount = sharedWithInvitationCount;
	}

	/**
	 * Chooses the message key by which counts are positive. For example, 3 users and 0 invitations
	 * gives info.sharedWithUsers, filled with the folder or file label and 3; when both counts are
	 * zero the result is an empty string.
	 */
	public String getSharedWithDisplay() {
		String strItem = getBundleString("info.folder");
		if (isFile()) {
			strItem = getBundleString("info.file");
		}

		String message = "";
		if (sharedWithUserCount > 0 && sharedWithInvitationCount > 0) {
			message = MessageFormat.format(getBundleString("info.sharedWithUsersAndInvitees"), strItem,
					sharedWithUserCount, sharedWithInvitationCount);
		} else if (sharedWithUserCount > 0) {
			message = MessageFormat.format(getBundleString("info.sharedWithUsers"), strItem, sharedWithUserCount);
		} else if (sharedWithInvitationCount > 0) {
			message = MessageFormat.format(getBundleString("info.sharedWithInvitees"), strItem, sharedWithInvitationCount);
		}

		return message;
	}

	public boolean getHasComments() {
		return vo.hasComments();
	}

	/**
	 * Picks shared or plain link wording, single for one link and multi for more, and fills in the
	 * link count; unlinked items give an empty string.
	 */
	public String getLinkMessage() {
		if (isLinked()) {
			String message = null;
			if (isShared()) {
				if (getLinks().size() > 1) {
					message = getBundleString("info.sharedLinkCount.multi");
				} else {
					message = getBundleString("info.sharedLinkCount.single");
				}
			} else {
				if (this.getLinks().size() > 1) {
					message = getBundleString("info.linkCount.multi");
				} else {
					message = getBundleString("info.linkCount.single");
				}
			}

			return MessageFormat.format(message, getLinks().size());
		} else {
			return "";
		}
	}

	public String getShortenedName() {
		return StringUtilities.shorten(vo.getName(), 55, 28);
	}

	/**
	 * A pending share, or a share with no recorded users that this user did not make, shows who
	 * shared it and when; other shares show the shared-with counts. Linked items get the link text
	 * after a space. Unshared items give a space plus the link message, which leaves a lone space
	 * when the item is also unlinked.
	 */
	public String getSharedFileDisplayMessage() {
		String message = "";
		if (isShared()) {
			if (isSharePending() || (getSharedWithUserCount() <= 0 && !isSharedByMe())) {
				message = message + WebUserProfileCache.getInstance().getProfile(getSharedBy()).getDisplayName();
				message = message + " " + getBundleString("info.sharedon") + " " + getDisplaySharedOn();
			} else {
				message = message + getSharedWithDisplay();
			}

			if (isLinked()) {
				message = message + " " + getLinkMessage();
			}

		} else {
			message = message + " " + getLinkMessage();
		}
		return message;
	}
}

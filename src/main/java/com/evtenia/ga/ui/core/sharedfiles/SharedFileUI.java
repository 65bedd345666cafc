/*
 * Wraps a SharedFileVO for display to one web user. The constructor derives the ownership flags
 * and the file type once from the VO's owner and sharer ids and its type. Callers supply the share
 * counts and the pending flag through setters; these feed the "shared with" text and whether
 * manage access is shown. The type decides folder versus file checks and the icon.
 */
package com.evtenia.ga.ui.core.sharedfiles;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.securefolder.SecureFolderFileInfoType;
import com.evtenia.ga.core.securefolder.SecureFolderFileType;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.text.MessageFormat;
import java.util.Locale;

public class SharedFileUI extends UIWrapperVO {
	
	private static final long serialVersionUID = 7716543978689043304L;
	
	/**
	 * Held by reference; getName, getId, getSharedBy and the shared-on date all read through it.
	 */
	private SharedFileVO vo = null;
	private boolean sharedByMe = false;
	private boolean sharedWithMe = false;
	private boolean pendingShareWithMe = false;
	private int sharedWithCount = 0;
	private int sharedInvitationCount = 0;
	private WebUserVO webUser = null;
    private SecureFolderFileType type = null;
  	private boolean owner = false;
  	
  	public SharedFileUI(Locale locale, String name, SharedFileVO vo, WebUserVO webUser) {
  		super(locale, name);
  		this.vo = vo;
  		this.webUser = webUser;
  		this.sharedByMe = vo.getOwnerID() == webUser.getId()|| vo.getSharedByID() == webUser.getId();
  		// True whenever the user is not the owner. A user who re-shared someone else's item is
  		// therefore both sharedByMe and sharedWithMe.
  		this.sharedWithMe = vo.getOwnerID() != webUser.getId();
  		this.owner = vo.getOwnerID() == webUser.getId();
  		// Folders get SHARED_FOLDER; any other type is looked up from the share name.
  		if(vo.getType().equals(VirtualFileVO.VirtualFileType.FOLDER)) {
  			type = SecureFolderFileType.SHARED_FOLDER;	
  		}else {
  			type = SecureFolderFileInfoType.getInstance().getInfo(vo.getShareName());
  		}
	}

	public SharedFileVO getVo() {
		return vo;
	}

	public void setVo(SharedFileVO vo) {
		this.vo = vo;
	}

	public String getName() {
        // An empty share name is shown as the bundle's "label.home" text.
        if (StringUtilities.isEmpty(this.vo.getShareName())) {
            return this.getBundleString("label.home");
        }
        else {
            return this.vo.getShareName();
        }
    }
	
	public int getId() {
		return this.vo.getId();
	}
	
	public boolean isSharedByMe() {
		return sharedByMe;
	}

	public void setSharedByMe(boolean sharedByMe) {
		this.sharedByMe = sharedByMe;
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

	public void setPendingShareWithMe(boolean pendingShareWithMe) {
		this.pendingShareWithMe = pendingShareWithMe;
	}

	public int getSharedWithCount() {
		return sharedWithCount;
	}

	public void setSharedWithCount(int sharedWithCount) {
		this.sharedWithCount = sharedWithCount;
	}

	public int getSharedInvitationCount() {
		return sharedInvitationCount;
	}

	public void setSharedInvitationCount(int sharedInvitationCount) {
		this.sharedInvitationCount = sharedInvitationCount;
	}

	public WebUserVO getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUserVO webUser) {
		this.webUser = webUser;
	}

	public SecureFolderFileType getType() {
		return type;
	}

	public int getSharedBy() {
		return this.vo.getSharedByID();
	}
	
	public void setType(SecureFolderFileType type) {
		this.type = type;
	}
	
	/**
	 * isFolder and isFile are exact complements, so a null type counts as a file.
	 */
	public boolean isFolder() {
		return type == SecureFolderFileType.SHARED_FOLDER;
	}
	
	public boolean isFile() {
		return type!=SecureFolderFileType.SHARED_FOLDER;
	}

	public String getSharedWithDisplay() {
		String target = getBundleString("info.folder");
		if(isFile()) {
			target = getBundleString("info.file");
		}
		String value = "";
		// With 2 users and 1 invitation, the combined pattern gets the target, 2 and 1. When both
		// counts are zero the result is an empty string.
		if((sharedWithCount > 0) && (sharedInvitationCount > 0 )) {
			value = MessageFormat.format(getBundleString("info.sharedWithUsersAndInvitees"),target,sharedWithCount,sharedInvitationCount);
		}else if((sharedWithCount > 0 )) {
			value = MessageFormat.format(getBundleString("info.sharedWithUsers"),target,sharedWithCount);
		}else if((sharedInvitationCount > 0 )) {
			value = MessageFormat.format(getBundleString("info.sharedWithInvitees"),target,sharedInvitationCount);
		}
		return value;
	}
	
	public String getDisplaySharedOn() {
		// Items without a shared-on timestamp display an empty string.
		if(this.vo.getSharedOn() != null) return formatTimestamp(this.vo.getSharedOn());
		return "";
	}
	
	public String getImagePath() {
		if(isFolder()) return "/images/filetypes/folder/shared_secure_folder_icon32.png";
		return type.getImagePath();
	}
	
	public String getImageAlt() {
		// For folders the alt text is the icon path; files use their type's extension.
		if(isFolder()) return "/images/filetypes/folder/shared_secure_folder_icon32.png";
		return type.getExtension();
	}

	public boolean isOwner() {
		return this.owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	/**
	 * Shown only for items the user shared or owns whose share with the user is not pending.
	 */
	public boolean isManageAccessRendered() {
		return this.sharedByMe && !this.pendingShareWithMe;
	}
	

}

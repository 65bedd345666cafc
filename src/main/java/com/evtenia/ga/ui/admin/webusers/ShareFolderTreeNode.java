/*
 * Wraps one shared file or folder record as a tree node for display, and the incoming flag picks
 * its icon. Display values such as sharer name, share date and type label are read from the record
 * on each call. The user access list and the three decoded permission lists are built on first
 * request and then kept. Nodes sort folders first, then by case-insensitive share name, and an
 * empty share name shows as a localized home label.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareFolderTreeNode implements Comparable<ShareFolderTreeNode> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ShareFolderTreeNode.class);
	
	private SharedFileVO vo = null;
	private List<String> filePermissions = null;
	private List<String> folderPermissions = null;
	private List<String> subfolderPermissions = null;
	private boolean selected = false;
	private boolean incoming = false;
	/**
	 * Null until the first getUserList call; after that it holds the loaded list, which is empty
	 * if loading failed.
	 */
	private List<AccessUserUI> userList = null;
	
	/**
	 * Builds one AccessUserUI per access record returned for this share's ID. On DAOException the
	 * error is logged and shown, and the list stays empty rather than null, so later getUserList
	 * calls do not retry.
	 */
	private void loadUserList() {
		userList = new ArrayList<AccessUserUI>();
		try {
			List<SharedFileVO> users = SharedFileAPI.getUsersWithAccess(vo.getId());
			// The loop variable shadows the field vo, so inside the loop vo is each returned
			// access record, not this node's share.
			for (SharedFileVO vo : users) {
				AccessUserUI userUI = new AccessUserUI(vo);
				userList.add(userUI);
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
	}
	
	public List<AccessUserUI> getUserList() {
		if (userList == null) loadUserList();
		return userList;
	}

	public void setUserList(List<AccessUserUI> userList) {
		this.userList = userList;
	}

	public ShareFolderTreeNode(SharedFileVO vo, boolean incoming) {
		this.vo = vo;
		this.incoming = incoming;
	}

	public boolean isIncoming() {
		return incoming;
	}
	
	public String getType() {
		return vo.getType().getLabel();
	}
	public String getShareName() {
		return vo.getShareName();
	}
	
	public String getSharedBy() {
		// Looks up the sharer's profile by ID in the shared profile cache and returns its display
		// name.
		return WebUserProfileCache.getInstance().getProfile(
				this.vo.getSharedByID()).getDisplayName();
	}
	
	public String getSharedOn() {
		// Formats the share timestamp with the locale from the current DPA settings.
		return UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), vo.getSharedOn());
	}
	
	public String getIdentifier() {
		return String.valueOf(vo.getId());
	}

	public SharedFileVO getVo() {
		return vo;
	}

	public void setVo(SharedFileVO vo) {
		this.vo = vo;
	}
		
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public List<String> getFilePermissions() {
		if (filePermissions == null) {
			loadFilePermissions();
		}
		return filePermissions;
	}
	
	/**
	 * All three loaders decode the same vo.getPermissions() value and differ only in the decoder
	 * class and flag: true here and for subfolders, false for folders.
	 */
	protected synchronized void loadFilePermissions() {
		filePermissions = WebUserFilePermission.decode(vo.getPermissions(), true);
	}
	
	public List<String> getFolderPermissions() {
		if (folderPermissions == null) {
			loadFolderPermissions();
		}
		return folderPermissions;
	}
	
	protected synchronized void loadFolderPermissions() {
		folderPermissions = WebUserFolderPermission.decode(vo.getPermissions(), false);
	}
	
	public List<String> getSubfolderPermissions() {
		if (subfolderPermissions == null) {
			loadSubfolderPermissions();
		}
		return subfolderPermissions;
	}
	
	protected synchronized void loadSubfolderPermissions() {
		subfolderPermissions = WebUserFolderPermission.decode(vo.getPermissions(), true);
	}
	
	@Override
	public int compareTo(ShareFolderTreeNode arg0) {
		int compare = 0;
		boolean thisNodeFolder = this.getVo().getType().equals(VirtualFileVO.VirtualFileType.FOLDER);
		boolean thatNodeFolder = arg0.getVo().getType().equals(VirtualFileVO.VirtualFileType.FOLDER);
		if (thisNodeFolder&& !thatNodeFolder) {
			compare = -1;
		} else if (!thisNodeFolder&& thatNodeFolder) {
			compare = 1;
		} else if (!thisNodeFolder&& !thatNodeFolder) {
			String thisName = this.getVo().getShareName();
			// A null name becomes an empty string, so it sorts first and lowercasing cannot fail.
			if (thisName == null) thisName = "";
			thisName = thisName.toLowerCase();
			String thatName = arg0.getVo().getShareName();
			if (thatName == null) thatName = "";
			thatName = thatName.toLowerCase();
			return thisName.compareTo(thatName);
		} else {
			String thisName = this.getVo().getShareName();
			if (thisName == null) thisName = "";
			thisName = thisName.toLowerCase();
			String thatName = arg0.getVo().getShareName();
			if (thatName == null) thatName = "";
			thatName = thatName.toLowerCase();
			return thisName.compareTo(thatName);
		}
		return compare;
	}

	public boolean isAllowSubfolderAccess() {
		return vo.isSubFolderAccess();
	}
	
	public String getIcon() {
		// Chooses one of four icon keys from two choices: folder or document, and incoming or
		// outgoing.
		if (vo.getType() == VirtualFileVO.VirtualFileType.FOLDER) {
			if (incoming) return "incoming-folder-icon";
			return "outgoing-folder-icon";
		} else {
			if (incoming) return "incoming-document-icon";
			return "outgoing-document-icon";
		}
	}
	
	@Override
	public String toString() {
		String shareName = getShareName();
		// A share with an empty name stands for the home folder and shows the localized
		// label.homeAlias text.
		if (StringUtilities.isEmpty(shareName)) {
			return getBundleString("label.homeAlias");
		}
		return shareName;
	}
	
	/**
	 * Loads the VirtualFolderMessages bundle in the admin client's current language. getString
	 * throws MissingResourceException if the key is absent.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.VirtualFolderMessages", 
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
	
}

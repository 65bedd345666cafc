/*
 * Keeps the folder trail from the root to the current folder in a map keyed by depth 0..n-1 and
 * used as an ordered list, so every size-based lookup depends on the keys staying contiguous.
 * Trails are built by walking parent links up to the root, whose name is replaced by the localized
 * "menu.root" text. goIn appends, navigateTo truncates, goHome resets to the root, and
 * updateBreadCrumbPath rebuilds the trail from GoDriveAPI, dropping trashed or unreadable folders.
 * Outside the admin interface, each move stores the target as the last visited folder.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveBreadcrumbs implements Serializable {

	private static final long serialVersionUID = -4011308501035302903L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveBreadcrumbs.class);

	private Map<Integer, GoDriveFolder> map = new HashMap<Integer, GoDriveFolder>();
	private GoDriveFolder root = null;
	private boolean fromAdminInterface = false;
	/**
	 * When non-negative, this is the item id at which updateBreadCrumbItems stops climbing and
	 * treats the folder as the root.
	 */
	private int dummyRootId = 0;

	public GoDriveBreadcrumbs(GoDriveFolder lastVisited, Locale locale) {
		this(lastVisited, false, locale);
	}

	public GoDriveBreadcrumbs(GoDriveFolder rootItem, boolean fromAdminInterface, Locale locale) {
		this.fromAdminInterface = fromAdminInterface;
		loadParentDirectories(rootItem, locale);
	}

	public GoDriveBreadcrumbs(GoDriveFolder lastVisited, int dummyRootId, Locale locale) {
		this(lastVisited, false, locale);
		this.dummyRootId = dummyRootId;
	}

	public GoDriveFolder getCurrentWorkspace() {
		getPath();

		// Key size-1 holds the deepest folder; an empty map gives null.
		GoDriveFolder currentWorkspace = map.get(map.size() - 1);
		return currentWorkspace;
	}

	public void goIn(GoDriveItemVO item) {
		GoDriveFolder targetWorkspace = new GoDriveFolder(item, getCurrentWorkspace());
		if(!fromAdminInterface) {
			WebClientUIUtilities.getPreferences().setGoDriveLastVisited(targetWorkspace);
		}
		map.put(map.size(), targetWorkspace);
		getPath();
	}

	public void goIn(GoDriveItemUI item) {
		GoDriveFolder targetWorkspace = new GoDriveFolder(item.getVo(), getCurrentWorkspace());
		if(!fromAdminInterface) {
			WebClientUIUtilities.getPreferences().setGoDriveLastVisited(targetWorkspace);
		}
		map.put(map.size(), targetWorkspace);
		getPath();
	}

	public void goIn(GoDriveFolder targetWorkspace, Locale locale) {
		if(!fromAdminInterface) {
			WebClientUIUtilities.getPreferences().setGoDriveLastVisited(targetWorkspace);
		}
		map = new HashMap<Integer, GoDriveFolder>();
		loadParentDirectories(targetWorkspace, locale);
		getPath();
	}

	private void loadParentDirectories(GoDriveFolder targetWorkspace, Locale locale) {
		GoDriveFolder parent = targetWorkspace.getParent();
		if(parent != null) {
			// Recursion reaches the root first, so for a chain C, B, root it stores root at key 0,
			// B at 1 and C at 2.
			loadParentDirectories(parent, locale);
		}
		else {
			root = targetWorkspace;
			if(root != null && root.getVo() != null) {
				root.getVo().setName(getBundleString("menu.root", locale));
			}
		}
		map.put(map.size(), targetWorkspace);
	}

	public void goHome() {
		map = new HashMap<Integer, GoDriveFolder>();
		map.put(0, root);
		getPath();
	}

	public void navigateTo(int workspaceId) {
		int current = 0;
		// Example: with trail root, A, B, C and A's id, current becomes 1 and keys 3 then 2 are
		// removed, leaving root, A. An id not on the trail leaves current at 0, cuts back to the
		// root and does not touch the preference.
		for(int i=0, j=map.size(); i<j; i++) {
			GoDriveFolder wrkspace = map.get(i);
			if(workspaceId == wrkspace.getId()) {
				current = i;
				if(!fromAdminInterface) {
					WebClientUIUtilities.getPreferences().setGoDriveLastVisited(map.get(i));
				}
				break;
			}
		}
		for(int i=map.size()-1; i>current; i--) {
			map.remove(i);
		}
	}

	public List<GoDriveFolder> getLinks() {
		List<GoDriveFolder> list = new ArrayList<GoDriveFolder>();
		for(int i=0, j=map.size(); i<j; i++) {
			GoDriveFolder folder = map.get(i);
			list.add(folder);
		}
		return list;
	}

	public int getLastFolderId() {
		return map.get(map.size() - 1).getId();
	}

	public String getPath() {
		String currentPath = "";
		GoDriveFolder workspace = null;

		// Example: a trail of folders named R, A and B gives "/R/A/B"; an empty trail gives "".
		for(int i=0, j=map.size(); i<j; i++) {
			workspace = map.get(i);
			currentPath += "/" + workspace.getName();
		}
		return currentPath;
	}

	public void updateBreadCrumbPath(Locale locale) {
		GoDriveFolder workspaceOut = getCurrentWorkspace();
		// Climbs from the current folder towards the root until it finds a folder that exists and
		// is not trashed; ids of 0 or below count as valid without a lookup.
		while(!isWorkspaceValid(workspaceOut.getId(), workspaceOut.getUserId())) {
			workspaceOut = workspaceOut.getParent();
		}
		if(workspaceOut.getId() != getCurrentWorkspace().getId()) {
			navigateTo(workspaceOut.getId());
		}
		GoDriveFolder folder = updateBreadCrumbItems(workspaceOut.getId(), workspaceOut.getUserId());
		// Null means the valid folder's id is 0 or below, or its lookup failed, so the truncated
		// trail is kept as it is.
		if(folder == null) {
			return;
		}
		map = new HashMap<Integer, GoDriveFolder>();
		loadParentDirectories(folder, locale);
	}

	private boolean isWorkspaceValid(int id, int userId) {
		boolean isValid = false;
		// Ids of 0 or below are accepted without a database call; any exception during the lookup
		// is logged and the folder counts as invalid.
		if(id <= 0) {
			isValid = true;
		}
		else {
			try {
				GoDriveItemVO folderFromDB = GoDriveAPI.getItemByUser(WebClientUIUtilities.getWebUserSession(),
						id, userId, false, false, GoDriveLockCheckType.NONE);
				if(!folderFromDB.isTrashed()) {
					isValid = true;
				}
			}
			catch(DAOException daoE) {
				LOGGER.error(daoE.getMessage(), daoE);
			}
			catch(Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return isValid;
	}

	private GoDriveFolder updateBreadCrumbItems(int id, int userId) {
		if(id <= 0) {
			return null;
		}
		GoDriveFolder folder = null;
		try {
			GoDriveItemVO folderFromDB = GoDriveAPI.getItemByUser(WebClientUIUtilities.getWebUserSession(),
					id, userId, false, false, GoDriveLockCheckType.NONE);
			// If an ancestor's lookup fails it returns null, so the trail starts at that
			// ancestor's child, which loadParentDirectories then renames as the root.
			if(dummyRootId > -1 && folderFromDB.getItemId() == dummyRootId) {
				folder = new GoDriveFolder(folderFromDB, null);
			}
			else {
				folder = new GoDriveFolder(folderFromDB, this.updateBreadCrumbItems(
						folderFromDB.getParentItemId(), folderFromDB.getUserId()));
			}
		}
		catch(DAOException daoE) {
			LOGGER.error(daoE.getMessage(), daoE);
		}
		catch(Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return folder;
	}

	public String getBundleString(String key, Locale locale) {
		// The admin and web client interfaces read different bundles; ResourceBundle.getString
		// throws MissingResourceException when the key is absent.
		if(fromAdminInterface) {
			ResourceBundle bundle = ResourceBundle.getBundle(
					"com.evtenia.ga.ui.admin.webusers.ViewWebUserGoDriveFileSystem", locale);
			return bundle.getString(key);
		}
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.webclient.godrive.GoDriveMenu", locale);
		return bundle.getString(key);
	}
}

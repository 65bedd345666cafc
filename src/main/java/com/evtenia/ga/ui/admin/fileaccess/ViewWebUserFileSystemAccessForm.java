/*
 * Backs an admin page that browses a virtual folder tree and shows the effective access entries
 * for the selected node, starting at the root node of VirtualFolderAccessCache. rowClicked records
 * a clicked table row, and openDirectory or getDetails then make that row's node the selected
 * node, while navigateTo jumps back to a breadcrumb. After each of these, updateAccessList walks
 * from the selected node up to the root and merges entries by name. getFiles filters the current
 * folder's children by the domains selected in the admin client, and the breadcrumb map keys the
 * path by depth, 0 being the root.
 */
package com.evtenia.ga.ui.admin.fileaccess;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.jsf.SortableSelectItem;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.virtualfiles.AccessVO;
import com.evtenia.ga.core.virtualfiles.VirtualFileNode;
import com.evtenia.ga.core.virtualfiles.VirtualFolderAccessCache;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewWebUserFileSystemAccessForm implements Serializable
{
	private static final long serialVersionUID = -2987051808293098809L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ViewWebUserFileSystemAccessForm.class);

	/**
	 * Children of the folder being listed, keyed by name; stays null if the constructor's lookup
	 * fails.
	 */
	private Map<String, VirtualFileNode> currentDirectory = null;
	/**
	 * Set only by rowClicked, so rowClicked must run before openDirectory or getDetails read it.
	 */
	private Entry<String, VirtualFileNode> selection = null;
	/**
	 * Keys run 0 to size minus 1 by depth, with the root at 0, which is why getLastFolderId
	 * returns size minus 1.
	 */
	private Map<Integer, VirtualFileNode> breadCrumbMap = new HashMap<Integer, VirtualFileNode>();

	private List<SortableSelectItem> availableFolderPermissions = null;
	private List<SortableSelectItem> availableSubfolderPermissions = null;
	private List<SortableSelectItem> availableFilePermissions = null;

	private VirtualFileNode selectedNode = null;
	/**
	 * Stays empty until the first navigation, because the constructor does not call
	 * updateAccessList.
	 */
	private List<AccessVO> accessList = new ArrayList<AccessVO>();

	private List<WebUserVO> userList = null;

	public ViewWebUserFileSystemAccessForm()
	{
		// Failures are shown on the page and logged instead of thrown, leaving the fields at their
		// defaults.
		try
		{
			currentDirectory = VirtualFolderAccessCache.getInstance().getRootNode().getChildren();
			breadCrumbMap.put(0, VirtualFolderAccessCache.getInstance().getRootNode());
			selectedNode = VirtualFolderAccessCache.getInstance().getRootNode();

		}
		catch (Exception e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * A child is listed if any one of its domains is selected; the break stops a child that
	 * matches several domains from being added twice, and no selected domains gives an empty list.
	 */
	public List<Entry<String, VirtualFileNode>> getFiles()
	{
		List<Entry<String, VirtualFileNode>> list = new ArrayList<Entry<String, VirtualFileNode>>();
		for (Entry<String, VirtualFileNode> next : currentDirectory.entrySet())
		{
			for (DomainVO dvo : AdminClientUIUtilities.getSelectedDomains())
			{
				if (next.getValue().getDomains().contains(dvo))
				{
					list.add(next);
					break;
				}
			}
		}
		return list;
	}

	public void openDirectory()
	{
		selectedNode = selection.getValue();
		currentDirectory = selectedNode.getChildren();
		// Appends the opened folder at the next depth, e.g. with the root at 0 and one folder at
		// 1, it goes in at 2.
		breadCrumbMap.put(breadCrumbMap.size(), selectedNode);
		updateAccessList();
	}

	/**
	 * Entries from the node nearest the selection are met first and cloned into the list; a later
	 * ancestor entry with a name already in found is merged into that clone only when both entries
	 * and the ancestor node share the same directory flag, otherwise it is ignored.
	 */
	private void updateAccessList()
	{
		accessList = new ArrayList<AccessVO>();

		Map<String, Integer> found = new HashMap<String, Integer>();
		int iterator = 0;

		VirtualFileNode r = selectedNode;

		// Gather the permissions of the selected node and all its ancestors
		do
		{
			// For each access VO
			for (AccessVO next : r.getAccessList())
			{
				// If the domain is selected...
				if (AdminClientUIUtilities.getSelectedDomains().contains(next.getDomain()))
				{
					// Was an entry with this name already collected?
					if (found.containsKey(next.getName()))
					{
						// Get the access element from the access list
						AccessVO fa = accessList.get(found.get(next.getName()).intValue());

						// Are we on the same level?
						if (fa.isDirectory() == next.isDirectory() && next.isDirectory() == r.isDirectory())
						{
							// Update permission
							consolidatePermissions(fa, next);
						}
					}

					// Otherwise
					else
					{
						// Only keep entries of the same kind (file or folder) as the selected node
						if (selectedNode.isFile() == next.isFile())
						{
							accessList.add(next.clone());
							// iterator equals the index of the element just added, since the list
							// only grows here, so found maps each name to its position.
							found.put(next.getName(), iterator++);
						}
					}
				}
			}
		}
		while ((r = r.getParent()) != null);

		// Sorting waits until the walk is done because found holds positions in the unsorted list.
		Collections.sort(accessList, new AccessCompare());
	}

	/**
	 * Orders entries by lowercased name, so "Alpha" and "alpha" compare as equal.
	 */
	public class AccessCompare implements Comparator<AccessVO>
	{
		public int compare(AccessVO aone, AccessVO atwo)
		{
			String one = aone.getName();
			String two = atwo.getName();
			return (one.toLowerCase().compareTo(two.toLowerCase()));
		}
    }

	/**
	 * Permissions are merged as bit flags, e.g. 5 | 3 gives 7, and applyToSubfolders is kept if
	 * either side has it. For the quota, NO on either side wins; any pairing of YES and
	 * NOT_SPECIFIED other than YES with YES gives NOT_SPECIFIED; otherwise the right side's size
	 * and unit are taken when its size number is larger.
	 */
	private static void consolidatePermissions(AccessVO left, AccessVO right)
	{
		// Merge the permissions
		left.setPermissions(left.getPermissions() | right.getPermissions());

		// Consolidate apply to subfolders
		left.setApplyToSubfolders(left.isApplyToSubfolders() || right.isApplyToSubfolders());

		// Check for NO disk quota
		if (left.getDiskQuotaOption() == DiskQuotaOption.NO || right.getDiskQuotaOption() == DiskQuotaOption.NO)
		{
			left.setDiskQuotaOption(DiskQuotaOption.NO);
		}

		// Check for NOTSPECIFIED disk quota
		else if (left.getDiskQuotaOption() == DiskQuotaOption.YES && right.getDiskQuotaOption() == DiskQuotaOption.NOT_SPECIFIED
		        || left.getDiskQuotaOption() == DiskQuotaOption.NOT_SPECIFIED && right.getDiskQuotaOption() == DiskQuotaOption.YES || left.getDiskQuotaOption() == DiskQuotaOption.NOT_SPECIFIED
		        && right.getDiskQuotaOption() == DiskQuotaOption.NOT_SPECIFIED)
		{
			left.setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
		}

		// Check for DISKQUOTA
		else
		{
			if (left.getDiskQuotaSize() < right.getDiskQuotaSize())
			{
				left.setDiskQuotaSize(right.getDiskQuotaSize());
				left.setDiskQuotaUnit(right.getDiskQuotaUnit());
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void rowClicked(ActionEvent p)
	{
		// The cast relies on the table rows being the entries returned by getFiles.
		selection = (Entry<String, VirtualFileNode>) TableUtilities.getSelectedRowObject(p);
	}

	public VirtualFileNode getSelectedNode()
	{
		return selectedNode;
	}

	public List<AccessVO> getAccessList()
	{
		return accessList;
	}

	/**
	 * Loaded on first call in the current language; later calls return the same list even if the
	 * language changes.
	 */
	public synchronized List<SortableSelectItem> getAvailableFolderPermissions()
	{
		if (availableFolderPermissions == null)
			loadAvailableFolderPermissions();
		return availableFolderPermissions;
	}

	private void loadAvailableFolderPermissions()
	{
		availableFolderPermissions = WebUserFolderPermission.getAllPermissions(false, AdminClientUIUtilities.getCurrentLanguage());
	}

	public synchronized List<SortableSelectItem> getAvailableSubfolderPermissions()
	{
		if (availableSubfolderPermissions == null)
			loadAvailableSubfolderPermissions();
		return availableSubfolderPermissions;
	}

	private void loadAvailableSubfolderPermissions()
	{
		availableSubfolderPermissions = WebUserFolderPermission.getAllPermissions(true, AdminClientUIUtilities.getCurrentLanguage());
	}

	public synchronized List<SortableSelectItem> getAvailableFilePermissions()
	{
		if (availableFilePermissions == null)
			loadAvailableFilePermissions();
		return availableFilePermissions;
	}

	private void loadAvailableFilePermissions()
	{
		availableFilePermissions = WebUserFilePermission.getAllPermissions(true, AdminClientUIUtilities.getCurrentLanguage());
	}

	/**
	 * The boolean passed to decode matches the one used to load the matching available list: true
	 * for files and subfolders, false for folders.
	 */
	public synchronized List<String> getFilePermissions(int p)
	{
		return (WebUserFilePermission.decode(p, true));
	}

	public synchronized List<String> getFolderPermissions(int p)
	{
		return (WebUserFolderPermission.decode(p, false));
	}

	public synchronized List<String> getSubfolderPermissions(int p)
	{
		return (WebUserFolderPermission.decode(p, true));
	}

	public List<Entry<Integer, VirtualFileNode>> getLinks()
	{
		Set<Entry<Integer, VirtualFileNode>> returnSet = breadCrumbMap.entrySet();
		return new ArrayList<Entry<Integer, VirtualFileNode>>(returnSet);
	}

	/**
	 * id is a breadcrumb key; the map is rebuilt from the new node, dropping deeper crumbs, e.g.
	 * with root 0, A 1, B 2, navigateTo(1) leaves {0: root, 1: A}.
	 */
	public void navigateTo(int id)
	{
		selectedNode = breadCrumbMap.get(id);
		currentDirectory = selectedNode.getChildren();
		updateBreadcrumbMap();
		updateAccessList();
	}

	private void updateBreadcrumbMap()
	{
		breadCrumbMap = new HashMap<Integer, VirtualFileNode>();
		loadParentDirectories(selectedNode);
	}

	private void loadParentDirectories(VirtualFileNode n)
	{
		// Recursing to the root before putting makes the root key 0 and the given node the highest
		// key.
		if (n.getParent() != null)
			loadParentDirectories(n.getParent());
		breadCrumbMap.put(breadCrumbMap.size(), n);
	}

	/**
	 * Selects a node for its details without changing the listed folder or the breadcrumbs.
	 */
	public void getDetails()
	{
		selectedNode = selection.getValue();
		updateAccessList();
	}

	public int getLastFolderId()
	{
		return breadCrumbMap.size() - 1;
	}

	/**
	 * On a DAOException the error is shown and userList keeps its previous value, null at first.
	 */
	public void loadGroupUsers(String group)
	{
		try
        {
	        userList = WebGroupAPI.getWebUsers(group);
        }
        catch (DAOException e)
        {
    		UIUtilities.addError(e.getMessage());
    		LOGGER.error(e.getMessage(), e);
        }
	}
	
	public List<WebUserVO> getGroupUsers()
	{
		return userList;
	}
}

/*
 * Backs a PrimeFaces folder tree of the current user's GoDrive workspaces and a disk-usage
 * indicator. The tree and the disk usage are built lazily by their getters and cached until
 * refresh() clears them, so each click handler changes state and then calls refresh() to force a
 * rebuild on the next render. Workspaces with more children than showMoreCount are cut off with a
 * "show more" node, and clicking that node raises the limit stored per parent in
 * showMoreWorkspaces. The root node's expansion is kept in the HTTP session, and child expansion
 * is kept in the header form's expanded-key set.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.DiskUsage;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuForm;
import com.evtenia.ga.ui.wc.common.WebClientHeaderForm;
import com.evtenia.license.gen2.LicenseException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveMenuForm implements Serializable {

	private static final long serialVersionUID = -1371107624620430757L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveMenuForm.class);

	private static final String GODRIVE = "goDrive";
	private static final String PROGRESS_STYLE_WARN = "ui-progressbar-warn";
	private static final String PROGRESS_STYLE_ALERT = "ui-progressbar-alert";

	/**
	 * Set to false when loading the root folder throws LicenseException, and never set back to
	 * true in this class.
	 */
	private boolean licensed = true;

	private TreeNode folderTreeRootNode = null;
	private TreeNode selectedNode = null;

	private DiskUsage diskUsage = null;

	/**
	 * Stays -1 until a node is clicked or setNavigatedFolderId is called; tree building selects
	 * and expands the node whose folder id matches it.
	 */
	private int navigatedFolderId = -1;
	/**
	 * Widget selector string returned by getUpdateTree; the constructor adds the files tree when
	 * secure folders are rendered.
	 */
	private String updateTree = "@widgetVar(navTree)";

	private int showMoreCount = 50;
	/**
	 * Maps a parent folder id to how many of its children may currently be shown; a missing entry
	 * means the limit is showMoreCount.
	 */
	private Map<Integer, Integer> showMoreWorkspaces = null;

	public GoDriveMenuForm() {
		this.showMoreWorkspaces = new HashMap<Integer, Integer>();
		if (WebClientUIUtilities.getWebClientHeaderForm().isSecureFoldersRendered()) {
			this.updateTree = "@widgetVar(navTree), @widgetVar(navFilesTree)";
		}
	}

	/**
	 * Builds an invisible root holding one node of type "root" for the user's workspace tree. The
	 * root is selected and expanded when its id matches the GoDrive navigation's last folder id,
	 * or else navigatedFolderId. It is only selected while the Files area is not selected.
	 */
	private void loadTree() {
		try {
			GoDriveFolder folder = getRootFolder();

			this.folderTreeRootNode = new DefaultTreeNode();
			this.folderTreeRootNode.setExpanded(true);
			TreeNode rootNode = new DefaultTreeNode("root", new GoDriveWorkspaceTreeNode(folder), this.folderTreeRootNode);

			GoDriveForm goDriveForm = WebClientUIUtilities.getGoDriveForm();
			WebClientHeaderForm webClientHeaderForm = WebClientUIUtilities.getWebClientHeaderForm();

			if (goDriveForm != null && goDriveForm.getNavigation() != null && folder.getId() == goDriveForm.getNavigation().getLastFolderId()) {
				if (webClientHeaderForm != null && !webClientHeaderForm.isFilesSelected())
					rootNode.setSelected(true);
				setRootExpanded(true);
			}
			else {

				if (folder.getId() == this.navigatedFolderId) {
					if (webClientHeaderForm != null && !webClientHeaderForm.isFilesSelected())
						rootNode.setSelected(true);
					setRootExpanded(true);
				}
			}

			// When a branch above matched, setRootExpanded(true) has just written the session
			// attribute, so this reads true; otherwise it reads the stored state, defaulting to
			// true.
			rootNode.setExpanded(isRootExpanded());

			loadWorkspaceTreeChildren(folder, rootNode, webClientHeaderForm.getGodriveExpandedKeys());

		}
		catch (LicenseException e) {
			// On failure folderTreeRootNode may stay null, so the getter returns null and tries to
			// load again on its next call.
			licensed = false;
			LOGGER.error(e.getMessage());
		}
		catch (com.evtenia.dpa.dao.DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Adds sorted child nodes depth-first. The expandedKeys set is changed in place when the
	 * navigated folder is found.
	 */
	private void loadWorkspaceTreeChildren(GoDriveFolder folder, TreeNode rootNode, Set<Integer> expandedKeys) {
		List<GoDriveFolder> folderList = folder.getChildren();
		Collections.sort(folderList);
		int maxDisplayedElementsCont = 0;
		for (GoDriveFolder childFolder : folderList) {
			maxDisplayedElementsCont++;
			// With showMoreCount 50 and no map entry, the 51st child adds a show-more node and
			// stops. After one show-more click the entry is 100, so children 51 to 100 are added
			// and the 101st stops the loop.
			if (maxDisplayedElementsCont > this.showMoreCount) {
				Integer lastIndex = this.showMoreWorkspaces.get(folder.getId());
				if (lastIndex == null) {
					createShowMoreTreeNode(rootNode);
					return;
				} else {
					if (maxDisplayedElementsCont > lastIndex) {
						createShowMoreTreeNode(rootNode);
						return;
					}
				}
			}

			TreeNode folderTreeNode = new DefaultTreeNode(new GoDriveWorkspaceTreeNode(childFolder), rootNode);
			folderTreeNode.setExpanded(expandedKeys.contains(childFolder.getId()));

			// The navigated folder is selected, expanded and recorded in expandedKeys, and every
			// ancestor up to the invisible root is expanded so it is visible.
			if (childFolder.getId() == this.navigatedFolderId) {
				WebClientHeaderForm webClientHeaderForm = WebClientUIUtilities.getWebClientHeaderForm();
				if (webClientHeaderForm != null && !webClientHeaderForm.isFilesSelected()) 
					folderTreeNode.setSelected(true);
				folderTreeNode.setExpanded(true);
				expandedKeys.add(childFolder.getId());
				TreeNode parent = rootNode;
				while (parent != null) {
					parent.setExpanded(true);
					parent = parent.getParent();
				}
			}
			loadWorkspaceTreeChildren(childFolder, folderTreeNode, expandedKeys);
		}
	}

	private void createShowMoreTreeNode(TreeNode parent) {
		// The parent's data must be a GoDriveWorkspaceTreeNode. The show-more folder is also added
		// to the parent's folder model, so onNodeClicked can reach the parent through getParent().
		GoDriveFolder workspaceFolder = ((GoDriveWorkspaceTreeNode) parent.getData()).getWorkspace(); 
		GoDriveFolder folderShowMore = new GoDriveFolder(workspaceFolder, GoDriveFolder.Type.SHOWMORE, getBundleString("menu.showMore"));
		workspaceFolder.addChild(folderShowMore);
		new DefaultTreeNode(GoDriveFolder.Type.SHOWMORE.getNodeType(), new GoDriveWorkspaceTreeNode(folderShowMore), parent);
	}

	/**
	 * Anonymous users get an empty root. For other users the tree is built once and reused until
	 * refresh() sets it to null.
	 */
	public TreeNode getFolderTreeRootNode() {

		if (this.folderTreeRootNode == null) {
			if (WebClientUIUtilities.getCurrentUser().isAnonymous()) {
				this.folderTreeRootNode = new DefaultTreeNode();
			}
			else {
				loadTree();
			}
		}
		return this.folderTreeRootNode;
	}

	/**
	 * Marks GoDrive as selected in the header form. If the Files area was selected, this clears
	 * the Files menu's selection and navigated folder, refreshes that menu and unsets
	 * filesSelected.
	 */
	private void clearSelectedFilesFolder() {
		WebClientHeaderForm goDriveMenuForm = WebClientUIUtilities.getWebClientHeaderForm();
		goDriveMenuForm.setGoDriveSelected(true);
		if (goDriveMenuForm.isFilesSelected()) {
			WebClientMenuForm webClientMenuForm = WebClientUIUtilities.getWebClientMenuForm();
			if (webClientMenuForm != null) {
				if (webClientMenuForm.getSelectedNode() != null) {
					webClientMenuForm.setSelectedNode(null);
				}
				webClientMenuForm.setNavigatedFolderId(null);
				webClientMenuForm.refresh();
			}

			goDriveMenuForm.setFilesSelected(false);
		}
	}

	public void rootNodeClicked() {
		try {
			GoDriveFolder folder = getRootFolder();
			onNodeClicked(folder);
		}
		catch (LicenseException e) {
			this.licensed = false;
			LOGGER.error(e.getMessage());
		}
		catch (com.evtenia.dpa.dao.DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Every click except one on a show-more node stores the folder id in the session as
	 * "uploadToWorkspaceId". A show-more click raises the parent's limit, and any other click
	 * navigates into the folder.
	 */
	public void onNodeClicked(GoDriveFolder workspace) {
		if (!GoDriveFolder.Type.SHOWMORE.equals(workspace.getFolderType()))
			UIUtilities.getSession().setAttribute("uploadToWorkspaceId", workspace.getId());
		clearSelectedFilesFolder();

		if (GoDriveFolder.Type.SHOWMORE.equals(workspace.getFolderType())) {
			if (workspace.getParent() != null) {
				GoDriveFolder parent = workspace.getParent();
				if (this.showMoreWorkspaces.containsKey(parent.getId())) {
					// The first click stores 50 + 50 = 100, and each later click adds 50 more, for
					// example 100 to 150.
					this.showMoreWorkspaces.put(parent.getId(), this.showMoreWorkspaces.get(parent.getId()) + this.showMoreCount);
				} else {
					this.showMoreWorkspaces.put(parent.getId(), this.showMoreCount + this.showMoreCount);
				}
				parent.removeShowMore();
			}
		} else {
			this.navigatedFolderId = workspace.getId();
			GoDriveForm goDriveForm = WebClientUIUtilities.getGoDriveForm();
			if (goDriveForm != null && goDriveForm.getNavigation() != null) {
				goDriveForm.getNavigation().goIn(workspace, WebClientUIUtilities.getBrowserLocale());
				goDriveForm.setFileDataModel(null);
				goDriveForm.setSelectedItems(null);
			}
			else {
				// Without a GoDrive form navigation, the chosen workspace is passed on as a
				// request attribute instead.
				UIUtilities.getRequest().setAttribute("currentWorkspace", workspace);
			
			}
		}
		// Clears the cached tree and disk usage so the next getters rebuild them with the new
		// limit or selection.
		refresh();
	}

	public TreeNode getSelectedNode() {
		return selectedNode;
	}

	public void setSelectedNode(TreeNode selectedNode) {
		this.selectedNode = selectedNode;
	}

	public String navigate() {
		return GODRIVE;
	}

	public void refresh() {
		this.folderTreeRootNode = null;
		this.diskUsage = null;
	}
	
	public void refreshDiskUsage() {
		this.diskUsage = null;
	}

	public boolean isLicensed() {
		return licensed;
	}

	public boolean isDiskUsageLimited() {
		return WebClientUIUtilities.getCurrentUser().isGoDriveDiskSpaceLimited();
	}

	public boolean isGoDriveAccessFull() {

		return WebClientUIUtilities.getCurrentUser().isGoDriveAccessFull();
	}

	/**
	 * Returns an empty string when the disk usage could not be loaded.
	 */
	public String getDiskUsageLimitFormatted() {
		String text="";
		if (getDiskUsage() == null)
			return text;
			return FileSizeFormatter.format(WebClientUIUtilities.getBrowserLocale(), getDiskUsage().getLimit(),true, true, false);
	}

	public String getDiskUsageFormatted() {
		String text="";
	 
		if (getDiskUsage() == null)
			return text;
		return FileSizeFormatter.format(WebClientUIUtilities.getBrowserLocale(), getDiskUsage().getBytesUsed(),true, true, true);

	}

	/**
	 * Yields 0 when the usage is unavailable and caps values above 100, so 130 becomes 100.
	 */
	public long getDiskUsagePercent() {
		long percent = 0;

		if (getDiskUsage() != null)
			percent = getDiskUsage().getUsagePercent();

		if (percent > 100)
			percent = 100;
		return percent;
	}

	/**
	 * Any exception is logged and the field stays null, so each later call tries the lookup again.
	 */
	private DiskUsage getDiskUsage() {

		if (this.diskUsage == null) {
			try {
				this.diskUsage = GoDriveAPI.getUserDiskUsage(WebClientUIUtilities.getWebUserSession());
			}
			catch (Exception e) {
				LOGGER.error("Error retrieving user disk usage", e);
			}
		}
		return this.diskUsage;
	}

	public String getDisplayDiskUsage() {
		String text;
		if (isDiskUsageLimited()) {
			// "&#160;" puts non-breaking spaces in the HTML output. The limit part appears only
			// when the user's space is limited.
			text = getDiskUsageFormatted().trim() + "&#160;" + getBundleString("menuItem.diskUsage.separator") + "&#160;" + getDiskUsageLimitFormatted().trim() + "&#160;" + getBundleString("menuItem.diskUsage.used");
		}
		else {
			text = getDiskUsageFormatted().trim() + "&#160;" + getBundleString("menuItem.diskUsage.used");
		}

		return text;
	}

	public String getProgressbarStyle() {
		String style = "";

		// Above 90 gives the alert style, 81 to 90 gives the warn style, and anything else gives
		// an empty style; 85 gives warn and 95 gives alert.
		if (getDiskUsagePercent() > 90)
			style = PROGRESS_STYLE_ALERT;
		else if (getDiskUsagePercent() > 80 && getDiskUsagePercent() < 91)
			style = PROGRESS_STYLE_WARN;

		return style;
	}

	public boolean isRootExpanded() {
		// A missing session attribute counts as expanded.
		Boolean expanded = (Boolean) UIUtilities.getSession().getAttribute("goDriveRootExpanded-UI");
		if (expanded != null)
			return expanded;
		else
			return true;
	}

	public void setRootExpanded(boolean expanded) {
		UIUtilities.getSession().setAttribute("goDriveRootExpanded-UI", expanded);
	}

	/**
	 * The node's data must be a GoDriveWorkspaceTreeNode. The "root" node also stores its
	 * expansion in the session, because loadTree reads the root's state from there.
	 */
	public void onNodeExpand(NodeExpandEvent event) {
		if (event.getTreeNode().getType().equals("root")) {
			setRootExpanded(true);
		}
		WebClientUIUtilities.getWebClientHeaderForm().addGoDriveExpandedKey(((GoDriveWorkspaceTreeNode) event.getTreeNode().getData()).getWorkspace().getId());
	}

	public void onNodeCollapse(NodeCollapseEvent event) {
		if (event.getTreeNode().getType().equals("root")) {
			setRootExpanded(false);
		}
		WebClientUIUtilities.getWebClientHeaderForm().removeGoDriveExpandedKey(((GoDriveWorkspaceTreeNode) event.getTreeNode().getData()).getWorkspace().getId());
	}

	public void setNavigatedFolderId(int workspaceId) {
		this.navigatedFolderId = workspaceId;
	}

	public String getUpdateTree() {
		return this.updateTree;
	}

	/**
	 * Replaces the root folder's display name with the localized "menu.root" string before
	 * returning it.
	 */
	private GoDriveFolder getRootFolder() throws com.evtenia.dpa.dao.DAOException, LicenseException {
		UserSession us=WebClientUIUtilities.getWebUserSession();
		GoDriveFolder root =GoDriveAPI.getUserWorkspaceTree(us, us.getUserId());
		if (root != null && root.getVo() != null)
			root.getVo().setName(getBundleString("menu.root"));
		return root;
	}

    /**
     * Looks up the bundle on each call using the browser locale. ResourceBundle.getString throws
     * MissingResourceException for an unknown key.
     */
    public static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.webclient.godrive.GoDriveMenu", WebClientUIUtilities.getBrowserLocale()).getString(key);
    }
}

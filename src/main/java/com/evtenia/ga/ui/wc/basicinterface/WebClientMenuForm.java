/*
 * Builds and keeps the session's folder tree for the web client's file menu, as PrimeFaces tree
 * nodes. Folders are read from the current user's file system, wrapped as WebClientFolder objects
 * and cached in a WebClientFolderDataModel keyed by virtual path; the tree nodes are then built
 * from that cache. refresh() only discards the node tree, and getFolderTreeRootNode() rebuilds it
 * lazily through buildMenu, loadRoot and loadRootFolders. That rebuild applies queued menu
 * updates, relists expanded folders, purges folders that vanished, adds placeholder children and
 * then creates nodes with "show more" cut-offs. Expansion state lives in the header form's
 * expanded-key set plus a session flag for the root, and selection follows navigatedFolderId.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.ui.core.HTTPCookies;
import com.evtenia.ga.ui.core.LocaleRequestWrapper;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.WebClientFolderDataModel;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.common.WebClientHeaderForm;
import com.evtenia.ga.ui.wc.godrive.GoDriveMenuForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClientMenuForm implements Serializable 
{
	private static final long serialVersionUID = -7735075708292093475L;
	private static final Logger LOGGER = LoggerFactory.getLogger(WebClientMenuForm.class);
	/**
	 * Navigation outcome returned by navigate().
	 */
	private static final String FILES = "webclient";
	/**
	 * Invisible container above the visible root node; null means the tree must be rebuilt on the
	 * next getter call.
	 */
	private TreeNode folderTreeRootNode = null;
	private TreeNode selectedNode = null;
	/**
	 * Virtual path of the folder last clicked; it drives node selection and forces that folder and
	 * its ancestors open.
	 */
	private String navigatedFolderId = null;
	/**
	 * Id of the folder most recently expanded; addDummyFolders skips a placeholder for it so its
	 * real children show.
	 */
	private String expandedFolderId = null;
	/**
	 * Cache of every loaded folder, keyed by virtual path; created by getRootFolder and set to
	 * null on a language change so the root label is rebuilt.
	 */
	private WebClientFolderDataModel folderDataModel = null;
	/**
	 * Pending add, rename, delete and share updates, applied in order on the next rebuild and then
	 * cleared.
	 */
	private List<WebClientMenuUpdate> menuFolders = null;
	private WebClientHeaderForm wchf = null;
	/**
	 * Paths found to be gone while listing; removal is deferred until all expanded folders have
	 * been relisted.
	 */
	private List<String> foldersToRemove = null;
	/**
	 * Client components to update after a change; it also names the second tree when that tree is
	 * rendered.
	 */
	private String updateTree = "@widgetVar(navFilesTree)";
	/**
	 * Number of child folders shown before a "show more" entry, and the amount each click on that
	 * entry adds.
	 */
	private int showMoreCount = 50;
	/**
	 * Set by setLanguage so that update() rebuilds the tree instead of only re-rendering it.
	 */
	private boolean rebuildMenu = false;
	
	public WebClientMenuForm()
	{
		wchf = WebClientUIUtilities.getWebClientHeaderForm();
		
		// With no expanded keys, only the root and one placeholder child are built, so nothing is
		// listed until the user expands it.
		if (CollectionsUtilities.isNotEmpty(wchf.getFilesExpandedKeys()))
			buildMenu();
		else
			//Build root node only..
			loadRoot(true);
		
		if (wchf.isGoDriveRendered())
			updateTree = "@widgetVar(navFilesTree), @widgetVar(navTree)";
	}
	
	/**
	 * Replaces folderTreeRootNode with a fresh container holding a single root node; on a file
	 * system error the user is redirected to the access error page.
	 */
	private TreeNode loadRoot(boolean buildTree)
	{
		wchf = WebClientUIUtilities.getWebClientHeaderForm();
		
		WebClientFolder rootFolder = null;
		try
		{
			rootFolder = getRootFolder();
		}
		catch (FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.sendRedirect("/webclient/AccessError.xhtml");
		}
		
		folderTreeRootNode = new DefaultTreeNode();
		DefaultTreeNode root = new DefaultTreeNode(WebClientFolder.Type.ROOT.getNodeType(), new WebClientTreeNode(rootFolder), folderTreeRootNode);
		
		// A placeholder child makes the root render as expandable, so the client can fire an
		// expand event before any subfolder is listed.
		if (rootFolder != null && !rootFolder.isSubFoldersLoaded() && buildTree)
			addDummyFolderToTreeNode(root);
		
		return root;
	}

	/**
	 * The order matters: queued updates first, then a relist of every expanded path, then the
	 * purge of paths found missing, then selection, placeholders and node creation from the
	 * refreshed cache.
	 */
	private void loadRootFolders(TreeNode node)
	{	
		if (CollectionsUtilities.isNotEmpty(menuFolders))
			updateFolderTree();
		
		Set<String> expandedKeys = wchf.getFilesExpandedKeys();		
		if (expandedKeys.size() > 0)
		{
			for (String virtualPath : expandedKeys)
				loadDirectories(virtualPath);
			
			// Purging after the loop is needed because removeFolderPath also drops keys from the
			// expanded-key set that the loop is iterating.
			removeDeletedOrRenamedFolders();
		}
		
		WebClientFolder rootFolder = getFolder(node);
		WebClientBasicInterfaceForm webClientBasicInterfaceForm = WebClientUIUtilities.getWebClientForm();
		
		node.setSelected(false);
		
		// With no click yet, the root is selected when the basic interface last showed the root
		// folder, and its stored expanded state is kept as is.
		if (webClientBasicInterfaceForm != null && webClientBasicInterfaceForm.getNavigation() != null &&
			webClientBasicInterfaceForm.getNavigation().getLastFolderId() != null &&
			navigatedFolderId == null && rootFolder.getId().equals(webClientBasicInterfaceForm.getNavigation().getLastFolderId()))
		{
			// Selection is skipped while the GoDrive tree is active, so only one tree shows a
			// selected node.
			if (wchf != null && !wchf.isGoDriveSelected())
				node.setSelected(true);
			
			setRootExpanded(isRootExpanded());
		}		
		else if (rootFolder.getId().equals(navigatedFolderId))
		{
			if (wchf != null && !wchf.isGoDriveSelected())
				node.setSelected(true);
			
			setRootExpanded(true);
		}
		
		node.setExpanded(isRootExpanded());

		// Old "show more" entries are stripped because loadFolderTreeChildren recreates them from
		// the current counts, so they would otherwise pile up.
		removeShowMoreFolders(rootFolder);
		addDummyFolders(rootFolder);
		loadFolderTreeChildren(node, expandedKeys);
	}
	 
	private void removeDeletedOrRenamedFolders()
	{
		if (CollectionsUtilities.isNotEmpty(foldersToRemove))
		{
			for (String virtualPath : foldersToRemove)
				removeFolderPath(virtualPath);

			foldersToRemove = null;
		}
	}
	
	/**
	 * Returns early, leaving the queue in place, when the home directory may not be listed. D
	 * removes each listed path, U removes the old path and loads the new one, A loads a new path,
	 * and S sets the shared flag on a cached folder.
	 */
	private void updateFolderTree()
	{
		if (CollectionsUtilities.isEmpty(menuFolders))
			return;
		
		if (!WebClientUIUtilities.getCurrentUserFileSystem().getHomeDirectory().getServiceFileInfo().isListFolderAllowed())
			return;
		
		for (WebClientMenuUpdate menuUpdate : menuFolders)
		{
			if (WebClientMenuUpdate.Action.D.equals(menuUpdate.getAction()))
			{
				for (String virtualPath : menuUpdate.getFolders()) 
					removeFolderPath(virtualPath);
				
				continue;
			}
			
			if (WebClientMenuUpdate.Action.U.equals(menuUpdate.getAction()))
			{
				removeFolderPath(menuUpdate.getRenameFolder());
				loadDirectories(menuUpdate.getFolder());
				continue;
			}
			
			if (WebClientMenuUpdate.Action.A.equals(menuUpdate.getAction()))
			{
				loadDirectories(menuUpdate.getFolder());
				continue;
			}
			
			if (WebClientMenuUpdate.Action.S.equals(menuUpdate.getAction()))
			{
				WebClientFolder folder = folderDataModel.getRowData(menuUpdate.getFolder());
				
				if (folder != null)
					folder.getFolder().setShared(menuUpdate.isShareStatus());
				
				continue;
			}			
		}
		
		menuFolders = null;
	}
	
	/**
	 * An unknown path is listed and added to the cache; a cached one is relisted only if isVisible
	 * accepts it. Empty paths are logged and ignored.
	 */
	private void loadDirectories(String virtualPath)
	{	
		if (StringUtilities.isEmpty(virtualPath))
		{
			LOGGER.error("Virtual path is null or empty");
			return;
		}
			
		WebClientFolder folder;
		try
		{
			// getRootFolder creates the cache as a side effect, so getRowData below has a model to
			// query.
			if (folderDataModel == null)
				getRootFolder();
			
			folder = folderDataModel.getRowData(virtualPath);
			
			if (folder == null)
				listDirectories(virtualPath, folder);
			else if (isVisible(virtualPath))
				updateFolders(folder);
		}
		catch (FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Relists a cached folder, then compares its children with the returned list and queues each
	 * child not found in it for removal. For example, a null list (listing denied or folder gone)
	 * with three children queues all three.
	 */
	private void updateFolders(WebClientFolder folder) throws FileSystemException
	{
		List<WebClientFolder> list = listDirectories(folder.getId(), folder);
			
		int nChild = 0;
		if (list != null)
			nChild = list.size();
			
		List<WebClientFolder> children = folder.getChildren();
			
		if (CollectionsUtilities.isNotEmpty(children) && children.size() != nChild)
		{
			for (WebClientFolder child : children)
			{
				if (list == null || !list.contains(child))
					addFolderToRemove(child.getId());
			}
		}	
	}
	
	/**
	 * Returns null when listing is not allowed, or when listDirs gives null; in that case the
	 * folder is treated as deleted and its path is queued. Otherwise it returns the new child
	 * folders, plus the folder itself when it was not cached. Each of them is then added to the
	 * cache.
	 */
	private List<WebClientFolder> listDirectories(String virtualPath, WebClientFolder folder) throws FileSystemException
	{
		ServiceFile file = WebClientUIUtilities.getCurrentUserFileSystem().getFile(virtualPath, true);
		
		if (file.getServiceFileInfo().isListFolderAllowed())
		{	
			ServiceFile[] serviceFiles = file.listDirs();

			if (serviceFiles == null)
			{
				//Folder doesn't exist anymore...
				addFolderToRemove(virtualPath);
				return null;
			}
	
			ServiceFile parentFile = file.getParentFile();     

			WebClientFolder parentFolder = null;
			if (parentFile != null)
				parentFolder = folderDataModel.getRowData(parentFile.getServiceFileInfo().getVirtualPath());

			List<WebClientFolder> wcfList = new ArrayList<WebClientFolder>();
			
			// An uncached folder is created under its cached parent; a cached one has its old
			// children cleared before they are reloaded.
			if (folder == null)
			{
				folder = createWebClientFolder(file, parentFolder);	
				wcfList.add(folder);
			}
			else
				folder.removeChildren();
			
			loadChildFolders(serviceFiles, folder, wcfList);
			
			folder.setSubFoldersLoaded(true);
			updateParent(folder);
			folderDataModel.addRowData(wcfList);
			
			return wcfList;
		}
		
		return null;
	}
	
	/**
	 * Replaces the parent's child entry that has the same id with this instance, then repeats the
	 * step from the grandparent upward; it stops at a null parent or one without subfolders.
	 */
	private void updateParent(WebClientFolder folder)
	{
		if (folder == null)
			return;
		
		WebClientFolder parent = folder.getParent();
		
		if (parent != null && parent.hasSubFolders())
		{	
			Iterator<WebClientFolder> i = parent.getChildren().iterator();
			WebClientFolder child;
			while(i.hasNext())
			{
				child = i.next();
				
				if (child.getId() != null && child.getId().equals(folder.getId()))
				{
					i.remove();
					break;
				}
			}
			
			parent.addChild(folder);
			
			updateParent(parent.getParent());
		}
	}
	
	/**
	 * Each folder gets the share id of the current user for its virtual path, inherits the current
	 * page size and is attached to its parent.
	 */
	private WebClientFolder createWebClientFolder(ServiceFile serviceFile, WebClientFolder parentFolder) throws FileSystemException
	{
		String virtualPath = null;
		
		if (serviceFile != null && serviceFile.getServiceFileInfo() != null)
			virtualPath = serviceFile.getServiceFileInfo().getVirtualPath();
	
		int shareId = SharedFileAPI.getShareId(WebClientUIUtilities.getCurrentUser().getId(), virtualPath);					
		WebClientFile webFile = new WebClientFile(serviceFile, true, shareId);
		WebClientFolder folder = new WebClientFolder(webFile, parentFolder, WebClientFolder.Type.FOLDER);
		folder.setShowMoreCount(showMoreCount);
		
		if (parentFolder != null)
			parentFolder.addChild(folder);
				
		return folder;
	}
	
	/**
	 * An unnamed placeholder child that makes an unlisted folder render as expandable.
	 */
	private WebClientFolder createDummyFolder(WebClientFolder parent)
	{
		WebClientFolder dummyFolder = new WebClientFolder(parent, WebClientFolder.Type.DUMMY, "");
		parent.addChild(dummyFolder);
		return dummyFolder;
	}
	
	/**
	 * The first call builds the root from the home directory, labelled from the resource bundle,
	 * and a new cache holding only the root. Later calls return the cached entry keyed "/".
	 */
	private WebClientFolder getRootFolder() throws FileSystemException
	{
		if (folderDataModel == null)
		{	
			ServiceFile homeDir = WebClientUIUtilities.getCurrentUserFileSystem().getHomeDirectory();	
			int shareId = SharedFileAPI.getShareId(WebClientUIUtilities.getCurrentUser().getId(), homeDir.getServiceFileInfo().getVirtualPath());
			
			WebClientFile webFile = new WebClientFile(homeDir, true, getBundleString("webclient.root"), shareId);
			WebClientFolder folder = new WebClientFolder(webFile, null, WebClientFolder.Type.ROOT);
			folder.setShowMoreCount(showMoreCount);
			
			List<WebClientFolder> folders = new ArrayList<WebClientFolder>();
			folders.add(folder);
			
			// With listing denied, the root counts as loaded, so it never gets a placeholder.
			if (!homeDir.getServiceFileInfo().isListFolderAllowed())
				folder.setSubFoldersLoaded(true);
			
	
			folderDataModel = new WebClientFolderDataModel(folders);
			
			return folder;
		}
		
		return folderDataModel.getRowData("/");	
	}
	
	private WebClientFolder getFolder(TreeNode node)
	{
		if (node == null)
			return null;
		
		// Node data is always a WebClientTreeNode here; a null node gives null.
		return ((WebClientTreeNode)node.getData()).getFolder();	
	}
	
	private void loadChildFolders(ServiceFile[] sfArray, WebClientFolder parentFolder, List<WebClientFolder> wcfList) throws FileSystemException
	{
		if (sfArray == null || sfArray.length == 0)
			return;
		
		WebClientFolder childFolder;
		for (ServiceFile serviceFile : sfArray)
		{
			if (serviceFile != null)
			{
				// An entry with the parent's own path is skipped, so a folder never becomes its
				// own child.
				if (!serviceFile.getPath().equals(parentFolder.getFolder().getPath()))
				{
					childFolder = createWebClientFolder(serviceFile, parentFolder);
					
					// Folders that may not be listed count as loaded, so they get no placeholder
					// and are never expanded into.
					if (!serviceFile.getServiceFileInfo().isListFolderAllowed())
						childFolder.setSubFoldersLoaded(true);
					
					wcfList.add(childFolder);
				}
			}
		}
	}
	
	/**
	 * Removes "show more" entries from every level, depth first.
	 */
	private void removeShowMoreFolders(WebClientFolder folder)
	{
		if (folder != null && folder.hasSubFolders())
		{
			Iterator<WebClientFolder> i = folder.getChildren().iterator();
			WebClientFolder child;
			while (i.hasNext())
			{
				child = i.next();
				if (WebClientFolder.Type.SHOWMORE.equals(child.getFolderType()))
					i.remove();
				
				removeShowMoreFolders(child);
			}
		}
	}
	
	/**
	 * Walks the cached tree and gives a placeholder to each childless folder that is not yet
	 * loaded; at any level the walk stops when it meets a dummy child.
	 */
	private void addDummyFolders(WebClientFolder folder)
	{
		if (folder == null)
			return;
		
		if (folder.hasSubFolders())
		{
			for (WebClientFolder child : folder.getChildren())
			{
				if (WebClientFolder.Type.DUMMY.equals(child.getFolderType()))
					break;
	
				addDummyFolders(child);
			}
		}
		else if (!folder.isSubFoldersLoaded() && !WebClientFolder.Type.SHOWMORE.equals(folder.getFolderType()))
		{	
			// No placeholder is added to a folder that was just expanded, was navigated to or is
			// in the expanded keys, so an open node shows no dummy entry.
			boolean createDummy = (StringUtilities.isNotEmpty(expandedFolderId) && expandedFolderId.equals(folder.getId())) ||
					 (StringUtilities.isNotEmpty(navigatedFolderId) && navigatedFolderId.equals(folder.getId())) ||
					 (folder.getId() != null && wchf.getFilesExpandedKeys().contains(folder.getId()));
			
			if (!createDummy)
				createDummyFolder(folder);
		}
	}
	
	/**
	 * Builds nodes for the whole loaded subtree, sorting children in place. Only non-dummy
	 * children count toward the limit. For example, with a limit of 50 and 120 children, 50 nodes
	 * are built, then one "show more" node is added and that level stops.
	 */
	private void loadFolderTreeChildren(TreeNode parentNode, Set<String> expandedKeys)
	{
		WebClientFolder lastFolder = getFolder(parentNode);
		List<WebClientFolder> folders = lastFolder.getChildren();
		
		if (CollectionsUtilities.isEmpty(folders))
			return;
		
		Collections.sort(folders);
		
		int i = 0;
		boolean setAsSelected;
		boolean expanded;
		TreeNode currentNode;
		for (WebClientFolder wcf : folders) 
		{
			if (!WebClientFolder.Type.DUMMY.equals(wcf.getFolderType()))
			{
				//Build a show more folder!
				i++;
				if (i > lastFolder.getShowMoreCount())
				{
					createShowMoreTreeNode(parentNode);
					return;
				}
			}
			
			currentNode = new DefaultTreeNode(new WebClientTreeNode(wcf), parentNode);
			
			setAsSelected = false;
	
			if (wcf.getId() != null)
			{
				expanded = expandedKeys.contains(wcf.getId());
				currentNode.setExpanded(expanded);
				
				if (wcf.getId().equals(navigatedFolderId))
					setAsSelected = true;
			}
			
			if (setAsSelected)
			{
				if (wchf != null && !wchf.isGoDriveSelected())
					currentNode.setSelected(true);
				
				currentNode.setExpanded(true);
				// Recording the key in the shared set keeps the navigated folder open in later
				// rebuilds; the loop below also opens every ancestor.
				expandedKeys.add(wcf.getId());
				
				TreeNode parent = parentNode;
				while (parent != null)
				{	
					parent.setExpanded(true);
					parent = parent.getParent();
				}
			}
			
			loadFolderTreeChildren(currentNode, expandedKeys);
		}
	}
	
	/**
	 * Adds the placeholder to the folder model and to the tree, as a node typed as a dummy.
	 */
	private void addDummyFolderToTreeNode(TreeNode root)
	{
		WebClientFolder parent = getFolder(root);
		WebClientFolder dummy = createDummyFolder(parent);
		
		new DefaultTreeNode(WebClientFolder.Type.DUMMY.getNodeType(), new WebClientTreeNode(dummy), root);
	}
	
	/**
	 * The "show more" entry is also added to the parent folder's children, which lets
	 * removeShowMoreFolders find and strip it on the next rebuild.
	 */
	private void createShowMoreTreeNode(TreeNode parentNode)
	{
		WebClientFolder parentFolder = getFolder(parentNode);
		WebClientFolder showMoreFolder = new WebClientFolder(parentFolder, WebClientFolder.Type.SHOWMORE, getBundleString(WebClientFolder.Type.SHOWMORE.getNodeType()));
		parentFolder.addChild(showMoreFolder);

		new DefaultTreeNode(WebClientFolder.Type.SHOWMORE.getNodeType(), new WebClientTreeNode(showMoreFolder), parentNode);
	}
	
	/**
	 * Removes a folder, all its descendants and their expanded keys from the cache. The loop runs
	 * over a copy because removeRow changes the wrapped list. For example, removing "/a" drops its
	 * child "/a/b" and, through recursion, "/a/b/c".
	 */
	public void removeFolderPath(String virtualPath)
	{	
		if (StringUtilities.isEmpty(virtualPath) || folderDataModel == null)
			return;
		
		List<WebClientFolder> folders = (List<WebClientFolder>)folderDataModel.getWrappedData();
		List<WebClientFolder> copyList = new ArrayList<WebClientFolder>();
		copyList.addAll(folders);

		WebClientFolder wcf;
		Iterator<WebClientFolder> i = copyList.iterator();
		
		while (i.hasNext())
		{
			wcf = i.next();
			if (wcf.getParent() != null && virtualPath.equals(wcf.getParent().getId()))
			{
				folderDataModel.removeRow(wcf.getId());
				removeFolderPath(wcf.getId());
				removeExpandedKey(wcf.getId());
				continue;
			}
			
			if (virtualPath.equals(wcf.getId()))
			{
				folderDataModel.removeRow(wcf.getId());
				removeExpandedKey(wcf.getId());
			}
		}
	}
	
	private void removeExpandedKey(String virtualPath)
	{
		if (StringUtilities.isEmpty(virtualPath))
			return;
		
		if (wchf != null)
		{
			Set<String> expandedKeys = wchf.getFilesExpandedKeys();
			expandedKeys.remove(virtualPath);
		}
	}
	
	/**
	 * The list is created lazily; empty paths are ignored.
	 */
	private void addFolderToRemove(String virtualPath)
	{
		if (StringUtilities.isEmpty(virtualPath))
			return;
		
		if (foldersToRemove == null)
			foldersToRemove = new ArrayList<String>();
		
		foldersToRemove.add(virtualPath);
	}
	
	public TreeNode getFolderTreeRootNode() 
	{
		// Null after refresh(), so the first read after any change rebuilds the tree from the
		// cache.
		if (folderTreeRootNode == null)
			buildMenu();
		
		return folderTreeRootNode;
	}
	
	private void buildMenu()
	{	
		 // loadRoot(false) adds no placeholder, so a new root has no children and the full load
		 // runs.
		 TreeNode root = loadRoot(false);
		 
		 if (CollectionsUtilities.isEmpty(root.getChildren()))
			loadRootFolders(root);
	}
	
	/**
	 * Treats a click on the root the same as a click on the root folder; a file system error
	 * redirects to the access error page.
	 */
	public void rootNodeClicked()
	{
		WebClientFolder lastFolder;
		try 
		{
			lastFolder = getRootFolder();

			if (lastFolder == null)
				return;
			
			onNodeClicked(lastFolder);
		} 
		catch (FileSystemException e) 
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.sendRedirect("/webclient/AccessError.xhtml");
		}
	}
	
	/**
	 * A "show more" click raises the parent's limit by showMoreCount (50 becomes 100) and drops
	 * the entry. Any other click stores the folder as the session's working directory, marks it
	 * navigated and expanded, and sends the file list there. Either way the tree is rebuilt on the
	 * next render.
	 */
	public void onNodeClicked(WebClientFolder selectedFolder)
	{	
		clearSelectedGoDriveFolder();
		
		if (WebClientFolder.Type.SHOWMORE.equals(selectedFolder.getFolderType()))
		{
			if (selectedFolder.getParent() != null)
			{				
				WebClientFolder parentFolder = folderDataModel.getRowData(selectedFolder.getParent().getId());
				
				if (parentFolder != null)
				{
					parentFolder.setShowMoreCount(parentFolder.getShowMoreCount() + showMoreCount);
					parentFolder.removeShowMore();
				}
			}
		}
		else
		{
			UIUtilities.getSession().setAttribute(SessionAttributes.WEB_CLIENT_CWD.getAttributeKey(), selectedFolder.getId());
			navigatedFolderId = selectedFolder.getId();
			wchf.addFilesExpandedKey(navigatedFolderId);
			WebClientBasicInterfaceForm webClientBasicInterfaceForm = WebClientUIUtilities.getWebClientForm();
						
			if (webClientBasicInterfaceForm != null)
			{
				if (navigatedFolderId != null)
				{
					webClientBasicInterfaceForm.setWebClientFileDataModel(null);
					webClientBasicInterfaceForm.setSelectedFile(null);
					webClientBasicInterfaceForm.setSelectedFiles(null);
					webClientBasicInterfaceForm.navigateTo(navigatedFolderId);
				}				
			}
		}
		
		refresh();
	}
	
	/**
	 * Marks the files tree as active; if the GoDrive tree was active, it clears that tree's
	 * selection, resets its navigated id to -1 and refreshes it.
	 */
	private void clearSelectedGoDriveFolder()
	{
		wchf = WebClientUIUtilities.getWebClientHeaderForm();
		wchf.setFilesSelected(true);
		
		if (wchf.isGoDriveSelected())
		{
			GoDriveMenuForm goDriveMenuForm = WebClientUIUtilities.getGoDriveMenuForm();
			
			if (goDriveMenuForm != null)
			{
				if (goDriveMenuForm.getSelectedNode() != null)
					goDriveMenuForm.setSelectedNode(null);
				
				goDriveMenuForm.setNavigatedFolderId(-1);
				goDriveMenuForm.refresh();
			}
			
			wchf.setGoDriveSelected(false);
		}
	}
	
	public TreeNode getSelectedNode() 
	{
		return selectedNode;
	}

	public void setSelectedNode(TreeNode selectedNode) 
	{
		this.selectedNode = selectedNode;
	}
	
	public String navigate()
	{		
		return FILES;
	}
	
	/**
	 * Drops only the nodes and the selection; the folder cache stays, so a rebuild reuses what was
	 * already listed.
	 */
	public void refresh() 
	{
		folderTreeRootNode = null;
		selectedNode = null;
	}
	
	/**
	 * Rebuilds at once only after a language change; the client component "filesMenu" is
	 * re-rendered either way.
	 */
	public void update() 
	{
		if (rebuildMenu)
			buildMenu();
		
		UIUtilities.update("filesMenu");
	}
	
	/**
	 * Sets the language on the current request too, so bundle lookups during this request use it.
	 * Clearing the cache makes the root label be rebuilt in the new language.
	 */
	public String setLanguage(String lang) 
	{
		setLanguageCookie(lang);
		setRequestLocales(lang);
		
		rebuildMenu = true;
		folderDataModel = null;
		update();
		WebClientUIUtilities.getGoDriveMenuForm().refresh();
		
		return "/webclient/Dashboard.xhtml";
	}
	
	/**
	 * The cookie lasts for the browser session (max age -1), is HttpOnly and covers the whole
	 * path; its Secure flag and its name follow whether the request is secure.
	 */
	private void setLanguageCookie(String language)
	{
		HttpServletRequest request = UIUtilities.getRequest();
		
		Cookie cookie = new Cookie(HTTPCookies.WC_LANGUAGE.getCookieName(request.isSecure()), language);
		cookie.setHttpOnly(true);
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		cookie.setSecure(request.isSecure());
		UIUtilities.getResponse().addCookie(cookie);
	}
	
	private void setRequestLocales(String language)
	{
		// The current request must be a LocaleRequestWrapper, or this cast throws
		// ClassCastException.
		LocaleRequestWrapper localeRequestWrapper = (LocaleRequestWrapper) UIUtilities.getRequest();
		Locale locale = new Locale(language);
		
		List<Locale> locales = new ArrayList<Locale>();
		locales.add(locale);
		
		localeRequestWrapper.setLocale(locale);
		localeRequestWrapper.setLocales(locales);
	}
	
	/**
	 * True when the path, the folder or its parent is in the expanded keys or equals the navigated
	 * folder; otherwise true whenever the path is cached. So false only for an empty or uncached
	 * path. The cache must exist before this is called.
	 */
	public boolean isVisible(String virtualPath)
	{ 	
		if (StringUtilities.isEmpty(virtualPath))
			return false;
		
		WebClientFolder currentFolder = folderDataModel.getRowData(virtualPath);
		WebClientFolder parentFolder = null;
		
		if (currentFolder != null)
			parentFolder = currentFolder.getParent();
		
		Set<String> expandedKeys = WebClientUIUtilities.getWebClientHeaderForm().getFilesExpandedKeys();

		if (expandedKeys.size() > 0)
		{	
			if (expandedKeys.contains(virtualPath))
				return true;
			
			if (currentFolder != null && currentFolder.getId() != null && expandedKeys.contains(currentFolder.getId()))
				return true;
			
			if (parentFolder != null && parentFolder.getId() != null && expandedKeys.contains(parentFolder.getId()))
				return true;
		}
		
		if (StringUtilities.isNotEmpty(navigatedFolderId))
		{
			if (navigatedFolderId.equals(virtualPath))
				return true;
			
			if (currentFolder != null && navigatedFolderId.equals(currentFolder.getId()))
				return true;
			
			if (parentFolder != null && navigatedFolderId.equals(parentFolder.getId()))
				return true;
		}
		
		if (currentFolder != null)
			return true;
		
		return false;
	}
	
	/**
	 * The session flag wins once set; before that, the root counts as expanded only if "/" is
	 * among the expanded keys.
	 */
	public boolean isRootExpanded()
	{
		Boolean filesExpanded = (Boolean) UIUtilities.getSession().getAttribute("filesRootExpanded-UI");
		
		if (filesExpanded != null)
			return filesExpanded;
		
		Set<String> expandedKeys = wchf.getFilesExpandedKeys();		
		if (expandedKeys.size() > 0)
		{
			for (String key : expandedKeys)
			{
				if ("/".equals(key))
					return true;
			}
		}
		
		return false;
	}
	
	public void setRootExpanded(boolean expanded)
	{
		UIUtilities.getSession().setAttribute("filesRootExpanded-UI", expanded);
	}
	
	/**
	 * "Show more" entries are ignored. The expanded folder's key is stored, and the tree is
	 * refreshed only when the folder is cached or no cache exists yet.
	 */
	public void onNodeExpand(NodeExpandEvent nodeExpandEvent)
	{
		TreeNode expandedNode = nodeExpandEvent.getTreeNode();
		
		WebClientFolder expandedFolder = getFolder(expandedNode);
		
		if (WebClientFolder.Type.SHOWMORE.equals(expandedFolder.getFolderType()))
			return;
		
		String nodeType = expandedNode.getType();
		if (WebClientFolder.Type.ROOT.getNodeType().equals(nodeType))
			setRootExpanded(true);
			
		expandedFolderId = expandedFolder.getId();
		wchf = WebClientUIUtilities.getWebClientHeaderForm();
		wchf.addFilesExpandedKey(expandedFolderId);

		if (folderDataModel == null || folderDataModel.getRowData(expandedFolderId) != null)
			refresh();
	}
	
	/**
	 * Only the root flag and the expanded key change; the nodes keep their state until the next
	 * rebuild.
	 */
	public void onNodeCollapse(NodeCollapseEvent nodeCollapseEvent)
	{
		TreeNode eventNode = nodeCollapseEvent.getTreeNode();
		String nodeType = eventNode.getType();
		
		if (WebClientFolder.Type.ROOT.getNodeType().equals(nodeType))
			setRootExpanded(false);
		
		WebClientFolder collapsedFolder = getFolder(nodeCollapseEvent.getTreeNode());
		wchf = WebClientUIUtilities.getWebClientHeaderForm();
		wchf.removeFilesExpandedKey(collapsedFolder.getId());
	}

	public void setNavigatedFolderId(String navigatedFolderId) 
	{
		this.navigatedFolderId = navigatedFolderId;
	}


	public String getUpdateTree() 
	{
		return updateTree;
	}
	
	/**
	 * Appends one update to the queue; updateFolders below replaces the whole queue. Both refresh
	 * so that the next render applies the queue.
	 */
	public void updateFolder(WebClientMenuUpdate menuUpdate)
	{
		if (menuUpdate == null)
			return;
		
		if (menuFolders == null)
			menuFolders = new ArrayList<WebClientMenuUpdate>();
		
		menuFolders.add(menuUpdate);
		refresh();
	}

	public void updateFolders(List<WebClientMenuUpdate> menuFolders)
	{
		this.menuFolders = menuFolders;
		refresh();
	}
	
	/**
	 * Looks the key up in the WebClientMenu bundle for the browser's locale; a missing key throws
	 * MissingResourceException.
	 */
	public static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.WebClientMenu", WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
	
}

/*
 * Holds the editable state behind a web user's virtual folder page: a PrimeFaces tree whose top
 * node is the home (login) folder with its nested subfolders, plus an optional flat tree of
 * shares. The constructors build both trees from a VirtualFileVO and a share list, fill the
 * variable lists shown in the popups, and store the object in the HTTP session under "folderTree".
 * setSelectedNode decides which detail panel is shown and which of selectedFolder or selectedShare
 * is set. addFolder, deleteFolder, deleteShare and removeUser change the tree nodes, their
 * wrappers and the VOs together. validateTree walks the folder tree, encodes each node's
 * permission lists into its VO and collects every error before throwing.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.jsf.SortableSelectItem;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.admin.webusers.templates.VirtualFolderVariableDataModel;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.component.html.HtmlPanelGrid;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.event.ActionEvent;

import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

public class VirtualFolderTree implements Serializable
{
    private static final long serialVersionUID = 7705508885548263711L;
    /**
     * setSelectedNode sets exactly one of these two and nulls the other, to match the type of data
     * on selectedNode.
     */
    private VirtualFolderTreeNode selectedFolder = null;
    private ShareFolderTreeNode selectedShare = null;
    private TreeNode selectedNode = null;
    /**
     * Unlabelled PrimeFaces root; its first child holds the home folder, which getHomeDirectory,
     * validateTree and deleteShare reach by taking the first child.
     */
    private TreeNode root = null;
    /**
     * Key that addFolder uses when it records a new folder in folderMap; it starts at 1 and grows
     * by one for each added folder.
     */
    private int folderCount = 1;
    /**
     * Maps a folder id to its parent's id; the home entry maps to the parent id from its VO, which
     * is -1 for a home built from scratch.
     */
    private HashMap<Integer,Integer> folderMap = new HashMap<Integer,Integer>();
    private boolean useDefaultHomeDirectory = true;
    /**
     * The three permission lists are loaded lazily by their synchronized getters and kept for the
     * life of this object.
     */
    private List<SortableSelectItem> availableFolderPermissions = null;
    private List<SortableSelectItem> availableSubfolderPermissions = null;
    private List<SortableSelectItem> availableFilePermissions = null;
    private boolean homeDirectoryAllowed = true;
    private boolean showHomeDirectoryVariables = false;
    private List<VirtualFolderVariable> homeDirectoryVariables = null;
    private List<VirtualFolderVariable> pathVariables = null;
    private HtmlSelectOneMenu diskQuotaOption = null;
    private HtmlPanelGrid diskQuotaSizePanel = null;
    /**
     * Passed to WebUserCreationUtilities.validateVirtualFilePath for each subfolder path during
     * validation.
     */
    private boolean allowSubfolderUserVariables = false;
    /**
     * Decides whether the user.* variables are offered in the path popup; the three-argument
     * constructor sets it to the same value as allowSubfolderUserVariables.
     */
    private boolean allowSubfolderUserVariablesOnJSP = false;
    private VirtualFolderVariable selectedVariable = null;
    /**
     * Built once in initialize from the variable lists, so they wrap whatever those lists held at
     * construction.
     */
    private VirtualFolderVariableDataModel homeDirectoryPopupVariables = null;
	private VirtualFolderVariableDataModel pathPopupVariables = null;
	/**
	 * Stays null when the constructor gets a null share list.
	 */
	private TreeNode shareRoot = null;
	/**
	 * These three flags are set together by setSelectedNode, and only one of them is true after
	 * each call.
	 */
	private boolean displayShareInfo = false;
	private boolean displayFolderInfo = false;
	private boolean displayUsers = false;
	private AccessUserUI selectedUser = null;
	/**
	 * Null until the first removal; after that it gathers the VOs of every share and share user
	 * removed through deleteShare and removeUser.
	 */
	private List<SharedFileVO> removeShareList = null;
	
	public List<SharedFileVO> getRemoveShareList() {
		return removeShareList;
	}

	public void setRemoveShareList(List<SharedFileVO> removeShareList) {
		this.removeShareList = removeShareList;
	}

	private int domainId = 0;
    
    public VirtualFolderTree(VirtualFileVO vo,boolean allowSubfolderUserVariables,int domainId)
    {
    	// Passes no share list, so shareRoot stays null and no share tree is built.
    	this(vo,allowSubfolderUserVariables,allowSubfolderUserVariables,domainId,null);
    }

	public VirtualFolderTree(VirtualFileVO vo,boolean allowSubfolderUserVariables
    		,boolean allowSubfolderUserVariablesOnJSP,int domainId
    		,List<SharedFileVO> shareList)
    {
    	this.allowSubfolderUserVariables = allowSubfolderUserVariables;
    	this.allowSubfolderUserVariablesOnJSP = allowSubfolderUserVariablesOnJSP;
    	this.domainId = domainId;
    	displayFolderInfo = true;
    	// loadSubFolderVariables, reached through initialize, reads
    	// allowSubfolderUserVariablesOnJSP, so the fields above must be set before this call.
    	initialize(vo,shareList);
    	// the nodes of the tree being edited load their children through it
    	UIUtilities.getSession().setAttribute("folderTree", this);
    }
    
    public TreeNode getShareRoot() {
		return shareRoot;
	}

	private void initialize(VirtualFileVO vo,List<SharedFileVO> shareList)
    {
    	this.initializeModel(vo);
    	this.initializeShareModel(vo,shareList);
    	this.loadHomeDirectoryVariables();
    	this.loadSubFolderVariables();
    	// The popup models wrap the lists filled just above, so they must be built after both load
    	// calls or they would wrap null.
    	this.homeDirectoryPopupVariables = new VirtualFolderVariableDataModel(this.getHomeDirectoryVariables());
    	this.pathPopupVariables = new VirtualFolderVariableDataModel(this.getPathVariables());
    }
    
    /**
     * The first call loads the list in the current UI language; later calls return that same list
     * even if the language has changed since.
     */
    public synchronized List<SortableSelectItem> getAvailableFolderPermissions()
    {
    	if (this.availableFolderPermissions == null)
    		this.loadAvailableFolderPermissions();
    	return this.availableFolderPermissions;
    }
    
    private void loadAvailableFolderPermissions()
    {
    	this.availableFolderPermissions = 
    			WebUserFolderPermission.getAllPermissions(false,AdminClientUIUtilities.getCurrentLanguage()); 
    }
    
    /**
     * Differs from getAvailableFolderPermissions only in passing true to
     * WebUserFolderPermission.getAllPermissions.
     */
    public synchronized List<SortableSelectItem> getAvailableSubfolderPermissions()
    {
    	if (this.availableSubfolderPermissions == null)
    		this.loadAvailableSubfolderPermissions();
    	return this.availableSubfolderPermissions;    	
    }

    private void loadAvailableSubfolderPermissions()
    {
    	this.availableSubfolderPermissions = 
    		WebUserFolderPermission.getAllPermissions(true,AdminClientUIUtilities.getCurrentLanguage()); 
    }
    
    public synchronized List<SortableSelectItem> getAvailableFilePermissions()
    {
    	if (this.availableFilePermissions == null)
    		this.loadAvailableFilePermissions();
    	return this.availableFilePermissions;
    }
    
    private void loadAvailableFilePermissions()
    {
    	this.availableFilePermissions = 
    		WebUserFilePermission.getAllPermissions(true,AdminClientUIUtilities.getCurrentLanguage());    	
    }
    
    /**
     * When true, validateTree skips the home path checks.
     */
    public boolean isUseDefaultHomeDirectory()
    {
    	return this.useDefaultHomeDirectory;
    }
    
    public void setUseDefaultHomeDirectory(boolean value)
    {
    	this.useDefaultHomeDirectory = value;
    }
    
    /**
     * When false, validateTree skips the home path checks whatever useDefaultHomeDirectory says.
     */
    public boolean isHomeDirectoryAllowed()
    {
    	return this.homeDirectoryAllowed;
    }
    
    public void setHomeDirectoryAllowed(boolean allowed)
    {
    	this.homeDirectoryAllowed = allowed;
    }
    
    public TreeNode getRoot() 
    { 
        return root;   
    }
    
    /**
     * getHomeDirectory and validateTree read the first child of the root set here.
     */
    public void setRoot(TreeNode root)
    {
    	this.root = root;
    }
    
    /**
     * Inizializza root ed il nodo home con la vo passata
     * @param vo
     */
    private void initializeModel(VirtualFileVO vo)
    {  
    	this.root = new DefaultTreeNode("root", null);
    	VirtualFileVO allVO = null;

    	// With no VO, build a placeholder home: id 0, parent -1 (the value deleteFolder refuses),
    	// no permissions, no children, and an unspecified quota with a 100 MB default size.
    	if (vo == null)
    	{
    		allVO = new VirtualFileVO();
    		allVO.setAlias(getBundleString("label.homeAlias"));
    	    allVO.setRoot(true);
    	    allVO.setApplyToSubfolders(true);
    	    allVO.setFilePermissions(0);
    	    allVO.setFolderPermissions(0);
    	    allVO.setId(0);
    	    allVO.setParentId(-1);
    	    allVO.setType(VirtualFileVO.VirtualFileType.FOLDER);
    	    allVO.setChildren(new ArrayList<VirtualFileVO>());
    	    allVO.setDiskQuotaId(0);
    	    allVO.setDiskQuotaSize(100);
    	    allVO.setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
    	    allVO.setDiskQuotaUnit(DiskQuotaUnit.MB);
    	}
    	else 
    	{
    		// The caller's VO is changed in place: it is marked as root, its alias is replaced by
    		// the localized home alias, and its description is overwritten.
    		allVO = vo;
    	    allVO.setRoot(true);	
    	    allVO.setAlias(getBundleString("label.homeAlias"));

    	    // The defaults apply only when the option is not YES and the size is zero or less; for
    	    // example NOT_SPECIFIED with size 0 becomes 100 MB, while YES with size 0 keeps 0.
    	    if (allVO.getDiskQuotaOption() != DiskQuotaOption.YES &&
    			allVO.getDiskQuotaSize() <= 0)
    	    {
    		   // l'attributo e' vuoto, inizializzo con il default
    		   allVO.setDiskQuotaSize(100);
    		   allVO.setDiskQuotaUnit(DiskQuotaUnit.MB);
    	    }
    	    allVO.setDescription("This is the login directory");
    	}

    	this.folderMap.put(allVO.getId(),allVO.getParentId());
   	    TreeNode node = new DefaultTreeNode(
   	    		new VirtualFolderTreeNode(null,allVO), this.root);
   	    // The home starts expanded and selected, so the folder panel shows it first; its parent is
   	    // root, which setSelectedNode also expands.
   	    node.setExpanded(true);
   	    this.setSelectedNode(node);
   	    
   	    // The whole subtree is built at once, so every descendant already has a TreeNode and an
   	    // entry in folderMap.
   	    VirtualFolderTree.this.loadVirtualTreeChildren(node,allVO.getChildren());
    }
    
    /**
     * Recursive depth-first build: for each child VO it records id to parent id, wraps it with a
     * link to the parent wrapper, attaches a collapsed TreeNode and recurses, then replaces the
     * parent wrapper's child list with the new wrappers. On a null or empty list it returns at
     * once and leaves the parent wrapper's children untouched.
     */
    private void loadVirtualTreeChildren(TreeNode source,List<VirtualFileVO> children)
    {
    	if (children == null || children.isEmpty())
    		return;
	    // Sorts the caller's VO list in place, so the VO children keep this order and the TreeNode
	    // and wrapper lists match it.
	    Collections.sort(children);    		    		
	    List<VirtualFolderTreeNode> c = new ArrayList<VirtualFolderTreeNode>();
	    
		for (VirtualFileVO vo : children) 
		{
			this.folderMap.put(vo.getId(),((VirtualFolderTreeNode)source.getData()).getVo().getId());
			VirtualFolderTreeNode data = 
				new VirtualFolderTreeNode((VirtualFolderTreeNode)source.getData(),vo); 
			TreeNode node = new DefaultTreeNode(data, source);
			node.setExpanded(false);
			c.add(data);
			this.loadVirtualTreeChildren(node,vo.getChildren());
		}
		((VirtualFolderTreeNode)source.getData()).setChildren(c);	
    }
    
    /**
     * Builds fresh wrappers from the parent VO's children without touching the tree, folderMap or
     * the parent's own child list; a null VO child list gives an empty result.
     */
    public List<VirtualFolderTreeNode> loadChildren(VirtualFolderTreeNode parent)
    {
    	List<VirtualFolderTreeNode> children = new ArrayList<VirtualFolderTreeNode>();
    	if (parent.getVo().getChildren() != null)
    	{
    		for (VirtualFileVO vo : parent.getVo().getChildren())
    			children.add(new VirtualFolderTreeNode(parent,vo));
    	}    	
    	Collections.sort(children);
    	return children;
    }
    
	/**
	 * A null share list leaves shareRoot null. Otherwise the entries of shareList are wrapped with
	 * false and the VO's own share file children with true, then all of them are sorted together
	 * and hung flat under a new shareRoot.
	 */
	private void initializeShareModel(VirtualFileVO vo,List<SharedFileVO> shareList)
	{ 
		if (shareList != null)
		{
			List<ShareFolderTreeNode> l1 = new ArrayList<ShareFolderTreeNode>();
			List<SharedFileVO> l = vo.getShareFileChildren();
			
			for (SharedFileVO ffv : shareList)
				l1.add(new ShareFolderTreeNode(ffv,false));
			
			if (l != null)
				for (SharedFileVO ffv : l)
					l1.add(new ShareFolderTreeNode(ffv,true));
			
			this.shareRoot = new DefaultTreeNode("share root", null);
			Collections.sort(l1);

			// The DefaultTreeNode constructor attaches the node to shareRoot, so the result need
			// not be kept.
			for (ShareFolderTreeNode ffv : l1)
				new DefaultTreeNode(ffv,this.shareRoot);
		}
	}	
	
	public TreeNode getSelectedNode() 
	{
		return this.selectedNode;
	}
	
	/**
	 * The node must be non-null. A node holding a VirtualFolderTreeNode shows the folder panel and
	 * expands it and its parent, so it must have a parent. Any other data is cast to
	 * ShareFolderTreeNode: an incoming share shows the share info panel, any other share the users
	 * panel.
	 */
	public void setSelectedNode(TreeNode node)
	{
		// Clears the flag on the previous node so that only one node is marked selected.
		if (this.selectedNode != null)
			this.selectedNode.setSelected(false);		
		this.selectedNode = node;
		this.selectedNode.setSelected(true);
		if (this.selectedNode.getData() instanceof VirtualFolderTreeNode)
		{
			this.selectedNode.getParent().setExpanded(true);
			this.selectedNode.setExpanded(true);
			this.selectedFolder = (VirtualFolderTreeNode)node.getData();
			this.selectedShare = null;
			this.displayFolderInfo = true;
			this.displayShareInfo = false;
			this.displayUsers = false;
		}
		else
		{
			this.selectedShare = (ShareFolderTreeNode)node.getData();
			this.selectedFolder = null;
			this.displayFolderInfo = false;			
			
			if (this.selectedShare.isIncoming())
			{
				this.displayShareInfo = true;
				this.displayUsers = false;
			}
			else
			{
				this.displayUsers = true;
				this.displayShareInfo = false;
			}
		}
	}
	
	public VirtualFolderTreeNode getSelectedFolder() 
	{
		return selectedFolder;
	}
	
	public void setSelectedFolder(VirtualFolderTreeNode folder)
	{
		this.selectedFolder = folder;
	}
	
	public void deleteFolder()
	{
		// Only a folder whose VO parent id is -1 is refused; this holds for a home built from
		// scratch.
		if (this.selectedFolder.getVo().getParentId() == -1)
		{
		   UIUtilities.addError(getBundleString("error.rootDeletionNotAllowed"));
		   return;
		}
		
		this.folderMap.remove(Integer.valueOf(this.selectedFolder.getVo().getId()));
		
		// se click su delete ho per forza un parent nell'albero
		DefaultTreeNode parent = (DefaultTreeNode)this.selectedNode.getParent();
		VirtualFolderTreeNode pfs = (VirtualFolderTreeNode)parent.getData();
		pfs.getChildren().remove(this.selectedFolder);
		pfs.getVo().getChildren().remove(this.selectedFolder.getVo());
		parent.getChildren().remove(this.selectedNode);		
		// Moving the selection to the parent keeps selectedFolder and selectedNode pointing at a
		// folder that is still in the tree.
		this.setSelectedNode(parent);
	}
	
	/**
	 * Returns the VO of root's first child, or null when root has no children.
	 */
	public VirtualFileVO getHomeDirectory()
	{
		Iterator<TreeNode> iterator = this.root.getChildren().iterator();
		if (iterator.hasNext())
			return ((VirtualFolderTreeNode)iterator.next().getData()).getVo();
		return null;
	}
	
	public void onNodeSelect(NodeSelectEvent event) 
	{
		this.setSelectedNode(event.getTreeNode());
	}
	
	/**
	 * Needs selectedFolder and selectedNode to refer to the same folder, as setSelectedNode leaves
	 * them. The new folder copies the selected folder's folder and subfolder permission lists and
	 * gets the usual quota defaults.
	 */
	public void addFolder()
	{
	    List<VirtualFolderTreeNode> children = this.selectedFolder.getChildren();		

	  	VirtualFileVO vo = new VirtualFileVO();
        // Post-increment: the first call records key 1, the next key 2.
        int fc = this.folderCount++; 

	  	vo.setId(0);
	    vo.setParentId(this.selectedFolder.getVo().getId());	    
	    // An empty alias fails validateTreeNode's alias check until the user names the folder.
	    vo.setAlias("");
    	vo.setApplyToSubfolders(true);
	    vo.setType(VirtualFileVO.VirtualFileType.FOLDER);
  	    vo.setDiskQuotaId(0);
  	    vo.setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
  	    vo.setDiskQuotaSize(100);
  	    vo.setDiskQuotaUnit(DiskQuotaUnit.MB);    

	    VirtualFolderTreeNode node = new VirtualFolderTreeNode(this.selectedFolder, vo);
	    node.setFolderPermissions(this.selectedFolder.getFolderPermissions());
	    node.setSubfolderPermissions(this.selectedFolder.getSubfolderPermissions());
	    children.add(node);
	    
        this.folderMap.put(fc, this.selectedFolder.getVo().getId());	    
	    this.selectedFolder.getVo().addChild(vo);
	    // Only the wrapper list is re-sorted; the new TreeNode below is appended after its
	    // siblings.
	    Collections.sort(this.selectedFolder.getChildren()); 
	    this.setSelectedNode(new DefaultTreeNode(node, this.selectedNode));
	}
	
	/**
	 * Runs the home path checks only when a home directory is allowed and is not the default; an
	 * empty path adds its own error and is still passed to validateFilePath. The walk writes the
	 * encoded permission ints into the VOs even when an exception is thrown afterwards.
	 */
	public void validateTree() throws ValidationException
	{        
        List<Message> messages = new ArrayList<Message>();
        
        // verifico che la home sia una directory valida
        if (this.homeDirectoryAllowed && !this.useDefaultHomeDirectory)
        {
        	// se la home directory non e' quella di default, 
        	// devo specificare un path
        	if (StringUtilities.isEmpty(this.getHomeDirectory().getPath()))
        	{
        		String error = getBundleString("error.homeDirectoryRequired");
        		messages.add(
        				new Message(Message.Severity.ERROR,error));
        	}
   	        
   	        if (!ResourcePathUtilities.validateFilePath("homeDirectory",
   	        		this.getHomeDirectory().getPath()))
   	        {
   	        	String error = MessageFormat.format(
   	        			CommonMessages.getUIString("error.resourceDir",AdminClientUIUtilities.getCurrentLanguage()) 
   	        			,this.getHomeDirectory().getPath());
   	        	messages.add(
    				new Message(Message.Severity.ERROR,error));
   	        }
        }

   	    // root must have at least one child, otherwise get(0) throws.
   	    this.validateTreeNode(messages,(VirtualFolderTreeNode)
   	    		this.root.getChildren().get(0).getData());
    	
    	if (messages.size() > 0)
    		throw new ValidationException(messages);
	}
	
	/**
	 * For each node, it first encodes its own permissions into the VO, then checks each child's
	 * alias and path and recurses into it. The duplicate set is new for each node, so aliases are
	 * compared only among siblings and without regard to case: "Docs" and "docs" under one parent
	 * give a duplicateAlias error.
	 */
	private void validateTreeNode(List<Message> messages,VirtualFolderTreeNode node)
	{
	   Set<String> checkDuplicateAlias = new HashSet<>(node.getChildren().size());
	   // prima valido il parent del figlio
	   if (node.getVo().getType().equals(VirtualFileVO.VirtualFileType.FOLDER))
	   {
	   	   // valida solo nel caso di cartella
	       // la cartella puo' avere sia folder che subfolder perms
	       if (!node.getVo().isApplyToSubfolders() &&
	    		   node.getSubfolderPermissions().size() > 0)
	       {
	   	      String error = MessageFormat.format(
	   	    		  getBundleString("error.invalidSubfolderPermissions"),
	   	    		  node.getVo().getAlias());
	   	      messages.add(
   				  new Message(Message.Severity.ERROR,error));	   	   
	       }
	   	
    	   // Subfolder permissions are added before folder permissions, and both go into the
    	   // single int the VO holds.
    	   List<String> p = new ArrayList<String>();
    	   for (String perm : node.getSubfolderPermissions())
    	      p.add(perm);
	   	
    	   for (String perm : node.getFolderPermissions())
    		   p.add(perm);

    	   // compongo le permessi della directory e li setto
    	   int perm = WebUserFolderPermission.encode(p);
    	   node.getVo().setFolderPermissions(perm);
	   }
	   else
	   {
	   	  int fperm = WebUserFilePermission.encode(
	   			  node.getFilePermissions());
	      node.getVo().setFilePermissions(fperm);
	   }
	   // poi valido i figli
	   for (VirtualFolderTreeNode ffn : node.getChildren())
	   {
          String alias = ffn.getVo().getAlias();
          if (StringUtilities.isEmpty(alias))
	      {
	   	      String error = MessageFormat.format(getBundleString("error.aliasRequired"),ffn.getVo().getAlias());
    	      messages.add(
   				  new Message(Message.Severity.ERROR,error));
	   	      // The break stops this sibling loop: for children A (empty alias) and B, only A's
	   	      // error is reported, and B's subtree is neither validated nor has its permissions
	   	      // encoded.
	   	      break;
	      }
          
          String path = ffn.getVo().getPath();
          if (StringUtilities.isEmpty(path))
          {
    	   	  String error = MessageFormat.format(getBundleString("error.pathRequired"),ffn.getVo().getAlias());
        	  messages.add(
   				  new Message(Message.Severity.ERROR,error));
          }
	      
	      if (!checkDuplicateAlias.add(alias.toLowerCase()))
	      {
    	   		 String error = MessageFormat.format(getBundleString("error.duplicateAlias"),alias);
      			 messages.add(
 				     new Message(Message.Severity.ERROR,error));
	      }

	      if (!StringUtilities.isEmpty(path))
	      {
	         List<Message> l = WebUserCreationUtilities.validateVirtualFilePath(alias, path, 
	        		 AdminClientUIUtilities.getCurrentPrincipal(), this.allowSubfolderUserVariables,this.domainId);	      
	         if (l.size() > 0)
	         {
        		 messages.addAll(l);	        	 
	         }
	      }
	      this.validateTreeNode(messages,ffn);
	   }
	}


	public boolean isShowHomeDirectoryVariables() {
		return showHomeDirectoryVariables;
	}

	public void setShowHomeDirectoryVariables(boolean showHomeDirectoryCriteria) {
		this.showHomeDirectoryVariables = showHomeDirectoryCriteria;
	}

	public HtmlPanelGrid getDiskQuotaSizePanel() {
		return diskQuotaSizePanel;
	}

	public void setDiskQuotaSizePanel(HtmlPanelGrid diskQuotaSizePanel) {
		this.diskQuotaSizePanel = diskQuotaSizePanel;
	}

	public HtmlSelectOneMenu getDiskQuotaOption() {
		return diskQuotaOption;
	}

	public void setDiskQuotaOption(HtmlSelectOneMenu diskQuotaOption) {
		this.diskQuotaOption = diskQuotaOption;
	}
	
	public List<VirtualFolderVariable> getHomeDirectoryVariables()
	{
		return this.homeDirectoryVariables;
	}
	
	
	private void loadHomeDirectoryVariables()
	{
		this.homeDirectoryVariables = new ArrayList<VirtualFolderVariable>();
		this.homeDirectoryVariables.add(this.createVariable("user.name"));
		this.homeDirectoryVariables.add(this.createVariable("user.firstName"));
		this.homeDirectoryVariables.add(this.createVariable("user.lastName"));
		this.homeDirectoryVariables.add(this.createVariable("user.organization"));
		this.homeDirectoryVariables.add(this.createVariable("user.email"));		
	}
	
	public List<VirtualFolderVariable> getPathVariables()
	{
		return this.pathVariables;
	}
	
	/**
	 * homeDirectory is always offered first; the five user.* variables follow only when
	 * allowSubfolderUserVariablesOnJSP is true.
	 */
	private void loadSubFolderVariables()
	{
		this.pathVariables = new ArrayList<VirtualFolderVariable>();
		this.pathVariables.add(this.createVariable("homeDirectory"));	
		if (this.allowSubfolderUserVariablesOnJSP)
		{
			this.pathVariables.add(this.createVariable("user.name"));
			this.pathVariables.add(this.createVariable("user.firstName"));
			this.pathVariables.add(this.createVariable("user.lastName"));
			this.pathVariables.add(this.createVariable("user.organization"));
			this.pathVariables.add(this.createVariable("user.email"));
		}
	}

	/**
	 * Builds both keys from the criteria: "user.email" reads "variable.user.email" for the name
	 * and "variable.user.email.description" for the description.
	 */
	private VirtualFolderVariable createVariable(String criteria)
	{
		String a = "variable.".concat(criteria);
		String description = a.concat(".description");
		return new VirtualFolderVariable(getBundleString(a),getBundleString(description));		
	}
	
	public VirtualFolderVariableDataModel getHomeDirectoryPopupVariables()
	{
		return this.homeDirectoryPopupVariables;
	}
	
	public VirtualFolderVariableDataModel getPathPopupVariables()
	{
		return this.pathPopupVariables;
	}
	
	public VirtualFolderVariable getSelectedVariable() {
		return selectedVariable;
	}

	public void setSelectedVariable(VirtualFolderVariable selectedVariable) {
		this.selectedVariable = selectedVariable;
	}
	
	public int getDomainId() {
		return domainId;
	}

	public boolean isDisplayShareInfo() {
		return displayShareInfo;
	}

	public void setDisplayShareInfo(boolean displayShareInfo) {
		this.displayShareInfo = displayShareInfo;
	}

	public boolean isDisplayFolderInfo() {
		return displayFolderInfo;
	}

	public void setDisplayFolderInfo(boolean displayFolderInfo) {
		this.displayFolderInfo = displayFolderInfo;
	}

	public boolean isDisplayUsers() {
		return displayUsers;
	}

	public void setDisplayUsers(boolean displayUsers) {
		this.displayUsers = displayUsers;
	}

	/**
	 * Looks the bundle up on each call in the current UI language; ResourceBundle.getString throws
	 * MissingResourceException for an unknown key.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.VirtualFolderMessages",
    			   AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	public ShareFolderTreeNode getSelectedShare() {
		return selectedShare;
	}

	public void setSelectedShare(ShareFolderTreeNode selectedShare) {
		this.selectedShare = selectedShare;
	}

	public void setSelectedUser(AccessUserUI selectedUser) {
		this.selectedUser = selectedUser;
	}

	public AccessUserUI getSelectedUser() {
		return selectedUser;
	}
	
	public void rowClicked(ActionEvent ev)
	{
		this.selectedUser = (AccessUserUI)TableUtilities.getSelectedRowObject(ev);
	}
	
	/**
	 * Does nothing when no user is selected; otherwise selectedShare must be non-null. Returning
	 * null keeps JSF on the same view.
	 */
	public String removeUser()
	{
		if (this.selectedUser != null)
		{
			if (this.removeShareList == null)
				this.removeShareList = new ArrayList<SharedFileVO>();
			this.removeShareList.add(this.selectedUser.getVO());
			this.selectedShare.getUserList().remove(this.selectedUser);
		}
		return null;
	}
	
	/**
	 * Marks the share for removal and drops the first share node whose data is this exact object
	 * (compared with ==). It then selects the home folder, which switches the panels back to the
	 * folder view and clears selectedShare.
	 */
	public String deleteShare()
	{
	   if (this.selectedShare != null)
	   {
		   Iterator<TreeNode> it = this.shareRoot.getChildren().iterator();
		   if (this.removeShareList == null)
			   this.removeShareList = new ArrayList<SharedFileVO>();

		   this.removeShareList.add(this.selectedShare.getVo());   
		   
		   while (it.hasNext())
		   {
			   TreeNode node = it.next();
			   if (node.getData() == this.selectedShare)
			   {
				   it.remove();				   
				   break;
			   }
		   }
		   this.setSelectedNode(this.root.getChildren().get(0));		   
	   }
	   return null;
	}

}

/*
 * Backs an admin page that browses one web user's GoDrive file system, either the active items or
 * the trash bin, as chosen by viewType. setUser must be called first: it checks for a root
 * workspace and, if one exists, initView builds the breadcrumbs and selected item from that root.
 * Rows are loaded lazily. Every navigation or view change sets items to null, and the next
 * getItems call rebuilds the rows through loadRows from the breadcrumbs' current workspace, sorted
 * by the current column and order. prepareSharedSummaryModal gathers the shares, registrations and
 * links for one row. Disk usage is fetched on first use and kept.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.DiskUsage;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.comm.request.GetUsersWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.GetUsersWithAccessResponse;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.links.LinkUI;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.ga.ui.wc.godrive.GoDriveBreadcrumbs;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareItemUI;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareRegistrationUI;
import com.evtenia.ga.ui.wc.godrive.share.ISharedItem;
import com.evtenia.license.gen2.LicenseException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewWebUserGoDriveFileSystemForm implements Serializable {
	private static final long serialVersionUID = 2614690173638476395L;
	private static Logger LOGGER = LoggerFactory.getLogger(ViewWebUserGoDriveFileSystemForm.class);
    /**
     * PROPERTY_FILE is handed to the UI item wrappers, while BUNDLE is used by getString; both
     * name the same bundle.
     */
    private static final String PROPERTY_FILE = "com.evtenia.ga.ui.admin.webusers.ViewWebUserGoDriveFileSystem";
    /**
     * viewType values are compared case-insensitively against "1" (active) and "2" (trash). Any
     * other value makes loadRows fetch no children.
     */
    private static final String ITEM_VIEW_ACTIVE = "1";
    private static final String ITEM_VIEW_TRASHBIN = "2";
    private static final String BUNDLE = "com.evtenia.ga.ui.admin.webusers.ViewWebUserGoDriveFileSystem";

    private WebUserVO user = null;
	/**
	 * null means "must reload"; getItems calls loadRows whenever it finds null.
	 */
	private ViewWUGoDriveFileSystemDataModel items = null;
	private GoDriveItemUI selectedItem = null;
	private GoDriveItemUI sharedItem = null;
	private GoDriveBreadcrumbs navigation = null;
    private boolean hasRootWorkspace = false;
    
    private String sortColumn = null;
    private String sortOrder = null;
    /**
     * Rebuilt in loadRows and in onSort; null until one of them runs, which sort() relies on.
     */
    private GoDriveItemUIComparator comparator = null;

    private DiskUsage diskUsage = null;
    private List<ISharedItem> sharedItems = null;
    private List<LinkUI> links = null;
    private String viewType = ITEM_VIEW_ACTIVE;
    
    /**
     * Initial table order is by name, ascending.
     */
    public ViewWebUserGoDriveFileSystemForm()
    {
        sortColumn = "name";
        sortOrder = "ascending";
    }

    public void setUser(WebUserVO user)
    {
        this.user = user;

        try
        {
            // Without a root workspace, initView is skipped and navigation and selectedItem stay
            // null. The flag is exposed through isGoDriveFileSystemEstablished.
            hasRootWorkspace = 
                GoDriveAPI.hasRootWorkspace(AdminClientUIUtilities.getAdminUserSession(), this.user.getId());

            if(hasRootWorkspace)
                initView();
        }
        catch(Exception e)
        {
        	LOGGER.error(e.getMessage(),e);
            UIUtilities.addError(e.getMessage());
        }
    }

    /**
     * Called after viewType changes. It rebuilds the view from the root workspace, so the
     * breadcrumbs return to the top and the rows reload.
     */
    public void viewChanged()
    {
    	try
		{
			initView();
		}
		catch(Exception e)
		{
        	LOGGER.error(e.getMessage(),e);
            UIUtilities.addError(e.getMessage());
		}
    }
    
    private void initView() throws DAOException, LicenseException
    {
		GoDriveItemVO rootWorkspace = 
			GoDriveAPI.getRootWorkspace(AdminClientUIUtilities.getAdminUserSession(), user.getId());

		// In trash view the fetched root item is renamed to the trash label, so the breadcrumb
		// root and the selected item show that label instead of the workspace name.
		if(viewType.equalsIgnoreCase(ITEM_VIEW_TRASHBIN))
			rootWorkspace.setName(getString("label.trashbin"));

		GoDriveFolder folder = new GoDriveFolder(rootWorkspace, null);

		navigation = new GoDriveBreadcrumbs(folder, true, AdminClientUIUtilities.getCurrentLanguage());
		selectedItem = 
			new GoDriveItemUI(AdminClientUIUtilities.getCurrentLanguage(), PROPERTY_FILE, rootWorkspace, user);
        // Clearing items makes the next getItems call reload rows for the new root.
        items = null;
    }

	public ViewWUGoDriveFileSystemDataModel getItems()
	{
        if(items == null)
            loadRows();

        return items;
	}
    
    private void loadRows()
    {
    	List list = new ArrayList();
    	
        try
        {
        	// Rows always come from the breadcrumbs' current workspace, which navigateTo and
        	// folderNameClicked move.
        	int id = navigation.getCurrentWorkspace().getId();
        	List children = null;
        	
        	/*
        	 * If user selected active files documents, load them from first level workspace...
        	 */
        	if(viewType.equalsIgnoreCase(ITEM_VIEW_ACTIVE))
        		children = GoDriveAPI.getWorkspaceChildren(id, user.getId(), true);
        	
        	if(viewType.equalsIgnoreCase(ITEM_VIEW_TRASHBIN))
        	{
        		// At the top level of the trash view (current workspace has no parent), id 0 is
        		// passed to getTrash instead of the root workspace's id.
        		if(navigation.getCurrentWorkspace().getParent()==null)
        			id = 0;
        			
        		children = GoDriveAPI.getTrash(id, user.getId());
        	}
        			
            comparator = new GoDriveItemUIComparator(sortColumn, sortOrder);

            // If no children list was obtained, items stays null. getRowCount then reports 0, and
            // each getItems call retries the load.
            if(children!=null)
            {
            	Iterator iterator = children.iterator();
            	GoDriveItemVO vo = null;
            	while(iterator.hasNext())
            	{
            		vo = (GoDriveItemVO)iterator.next();
                    list.add(new GoDriveItemUI(AdminClientUIUtilities.getCurrentLanguage(), PROPERTY_FILE, vo, user));
            	}
            	
            	// Sorting happens once per load, using the column and order stored at that moment.
            	Collections.sort(list, comparator);
            	items = new ViewWUGoDriveFileSystemDataModel(list);
            }
        }
        catch(Throwable e)
        {
        	LOGGER.error(e.getMessage(),e);
            UIUtilities.addError(e.getMessage());
        }
    }
    
    /**
     * Stores the event's column and order. The comparator used by sort() is built with
     * "ascending", while the stored order applies when loadRows next rebuilds the comparator.
     */
    public void onSort(SortEvent event)
    {
        this.sortColumn = JSFUtilities.getSortColumn(event);
        this.sortOrder = JSFUtilities.getSortOrder(event);
        this.comparator = new GoDriveItemUIComparator(sortColumn, "ascending");
    }

    /**
     * Row comparison callback for the table; it casts both arguments to GoDriveItemUI.
     */
    public int sort(Object a, Object b)
    {
        return comparator.compare((GoDriveItemUI)a, (GoDriveItemUI)b);
    }

    public String getFormattedSize(GoDriveItemVO vo)
    {
        return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(),
                vo.getCurrentFileSize(), false, true);
    }
    
    /**
     * Returns null, not "", for a null timestamp.
     */
    public String getFormattedTimestamp(java.sql.Timestamp timestamp)
    {
        String formatted = null;

        if(timestamp!=null)
            return UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), timestamp);

        return formatted;
    }

    public String getRoleName(GoDriveItemVO vo)
    {
        return GoDriveRoleCache.getInstance().getRole(vo.getRoleId()).getName();
    }
    
    public String getUsername(int userId)
    {
        return WebUserProfileCache.getInstance().getProfile(userId).getUserName();
    }
    
    public GoDriveBreadcrumbs getNavigation()
    {
        return navigation;
    }

	public WebUserVO getUser() {
		return user;
	}

	/**
	 * Reports 0 while rows are not loaded, and does not trigger a load itself.
	 */
	public int getRowCount()
	{
		if(items == null)
			return 0;
		
		return items.getRowCount();
	}

	public void navigateTo(GoDriveFolder folder)
	{
		try
		{
			// Moves the breadcrumbs to the folder, then reloads the folder as the viewed user sees
			// it, with no lock check, so the selected item reflects that user's view. It clears
			// the rows so they reload for that folder.
			navigation.navigateTo(folder.getId());
            GoDriveItemVO itemByUser =
                GoDriveAPI.getItemByUser(AdminClientUIUtilities.getAdminUserSession(), folder.getId(), user.getId(), false,
                                            false, GoDriveLockCheckType.NONE);
			selectedItem = new GoDriveItemUI(AdminClientUIUtilities.getCurrentLanguage(), PROPERTY_FILE, itemByUser, user);
			items = null;
		}
		catch(Exception e)
		{
        	LOGGER.error(e.getMessage(),e);
            UIUtilities.addError(e.getMessage());
		}
	}
	

	public void viewItemClicked(ActionEvent event)
	{
		Object selectedRow = TableUtilities.getSelectedRowObject(event);
		selectedItem = (GoDriveItemUI)selectedRow;
	}

	/**
	 * The clicked row becomes the selected item and is pushed onto the breadcrumbs. Rows are
	 * cleared so the folder's contents load on the next getItems call.
	 */
	public void folderNameClicked(ActionEvent event)
	{
		Object selectedRow = TableUtilities.getSelectedRowObject(event);
		selectedItem = (GoDriveItemUI) selectedRow;

		navigation.goIn(selectedItem);
        items = null;
	}
	
	/**
	 * Fills sharedItems and links for the clicked row, in three steps. The users-with-access call
	 * sits outside any try, so its failure propagates to the caller. Only a successful response
	 * adds entries, and the viewed user's own entry is skipped. The registration and link steps
	 * each catch their own errors, so a failure there keeps what earlier steps added.
	 */
	public void prepareSharedSummaryModal(ActionEvent event)
	{
		Object selectedRow = TableUtilities.getSelectedRowObject(event);
		sharedItem = (GoDriveItemUI)selectedRow;

        GetUsersWithAccessResponse resp = 
            GoDriveAPI.getUsersWithAccess(
                new GetUsersWithAccessRequest(AdminClientUIUtilities.getAdminUserSession(), user.getId(), sharedItem.getItemId()));

        // Replaced on every call, so entries from a previously opened row never carry over.
        sharedItems = new ArrayList<ISharedItem>(10);
        if(resp.isSuccessful())
        {
        	Iterator iterator = resp.getFileUsers().iterator();
        	GoDriveItemVO vo = null;
        	GoDriveShareItemUI shareItem = null;
        	
        	while(iterator.hasNext())
        	{
        		vo = (GoDriveItemVO)iterator.next();
        		
        		if(vo.getUserId() != user.getId())
        		{
        			shareItem = new GoDriveShareItemUI(AdminClientUIUtilities.getCurrentLanguage(), PROPERTY_FILE, vo, vo.getUserId());
        			sharedItems.add(shareItem);
        		}
        	}
        }

        try
        {
        	java.util.List<RegistrationTokenVO> registrations = GoDriveAPI.getRegistrationsForItem(sharedItem.getItemId());
        	Iterator iterator = registrations.iterator();
        	RegistrationTokenVO vo = null;
        	GoDriveShareRegistrationUI shareItem = null;
        	
        	while(iterator.hasNext())
        	{
        		vo = (RegistrationTokenVO)iterator.next();
        		// Registrations have no user, so -1 is passed as the user id.
        		shareItem = new GoDriveShareRegistrationUI(AdminClientUIUtilities.getCurrentLanguage(), PROPERTY_FILE, vo, -1);
        		sharedItems.add(shareItem);
        	}
        }
        catch(Exception e)
        {
        	LOGGER.error("Error loading items", e);
        }
        
        links = new ArrayList<LinkUI>(10);
        try
        {
			// The local iterator is also named links, so the field must be reached through
			// this.links. Each link is built with the viewed user's domain site URL.
			Iterator links = GoDriveAPI.getLinks(sharedItem.getItemId()).iterator();
			LinkVO vo = null;
			while(links.hasNext())
			{
				vo = (LinkVO)links.next();
				this.links.add(new LinkUI(vo, vo.getCreatedById(), user.getDomain().getSiteUrl(),PROPERTY_FILE));
			}

        	
		}
        catch(DAOException e)
		{
        	LOGGER.error("Error loading items", e);
		}
        
	}

	public GoDriveItemUI getSelectedItem()
	{
		return selectedItem;
	}
	
	/**
	 * Shows the trash label when the trash view is at its root workspace, otherwise the item name.
	 * selectedItem must be non-null, which initView guarantees once setUser has found a root
	 * workspace.
	 */
	public String getSelectedItemName()
	{
		StringBuffer buffer = new StringBuffer();
		
		if(selectedItem.getVo().isRootWorkspace() && viewType.equalsIgnoreCase(ITEM_VIEW_TRASHBIN))
			buffer.append(getString("label.trashbin"));
		else
			buffer.append(selectedItem.getName());
		
		return buffer.toString();
	}

	public void setSelectedItem(GoDriveItemUI selectedItem)
	{
		this.selectedItem = selectedItem;
	}

	public GoDriveItemUI getSharedItem()
	{
		return sharedItem;
	}

	public void setSharedItem(GoDriveItemUI sharedItem)
	{
		this.sharedItem = sharedItem;
	}

	/**
	 * @return the hasRootWorkspace
	 */
	public boolean isGoDriveFileSystemEstablished()
	{
		return hasRootWorkspace;
	}
    
    public String getDiskUsageFormatted()
    {
		String result = "";
		if (getDiskUsage() == null)
			return result;

		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), 
				getDiskUsage().getBytesUsed(), true, true, true);
    }

	public String getDiskUsageLimitFormatted()
	{
		String result = "";
		if (getDiskUsage() == null)
			return result;

		return FileSizeFormatter.format(
				DPASettings.getCurrentSettings().getLocale(), getDiskUsage().getLimit(), true, true, false);
	}

	/**
	 * Clamped to 100 for display, for example 130 becomes 100. Returns 0 when disk usage could not
	 * be fetched.
	 */
	public long getDiskUsagePercent()
	{
		long percent = 0;
		if (getDiskUsage() == null)
			return percent;

		long usagePercent = getDiskUsage().getUsagePercent();
		if(usagePercent > 100)
			usagePercent = 100;

		return usagePercent;
	}

	/**
	 * Disk usage is fetched once and cached; if the fetch fails it stays null and is tried again
	 * on the next call, and the formatting getters then show nothing.
	 */
	private DiskUsage getDiskUsage()
    {
        if(diskUsage==null)
        {
            try
            {
                diskUsage = GoDriveAPI.getUserDiskUsage(user);
            }
            catch(Exception e)
            {
            	LOGGER.error("Error retrieving user disk usage", e);
            }
        }   

        return diskUsage;
    }
    
    public String getDisplayDiskUsage()
    { 
        // Joins used and limit with HTML non-breaking-space entities around the separator label,
        // giving "<used>&#160;<separator>&#160;<limit>". If the usage fetch failed, both sides are
        // empty.
        return getDiskUsageFormatted().trim() + "&#160;" + 
            getString("diskUsage.separator") +
            "&#160;" +
            getDiskUsageLimitFormatted().trim();
    }

	/**
	 * @return the sharedItems
	 */
	public List<ISharedItem> getSharedItems()
	{
		return sharedItems;
	}

	/**
	 * @param sharedItems the sharedItems to set
	 */
	public void setSharedItems(List<ISharedItem> sharedItems)
	{
		this.sharedItems = sharedItems;
	}

	/**
	 * @return the links
	 */
	public List<LinkUI> getLinks()
	{
		return links;
	}

	/**
	 * @param links the links to set
	 */
	public void setLinks(List<LinkUI> links)
	{
		this.links = links;
	}



	public String getViewType()
	{
		return viewType;
	}

	public void setViewType(String viewType)
	{
		this.viewType = viewType;
	}

    /**
     * Static lookup in this page's bundle for the current admin language; an unknown key throws
     * MissingResourceException.
     */
    public static String getString(String key){
        return ResourceBundle.getBundle(BUNDLE,
                com.evtenia.ga.ui.admin.AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }

}

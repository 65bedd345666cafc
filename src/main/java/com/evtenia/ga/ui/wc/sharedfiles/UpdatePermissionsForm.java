/*
 * Edits the permissions granted on one share, which is either an existing shared-file record or a
 * pending registration token. The constructors copy the permission bitmask, share name, subfolder
 * flag and share id, then resolve the shared resource in the current user's file system. The
 * choosable permission lists are built lazily from that resource's own bits, and the selected
 * lists are decoded from the granted bitmask. `updatePermissions` encodes the selections back into
 * a mask, saves it through the record or the token, and runs an optional script callback.
 */
package com.evtenia.ga.ui.wc.sharedfiles;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermissionInfo;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermissionInfo;
import com.evtenia.dpa.jsf.SortableSelectItem;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.sharedfiles.SharedFileUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePermissionsForm
	implements Serializable
{
	private static final long 						serialVersionUID 			= 3400161247942380672L;
	private final static Logger 					LOGGER 						= LoggerFactory.getLogger(UpdatePermissionsForm.class);
	public static final String 						MESSAGE_FILE				= "com.evtenia.ga.webclient.ShareVirtualFile";
	
	private List<SortableSelectItem> 				availableFolderPermissions	= null;
	private List<SortableSelectItem> 				availableSubfolderPermissions= null;
	private List<SortableSelectItem> 				availableFilePermissions	= null;
	private List<String>							filePermissions, folderPermissions, subfolderPermissions;
	private boolean									subfolderAccess				= false;
	/**
	 * Granted bitmask from the record or token; the selected file, folder and subfolder lists are
	 * decoded from it on first read.
	 */
	private int										permissions					= 0;
	/**
	 * Set only by the token constructor; `updatePermissions` uses it when `item` is null.
	 */
	private RegistrationTokenVO						registrationToken			= null;
	private String									jsCallback					= null;
	/**
	 * Non-null selects the record update path; the no-arg constructor sets an empty record, so
	 * that path is chosen there too.
	 */
	private SharedFileVO							item						= null;
	private String									shareName					= null;
	private int										shareId						= 0;
	/**
	 * Stays null when the lookup fails, and then every available-permissions getter returns null.
	 */
	private ServiceFile								serviceFile					= null;
	/**
	 * Taken from the resource's virtual-file `applyToSubfolders` flag; false when the lookup
	 * fails.
	 */
	private boolean									showSubFolderAccess			= false;
	private SharedFileUI							uiItem						= null;
	

	public UpdatePermissionsForm()
	{
		super();
		this.item = new SharedFileVO();
	}
	
	public UpdatePermissionsForm(RegistrationTokenVO registrationTokenVO, 
								 String jsCallback,
								 SharedFileUI uiItem)
	{
		super();
		this.registrationToken = registrationTokenVO;
		this.jsCallback = jsCallback;
		this.permissions = this.registrationToken.getPermissions();
		this.shareName = this.registrationToken.getShareName();
		this.subfolderAccess = this.registrationToken.isSubfolderAccess();
		this.shareId = this.registrationToken.getShareFolderId();
		this.uiItem = uiItem;
		
		this.loadServiceFile();
	}// END UpdatePermissionsForm
	
	public UpdatePermissionsForm(SharedFileVO item,
								 String jsCallback,
								 SharedFileUI uiItem)
	{
		super();
		this.item = item;
		this.jsCallback = jsCallback;
		this.permissions = this.item.getPermissions();
		this.shareName = item.getShareName();
		this.subfolderAccess = item.isSubFolderAccess();
		this.shareId = item.getId();
		this.uiItem = uiItem;
		
		this.loadServiceFile();
	}// END UpdatePermissionsForm
		
	private void loadServiceFile()
	{
		// The stored path is preferred; when it is empty the share name is used at the root, e.g.
		// "Docs" becomes "/Docs".
		String resourcePath = SharedFileAPI.getPath(WebClientUIUtilities.getCurrentUser().getId(), this.shareId);
		if (StringUtilities.isEmpty(resourcePath))
			resourcePath = "/" + this.shareName;
		try
		{
			this.serviceFile = WebClientUIUtilities.getCurrentUserFileSystem().getFile(resourcePath);
			this.showSubFolderAccess = ServiceFileSystemUtilities.createVirtualFile(this.serviceFile).isApplyToSubfolders();
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/*******************************************************************************************************************/
	public boolean isAllowSubfolderAccess()
	{
		return this.subfolderAccess;
	}
	
	public void setFilePermissions(List<String> filePermissions)
	{
		this.filePermissions = filePermissions;
	}
	
	public void setFolderPermissions(List<String> folderPermissions)
	{
		this.folderPermissions = folderPermissions;
	}
	
	public void setSubfolderPermissions(List<String> subfolderPermissions)
	{
		this.subfolderPermissions = subfolderPermissions;
	}
		
	public void setAllowSubfolderAccess(boolean subfolderAccess)
	{
		this.subfolderAccess  = subfolderAccess;
	}
	
	public List<SortableSelectItem> getAvailableFolderPermissions() 
	{
		if (this.availableFolderPermissions == null)
			this.loadFolderPermissions();
		return this.availableFolderPermissions;
	}
	
	private void loadFolderPermissions()
	{
		if (this.serviceFile != null)
		{	
			// CHECKSUM, OVERWRITE and APPEND are cleared from the resource's folder bits, so those
			// three are never offered as folder permissions.
			int permissionBits = this.serviceFile.getServiceFileInfo().getFolderPermissions() 
								 & ~WebUserFolderPermission.CHECKSUM
								 & ~WebUserFolderPermission.OVERWRITE
								 & ~WebUserFolderPermission.APPEND;
			// The false flag keeps only the permissions that are not subfolder permissions.
			this.availableFolderPermissions = this.getFolderPermissions(permissionBits, false);								 

			/** Remove checksum, overwrite and append from the available permissions **/
			Iterator<SortableSelectItem> it = this.availableFolderPermissions.iterator();
			while(it.hasNext())
			{
				SortableSelectItem item = it.next();
				if (item.getValue().equals(String.valueOf(WebUserFolderPermission.CHECKSUM)))
					it.remove();
				else if (item.getValue().equals(String.valueOf(WebUserFolderPermission.OVERWRITE)))
					it.remove();
				else if (item.getValue().equals(String.valueOf(WebUserFolderPermission.APPEND)))
					it.remove();
			}
		}
	}
	
	public List<SortableSelectItem> getAvailableFilePermissions()
	{
		if (this.availableFilePermissions == null)
			this.loadFilePermissions();
		return this.availableFilePermissions;
	}
	
	private void loadFilePermissions()
	{
		if (this.serviceFile != null)
		{	
			// Only virtual file permissions are offered, minus CHECKSUM.
			int permissionBits = this.serviceFile.getServiceFileInfo().getFilePermissions() & ~WebUserFilePermission.CHECKSUM;
		
			this.availableFilePermissions = this.getFilePermissions(permissionBits, true);						
		}
	}
	
	public List<String> getFilePermissions()
    {
		if (this.filePermissions == null)
			this.filePermissions = WebUserFilePermission.decode(this.permissions, true);
        return this.filePermissions;
    }//END getFilePermissions()
	
	public List<String> getFolderPermissions()
    {
		if (this.folderPermissions == null)
			this.folderPermissions = WebUserFolderPermission.decode(this.permissions, false);
        return this.folderPermissions;
    }//END getFolderPermissions()
	
	/**************************************************************************************************************/ 
	private List<SortableSelectItem> getFolderPermissions(int folderPermissions, boolean subfolderPermissionsOnly)
    {
        // Walks the single bits 1, 2, 4 … 4096 (13 values, matching the list capacity). For
        // example, a mask of 5 tests bit 1 and bit 4 as set. Each set bit must have an entry in
        // `permissionMap`. The label key is built from the bit, e.g. "label.permission.folder.4".
        int i               =  1;
        List<SortableSelectItem> fPermissions   = new ArrayList<SortableSelectItem>(13);

        while (i <  8192)
        {
            if ((folderPermissions & i) >= 1)
            {
                WebUserFolderPermissionInfo permissionInfo = WebUserFolderPermission.permissionMap.get(i);

                if (subfolderPermissionsOnly)
                {
                    // In subfolder mode SHARE is excluded even when it is marked as a subfolder
                    // permission.
                    if (i != WebUserFolderPermission.SHARE && permissionInfo.isSubfolderPermission())
                    	fPermissions.add(new SortableSelectItem(String.valueOf(i), UpdatePermissionsForm.getLocalizedString("label.permission.folder." + i), Integer.valueOf(permissionInfo.getSortOrder())));
                }//END IF
                else
                {
                    if (!permissionInfo.isSubfolderPermission())
                    	fPermissions.add(new SortableSelectItem(String.valueOf(i), UpdatePermissionsForm.getLocalizedString("label.permission.folder." + i), Integer.valueOf(permissionInfo.getSortOrder())));
                }//END ELSE
            }//END IF

            i = (i * 2);
        }//END WHILE
        
        // Ordered by the `sortOrder` value attached to each item, not by bit value.
        Collections.sort(fPermissions);
        return (fPermissions);
    }//END getFolderPermissions()
	
	private List<SortableSelectItem> getFilePermissions(int filePermissions, boolean virtualPermissionsOnly)
    {
        // Same bit walk as the folder version, over the 8 file bits 1 … 128; each set bit needs a
        // `permissionMap` entry.
        int i               =  1;
        List<SortableSelectItem> fPermissions   =  new ArrayList<SortableSelectItem>(8);
        
        while (i <  256)
        {
            if ((filePermissions & i) >= 1)
            {
                WebUserFilePermissionInfo permissionInfo = WebUserFilePermission.permissionMap.get(i);
                if (virtualPermissionsOnly)
                {
                    if (permissionInfo.isVirtualPermission())
	                	fPermissions.add(new SortableSelectItem(String.valueOf(i), 
	               											   UpdatePermissionsForm.getLocalizedString("label.permission.file." + i), 
	               											   Integer.valueOf(permissionInfo.getSortOrder())));
                }
                else
                {
                    if (!permissionInfo.isVirtualPermission())
                		fPermissions.add(new SortableSelectItem(String.valueOf(i),
                			   								   UpdatePermissionsForm.getLocalizedString("label.permission.file." + i), 
                			   								   Integer.valueOf(permissionInfo.getSortOrder())));
                }//END ELSE
            }//END IF

            i = (i * 2);
        }//END WHILE
        
        Collections.sort(fPermissions);
        return (fPermissions);
    }//END getFilePermissions()
	
	
	public List<SortableSelectItem> getAvailableSubfolderPermissions()
	{
		if (this.availableSubfolderPermissions == null)
			this.loadSubfolderPermissions();
		return this.availableSubfolderPermissions;
	}
	
	private void loadSubfolderPermissions()
	{
		if (this.serviceFile != null)
		{
			// Uses the full folder bits; the three exclusions applied to top-level folder
			// permissions are not applied here.
			int permissionBits = this.serviceFile.getServiceFileInfo().getFolderPermissions();
			this.availableSubfolderPermissions = this.getFolderPermissions(permissionBits, true);			
		}
	}
	
	public List<String> getSubfolderPermissions()
    {
		if (this.subfolderPermissions == null)
			this.subfolderPermissions = WebUserFolderPermission.decode(this.permissions, true);
        return this.subfolderPermissions;
    }//END getSubfolderPermissions()
	
	public void updatePermissions()
	{
		// The selection fields are read directly, so they must already be filled by the JSF
		// setters or getters before this runs.
		int updatePermission = 0;
		List<String> sharedPermissions = null;
		
		// A file share encodes only the file permissions; any other type encodes the folder
		// selections.
		if (this.uiItem.getVo().getType() == VirtualFileVO.VirtualFileType.FILE)
		{
			/** Shared File **/
			updatePermission = WebUserFilePermission.encode(this.filePermissions);
		}//END IF
		else
		{
			/** Folder permissions, plus subfolder permissions when subfolder access is allowed **/
			sharedPermissions = new ArrayList<String>(this.folderPermissions);
			// Subfolder selections count only while subfolder access is on, e.g. folder {1,2} plus
			// subfolder {16} encodes as 19 when it is on and 3 when it is off.
			if (this.subfolderAccess)
				sharedPermissions.addAll(this.subfolderPermissions);
			updatePermission = WebUserFolderPermission.encode(sharedPermissions);	
		}//END ELSE
			
		try
		{
			String sharedUser = null;
			// The record path identifies the share by id and user with no token; the token path
			// passes user 0 and the token string.
			if (this.item != null)
			{
				SharedFileAPI.updatePermissions(this.item.getId(), this.item.getUserId(), null, updatePermission, this.subfolderAccess);
				// The grantee in the message is the user's display name on the record path, and
				// the token's email address otherwise.
				sharedUser = WebUserProfileCache.getInstance().getProfile(this.item.getUserId()).getDisplayName();
			}
			else
			{
				SharedFileAPI.updatePermissions(this.registrationToken.getShareFolderId(), 0, this.registrationToken.getToken(), updatePermission, this.subfolderAccess);
				sharedUser = this.registrationToken.getEmailAddress();
			}
				
				
			// The localized message takes the grantee as argument {0}.
			UIUtilities.addInfo(MessageFormat.format(getLocalizedString("info.permissionsUpdated"), new Object[] {sharedUser}));
		}
		catch(DAOException e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}		
			
		// The callback runs after both success and failure, so the client side can close or
		// refresh its dialog either way.
		if (!StringUtilities.isEmpty(this.jsCallback))
			UIUtilities.executeScript(this.jsCallback);		
	}//END updatePermissions()
	
	/******************************************************************************************************************/	 
	private static String getLocalizedString(String key)
	{
		// The bundle is loaded per call for the browser locale; a missing key makes `getString`
		// throw `MissingResourceException`.
		ResourceBundle bundle = ResourceBundle.getBundle(UpdatePermissionsForm.MESSAGE_FILE, WebClientUIUtilities.getBrowserLocale());
		return bundle.getString(key);
	}//END getLocalizedString
	
	public boolean isShowSubFolderAccess()
	{
		return this.showSubFolderAccess;
	}
}//END

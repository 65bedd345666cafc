/*
 * Defines the thirteen folder permission bits and converts between a bitmask and lists of
 * bit-value strings for selection controls. Static initialization registers each bit in
 * permissionMap with a subfolder flag and a sort order. decode and getAllPermissions split the
 * bits by that flag: they return only flagged bits when their boolean argument is true and only
 * unflagged bits when it is false, so the two lists for one mask never overlap.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.jsf.SortableSelectItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class WebUserFolderPermission 
{
	public static HashMap<Integer, WebUserFolderPermissionInfo> permissionMap = new HashMap<Integer, WebUserFolderPermissionInfo>();
	
	/**
	 * Bits 0 through 12 match MAX_BITS of 13; true marks MKDIR, RENAME_DIRS, DELETE_DIRS and SHARE
	 * as subfolder permissions.
	 */
	public static final int DOWNLOAD = loadPermission(1 << 0, false, 10);
	public static final int UPLOAD = loadPermission(1 << 1, false, 15);
	public static final int MKDIR = loadPermission(1 << 2, true, 5);
	public static final int RENAME_FILES = loadPermission(1 << 3, false, 30);
	public static final int RENAME_DIRS = loadPermission(1 << 4, true, 10);
	public static final int DELETE_FILES = loadPermission(1 << 5, false, 35);
	public static final int DELETE_DIRS = loadPermission(1 << 6, true, 15);
	public static final int CHECKSUM = loadPermission(1 << 7, false, 40);
	public static final int LIST = loadPermission(1 << 8, false, 5);
	public static final int OVERWRITE = loadPermission(1 << 9, false, 20);
	public static final int APPEND = loadPermission(1 << 10, false, 25);
	public static final int SHARE = loadPermission(1 << 11, true, 45);
	public static final int SHARE_FOLDER = loadPermission(1 << 12, false, 50);
	
	public static final int MAX_BITS = 13;
	
	private static int loadPermission(int permission, boolean mandatory, int sortOrder) 
	{
		WebUserFolderPermissionInfo webUserFolderPermissionInfo = new WebUserFolderPermissionInfo();
		webUserFolderPermissionInfo.setSubfolderPermission(mandatory);
		webUserFolderPermissionInfo.setSortOrder(sortOrder);
		permissionMap.put(permission, webUserFolderPermissionInfo);
		return permission;
	}
	
	public static List<String> decode(int permissions, boolean mandatory) 
	{
		List<String> values = new ArrayList<String>(8);
		
		// Visits 1, 2, 4 up to 4096. For permissions 17 (DOWNLOAD plus RENAME_DIRS), mandatory
		// true gives ["16"] and false gives ["1"].
		for (int i=1; i < (1 << MAX_BITS); i *= 2) 
		{
			if ((permissions & i) >= 1) 
			{
				WebUserFolderPermissionInfo permission = permissionMap.get(i);
				
				if (mandatory) 
				{
					if (permission.isSubfolderPermission())
						values.add(String.valueOf(i));
				} 
				else 
				{
					if (!permission.isSubfolderPermission()) 
						values.add(String.valueOf(i));
				} 
			}
		}
		
		return(values);
	}
	
	public static int encode(List<String> values)
	{
		if (values == null || values.isEmpty())
			return 0;
		
		int permissions = 0;
		// Sums the values, so the two decode lists for one mask can be joined to restore it:
		// ["16"] plus ["1"] gives 17. A non-numeric string throws NumberFormatException.
		for (String val: values)
			permissions += Integer.parseInt(val);
		
		return(permissions);
	}
		
	public static List<SortableSelectItem> getAllPermissions(boolean mandatory, Locale locale) 
	{
		List<SortableSelectItem> permissions = new ArrayList<SortableSelectItem>(MAX_BITS);
		// Each offered bit needs a label.permission.<bit> key in this bundle, or getString throws
		// MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.dpa.gdx.WebUserFolderPermission", locale);
		
		for (int i=1; i < (1 << MAX_BITS); i*=2) 
		{
			WebUserFolderPermissionInfo permission = permissionMap.get(i);
			
			if (mandatory) 
			{
				if (permission.isSubfolderPermission())
					permissions.add(new SortableSelectItem(String.valueOf(i), rb.getString("label.permission." + i), permission.getSortOrder()));
				
			} 
			else 
			{ 
				if (!permission.isSubfolderPermission())
					permissions.add(new SortableSelectItem(String.valueOf(i), rb.getString("label.permission." + i), permission.getSortOrder()));
			}
		}
		
		Collections.sort(permissions);
		
		return(permissions);
	}
}

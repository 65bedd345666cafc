/*
 * Defines the file permission bits and converts between a bitmask and lists of bit values, as
 * strings, for selection controls. Class initialization registers each constant in the static
 * permissionMap through loadPermission, which records its flag and sort order. decode and
 * getAllPermissions then look up each bit they visit in that map, so every such bit must have been
 * registered.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.jsf.SortableSelectItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class WebUserFilePermission 
{
	/**
	 * Keyed by single-bit value and filled only by the constant initializers below, which run when
	 * the class loads.
	 */
	public static HashMap<Integer, WebUserFilePermissionInfo> permissionMap = new HashMap<Integer, WebUserFilePermissionInfo>();
	
	/**
	 * Bits 0 through 7 match MAX_BITS of 8; the boolean becomes the info's virtual flag and the
	 * last argument its display sort order.
	 */
	public static final int DOWNLOAD = loadPermission(1 << 0, true, 5);
	public static final int OVERWRITE = loadPermission(1 << 1, true, 15);
	public static final int APPEND = loadPermission(1 << 2, true, 20);
	public static final int CHECKSUM = loadPermission(1 << 3, true, 35);
	public static final int DELETE = loadPermission(1 << 4, false, 25);
	public static final int RENAME = loadPermission(1 << 5, false, 30);
	public static final int WRITE = loadPermission(1 << 6, false, 10);
	public static final int SHARE = loadPermission(1 << 7, true, 40);
	
	public static final int MAX_BITS = 8;
	
	private static int loadPermission(int permission, boolean mandatory, int sortOrder) 
	{
		WebUserFilePermissionInfo webUserFilePermissionInfo = new WebUserFilePermissionInfo();
		webUserFilePermissionInfo.setVirtualPermission(mandatory);
		webUserFilePermissionInfo.setSortOrder(sortOrder);
		permissionMap.put(permission, webUserFilePermissionInfo);
		return permission;
	}
	
	public static List<String> decode(int permissions, boolean virtual) 
	{
		List<String> values = new ArrayList<String>(MAX_BITS);
		
		// Visits 1, 2, 4 up to 128 and adds each set bit as a decimal string, so permissions 5
		// gives ["1", "4"] and bits above 128 are ignored.
		for (int i=1; i < (1 << MAX_BITS); i*=2) 
		{
			if ((permissions & i) >= 1) 
			{
				WebUserFilePermissionInfo permission = permissionMap.get(i);
				
				if (virtual && permission.isVirtualPermission()) 
				{
					values.add(String.valueOf(i));
				} 
				else 
				{
					values.add(String.valueOf(i));
				}
			}
		}
		
		return values;
	}
	
	public static int encode(List<String> values) 
	{
		if (values == null || values.isEmpty())
		{
			return 0;
		}
		
		int permissions = 0;
		for (String value : values) 
		{
			// Sums the bit values, so ["1", "4"] encodes back to 5; a non-numeric string makes
			// parseInt throw NumberFormatException.
			permissions += Integer.parseInt(value);
		}
		
		return permissions;
	}
	
	public static List<SortableSelectItem> getAllPermissions(boolean virtual, Locale locale) 
	{
		List<SortableSelectItem> permissions = new ArrayList<SortableSelectItem>(MAX_BITS);	
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.dpa.gdx.WebUserFilePermission", locale);
		
		for (int i=1; i < (1 << MAX_BITS); i*=2) 
		{
			WebUserFilePermissionInfo permission = permissionMap.get(i);
			
			// With virtual true, only bits registered with true are offered (DOWNLOAD, OVERWRITE,
			// APPEND, CHECKSUM, SHARE); with false, all eight are offered, labelled from keys such
			// as label.permission.16.
			if  (virtual) 
			{
				if (permission.isVirtualPermission()) 
				{
					permissions.add(new SortableSelectItem(String.valueOf(i), rb.getString("label.permission." + i), permission.getSortOrder()));
				}
				
			} 
			else 
			{ 
				permissions.add(new SortableSelectItem(String.valueOf(i), rb.getString("label.permission." + i), permission.getSortOrder()));
			}	
		}
		
		// Uses SortableSelectItem's natural ordering rather than bit order.
		Collections.sort(permissions);
		
		return permissions;
	}
}

/*
 * Holds the per-bit metadata that WebUserFolderPermission keeps in its map: a subfolder flag,
 * false by default, that splits permissions into two disjoint groups, and a display sort order,
 * zero by default.
 */
package com.evtenia.dpa.ghttps.servlets;

public class WebUserFolderPermissionInfo 
{
	private boolean subfolderPermission = false;
	private int sortOrder = 0;
	
	public boolean isSubfolderPermission()
	{
		return this.subfolderPermission;
	}

	public void setSubfolderPermission(boolean subfolderPermission)
	{
		this.subfolderPermission = subfolderPermission;
	}
	
	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}
}

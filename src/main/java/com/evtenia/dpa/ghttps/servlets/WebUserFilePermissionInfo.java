/*
 * Holds the per-bit metadata that WebUserFilePermission keeps in its map: a virtual flag, false by
 * default, that filters the offered choices, and a display sort order, zero by default.
 */
package com.evtenia.dpa.ghttps.servlets;

public class WebUserFilePermissionInfo
{
	private boolean virtualPermission = false;
	private int sortOrder = 0;
	
	public boolean isVirtualPermission()
	{
		return this.virtualPermission;
	}

	public void setVirtualPermission(boolean virtualPermission)
	{
		this.virtualPermission = virtualPermission;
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

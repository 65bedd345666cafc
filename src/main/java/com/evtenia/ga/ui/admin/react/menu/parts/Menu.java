/*
 * Top-level menu model: an app id plus an ordered list of MenuItem entries. addItem calls return
 * the menu so they can be chained, while addSubMenu and addGroup return the new child so callers
 * can fill it.
 */
package com.evtenia.ga.ui.admin.react.menu.parts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON properties are skipped when Jackson deserializes this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Menu
{
	private String appId;
	private List<MenuItem> items = new ArrayList<MenuItem>();
	
	public List<MenuItem> getItems()
	{
		return items;
	}
	
	public void setItems(List<MenuItem> items)
	{
		this.items = items;
	}
	
	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public Menu addItem(MenuItem item)
	{
		items.add(item);
		
		return this;
	}
	
	public Menu addItem(String itemKey, String text, String action)
	{
		addItem(new MenuItem(itemKey, text, false, false, MenuItemType.ACTION, action)); 
		
		return this;
	}
	
	public Menu addItem(String itemKey, String text, String action, boolean visible)
	{
		// The visible flag is inverted into disabled, so visible false keeps the item in the list
		// but marks it disabled.
		addItem(new MenuItem(itemKey, text, false, !visible, MenuItemType.ACTION, action)); 
		
		return this;
	}
	
	public MenuItem addSubMenu(String menuKey, String text)
	{
		// Submenu entries carry no type or action and only hold children.
		MenuItem item = new MenuItem(menuKey, text, false, false, null, null); 
		addItem(item);
		
		return item;
	}
	
	public MenuItem addGroup()
	{
		// A group entry has no key or text and is flagged as a group.
		MenuItem item = new MenuItem(null, null, true, false, null, null); 
		addItem(item);
		
		return item;
	}
}

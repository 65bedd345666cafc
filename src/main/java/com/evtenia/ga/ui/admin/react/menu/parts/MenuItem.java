/*
 * Tree node for a menu, where each item has text, an optional action, group, disabled and exit
 * flags, and a child list, so submenus nest to any depth. Its builder methods mirror those on
 * Menu. getId derives an id string from the key.
 */
package com.evtenia.ga.ui.admin.react.menu.parts;

import com.evtenia.commons.StringUtilities;

import java.util.ArrayList;
import java.util.List;

public class MenuItem
{
	private List<MenuItem> items = new ArrayList<MenuItem>();
	private String text;
	private boolean groupItem;
	private boolean disabled;
	private MenuItemType type;
	private String action;
	/**
	 * The constructor does not set this, so it stays false until setExitItem is called.
	 */
	private boolean isExitItem;
	private String itemKey;
	
	public MenuItem(String itemKey, String text, boolean group, boolean disabled, MenuItemType type, String action)
	{
		this.itemKey = itemKey;
		this.text = text;
		groupItem = group;
		this.disabled = disabled;
		this.type = type;
		this.action = action;
	}
	
	public String getAction()
	{
		return action;
	}
	
	public void setAction(String action)
	{
		this.action = action;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public boolean isGroupItem()
	{
		return groupItem;
	}
	
	public void setGroupItem(boolean groupItem)
	{
		this.groupItem = groupItem;
	}
	
	public boolean isDisabled()
	{
		return disabled;
	}
	
	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}
	
	public MenuItemType getType()
	{
		return type;
	}
	
	public void setType(MenuItemType type)
	{
		this.type = type;
	}
	
	public List<MenuItem> getItems()
	{
		return items;
	}
	
	public void setItems(List<MenuItem> items)
	{
		this.items = items;
	}
	
	public MenuItem addItem(MenuItem item)
	{
		items.add(item);
		
		return this;
	}
	
	/**
	 * Returns this item, not the new child, so calls can be chained on the parent.
	 */
	public MenuItem addItem(String itemKey, String text, String action)
	{
		addItem(new MenuItem(itemKey, text, false, false, MenuItemType.ACTION, action)); 
		
		return this;
	}
	
	public MenuItem addItem(String itemKey, String text, String action, boolean visible)
	{
		// Inverts visible into disabled, so visible false yields a disabled item.
		addItem(new MenuItem(itemKey, text, false, !visible, MenuItemType.ACTION, action)); 
		
		return this;
	}
	
	/**
	 * Returns the new child rather than this item, so callers add entries to the submenu.
	 */
	public MenuItem addSubMenu(String itemKey, String text)
	{
		MenuItem item = new MenuItem(itemKey, text, false, false, null, null); 
		addItem(item);
		
		return item;
	}
	
	/**
	 * Builds an id from the key, with a prefix that tells groups apart from plain items, and
	 * returns null when the key is empty.
	 */
	public String getId()
	{
		if(StringUtilities.isEmpty(itemKey))
			return null;
		
		StringBuilder s = new StringBuilder("menu-");
		
		if(groupItem)
			s.append("group-");
		else
			s.append("mi-");
		
		// For example, key miHome gives menu-mi-miHome, or menu-group-miHome when groupItem is
		// true.
		s.append(itemKey);
		
		return s.toString();
	}
	
	public boolean isExitItem()
	{
		return isExitItem;
	}

	public void setExitItem(boolean isExitItem)
	{
		this.isExitItem = isExitItem;
	}
}

/*
 * Builds the visible ResourceTabs of a tab panel descriptor for one resource, loading each tab's
 * properties in descriptor order. All tabs of one load share a single key-vault map, so key-name
 * fields can link to vault fields from earlier tabs. A tab named contacts is held back and
 * appended last.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.beans.TabDescriptor;
import com.evtenia.dpa.beans.TabPanelDescriptor;
import com.evtenia.ga.projects.resources.Resource;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This object encapsulates a single tab panel in a jsf page.
 * 
 */

public class ResourceTabPanel
{
	protected TabPanelDescriptor tabPanelDescriptor = null;
	protected List<ResourceTab>	 tabs				= null;


	public ResourceTabPanel()
	{
	}

	public void setTabPanelDescriptor(TabPanelDescriptor tabPanelDescriptor)
	{
		this.tabPanelDescriptor = tabPanelDescriptor;
	}

	public TabPanelDescriptor getTabPanelDescriptor()
	{
		return this.tabPanelDescriptor;
	}

	public String getLabel()
	{
		return this.tabPanelDescriptor.getLabel();
	}

	public String getDescription()
	{
		return this.tabPanelDescriptor.getDescription();
	}

	public List<ResourceTab> getTabs()
	{
		return this.tabs;
	}

	public void setTabs(List<ResourceTab> tabs)
	{
		this.tabs = tabs;
	}

	public int getTabCount()
	{
		return tabs.size();
	}

	public boolean isEmpty()
	{
		return ((this.tabs == null) || (this.tabs.size() <= 0));
	}

	@SuppressWarnings("unchecked")
	public void loadTabs(Resource resource, Locale locale) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoDataFoundException
	{
		// This overload passes true for agent.
		loadTabs(resource, true, locale);
	}

	@SuppressWarnings("unchecked")
	public void loadTabs(Resource resource, boolean agent, Locale locale) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoDataFoundException
	{
		List<TabDescriptor> td = this.tabPanelDescriptor.getTabs();
		tabs = new ArrayList<ResourceTab>(td.size());
		ResourceTab tab;
		TabDescriptor tabDescriptor;
		ResourceTab contacts = null;
		// A fresh map for each load, so links never reach properties from an earlier load.
		Map<String, ResourceProperty> keyVaultMap = new HashMap<String, ResourceProperty>();
		
		for (Iterator<TabDescriptor> i = td.iterator(); i.hasNext();)
		{
			tabDescriptor = i.next();
			
			if (!tabDescriptor.isVisible())
				continue;
			
			tab = new ResourceTab();
			tab.setTabDescriptor(tabDescriptor);

			tab.loadProperties(resource, agent, locale, keyVaultMap);
			
			// The name match is exact. If several tabs are named contacts, only the last is kept.
			if(tabDescriptor.getName().equals("contacts")) 
				contacts = tab;
			else
				tabs.add(tab);
		}
		
	  if(contacts!=null)
		{
			tabs.add(contacts);
		} 
	}

	public boolean isRenderTabPanel()
	{
		return tabs != null && tabs.size() > 0;
	}
}

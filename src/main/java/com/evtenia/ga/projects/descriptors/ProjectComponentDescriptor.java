package com.evtenia.ga.projects.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * The designer's description of a component class: its tab panels of attributes and the kinds of
 * sub-elements it holds.
 */
public class ProjectComponentDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 7151893063302917669L;

	@SuppressWarnings("rawtypes")
	private List tabPanels = new ArrayList<PCTabPanelDescriptor>();
	private List<ElementDescriptor> subelements = new ArrayList<ElementDescriptor>();
	private String helpTopicId = null;

	public ProjectComponentDescriptor(Class<?> componentClass)
	{
		super(componentClass);
	}

	@SuppressWarnings("rawtypes")
	public List getTabPanels()
	{
		return this.tabPanels;
	}

	@SuppressWarnings("rawtypes")
	public void setTabPanels(List tabPanels)
	{
		this.tabPanels = tabPanels;
	}

	public List<ElementDescriptor> getSubelements()
	{
		return this.subelements;
	}

	public void setSubelements(List<ElementDescriptor> subelements)
	{
		this.subelements = subelements;
	}

	public String getHelpTopicId()
	{
		return this.helpTopicId;
	}

	public void setHelpTopicId(String helpTopicId)
	{
		this.helpTopicId = helpTopicId;
	}

	/**
	 * Every attribute of every tab and panel bar item, in order.
	 */
	public List<AttributeDescriptor> getAttributes()
	{
		List<AttributeDescriptor> all = new ArrayList<AttributeDescriptor>();
		for (Object o : this.tabPanels)
		{
			for (Object t : ((PCTabPanelDescriptor) o).getTabs())
			{
				PCTabDescriptor tab = (PCTabDescriptor) t;
				all.addAll(tab.getAttributes());
				for (Object b : tab.getPanelBars())
				{
					for (PCPanelBarItemDescriptor item : ((PCPanelBarDescriptor) b).getPanelBarItems())
						all.addAll(item.getAttributes());
				}
			}
		}
		return all;
	}

	/**
	 * Adds what a superclass's descriptor has and this one lacks: attributes go into the first tab
	 * of the tab panel of the same name (or the panel is added whole), sub-elements are added by
	 * name.
	 */
	@SuppressWarnings("unchecked")
	public void merge(ProjectComponentDescriptor other)
	{
		if (other == null)
			return;
		List<AttributeDescriptor> known = getAttributes();
		for (Object o : other.getTabPanels())
		{
			PCTabPanelDescriptor otherPanel = (PCTabPanelDescriptor) o;
			PCTabPanelDescriptor panel = findPanel(otherPanel.getName());
			if (panel == null)
			{
				this.tabPanels.add(otherPanel);
				continue;
			}
			for (Object t : otherPanel.getTabs())
			{
				PCTabDescriptor otherTab = (PCTabDescriptor) t;
				PCTabDescriptor tab = findTab(panel, otherTab.getName());
				if (tab == null)
				{
					panel.getTabs().add(otherTab);
					continue;
				}
				List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>(tab.getAttributes());
				for (AttributeDescriptor ad : otherTab.getAttributes())
				{
					if (!known.contains(ad) && !containsName(known, ad.getName()))
						attributes.add(ad);
				}
				tab.setAttributes(attributes);
			}
		}
		for (ElementDescriptor ed : other.getSubelements())
		{
			boolean found = false;
			for (ElementDescriptor mine : this.subelements)
				found |= mine.getName() != null && mine.getName().equals(ed.getName());
			if (!found)
				this.subelements.add(ed);
		}
	}

	private static boolean containsName(List<AttributeDescriptor> list, String name)
	{
		for (AttributeDescriptor ad : list)
		{
			if (ad.getName() != null && ad.getName().equals(name))
				return true;
		}
		return false;
	}

	private PCTabPanelDescriptor findPanel(String name)
	{
		for (Object o : this.tabPanels)
		{
			PCTabPanelDescriptor p = (PCTabPanelDescriptor) o;
			if (p.getName() != null && p.getName().equals(name))
				return p;
		}
		return null;
	}

	private static PCTabDescriptor findTab(PCTabPanelDescriptor panel, String name)
	{
		for (Object t : panel.getTabs())
		{
			PCTabDescriptor tab = (PCTabDescriptor) t;
			if (tab.getName() != null && tab.getName().equals(name))
				return tab;
		}
		return null;
	}
}

package com.evtenia.ga.projects.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of tabs of a component's editor (shown as tabs, or as one panel). Dynamic tabs, set at
 * run time, follow the declared ones.
 */
public class PCTabPanelDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 4373196961745402849L;

	@SuppressWarnings("rawtypes")
	private List tabs = new ArrayList<PCTabDescriptor>();
	@SuppressWarnings("rawtypes")
	private List dynamicTabs = null;
	private boolean panel = false;

	public PCTabPanelDescriptor(Class<?> componentClass)
	{
		super(componentClass);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List getTabs()
	{
		// Without dynamic tabs the live list is returned, otherwise a copy, so adding to the
		// result sticks only in the first case.
		if (this.dynamicTabs == null || this.dynamicTabs.isEmpty())
			return this.tabs;
		List all = new ArrayList(this.tabs);
		all.addAll(this.dynamicTabs);
		return all;
	}

	@SuppressWarnings("rawtypes")
	public void setTabs(List tabs)
	{
		this.tabs = tabs;
	}

	@SuppressWarnings("rawtypes")
	public void setDynamicTabs(List dynamicTabs)
	{
		this.dynamicTabs = dynamicTabs;
	}

	public boolean isPanel()
	{
		return this.panel;
	}

	public void setPanel(boolean panel)
	{
		this.panel = panel;
	}
}

package com.evtenia.dpa.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A set of tabs on a bean's form.
 */
public class TabPanelDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 1L;

	private transient Class<?> beanClass = null;
	private List<TabDescriptor> tabs = new ArrayList<TabDescriptor>();

	public TabPanelDescriptor(Class<?> beanClass)
	{
		this.beanClass = beanClass;
	}

	public List<TabDescriptor> getTabs()
	{
		return tabs;
	}

	/**
	 * A tab element of a BeanInfo file.
	 */
	public TabDescriptor createTab()
	{
		TabDescriptor tab = new TabDescriptor(beanClass);
		tabs.add(tab);
		return tab;
	}

	/**
	 * Adds the other panel's tabs: tabs of the same name are merged, new tabs go in front in
	 * their order.
	 */
	void merge(TabPanelDescriptor other)
	{
		// New tabs go in front, keeping their order: this [c] merged with [a, b] gives [a, b, c].
		int insert = 0;
		for (TabDescriptor tab : other.tabs)
		{
			// Matched by name; an unnamed tab is always added, never merged.
			int index = tabs.indexOf(tab);
			if (index < 0)
				tabs.add(insert++, tab);
			else
				tabs.get(index).merge(tab);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof TabPanelDescriptor && name != null && name.equals(((TabPanelDescriptor) o).name);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(name);
	}
}

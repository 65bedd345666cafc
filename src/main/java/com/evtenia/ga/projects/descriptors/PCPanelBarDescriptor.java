package com.evtenia.ga.projects.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel bar of a tab, holding items of attributes.
 */
public class PCPanelBarDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = -5497016339788577045L;

	private List<PCPanelBarItemDescriptor> panelBarItems = new ArrayList<PCPanelBarItemDescriptor>();

	public PCPanelBarDescriptor(Class<?> componentClass)
	{
		super(componentClass);
	}

	public List<PCPanelBarItemDescriptor> getPanelBarItems()
	{
		// This returns the live list, so changes to it change the descriptor.
		return this.panelBarItems;
	}

	public void setPanelBarItems(List<PCPanelBarItemDescriptor> panelBarItems)
	{
		this.panelBarItems = panelBarItems;
	}
}

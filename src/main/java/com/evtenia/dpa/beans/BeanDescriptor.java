package com.evtenia.dpa.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a bean's form: its tab panels, the warnings shown with it and its help
 * topic.
 */
public class BeanDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization this is null, and createTabPanel then gives panels a
	 * null class.
	 */
	private transient Class<?> beanClass = null;
	private String helpTopicId = null;
	private List<TabPanelDescriptor> tabPanels = new ArrayList<TabPanelDescriptor>();
	private List<WarningDescriptor> warningDescriptors = new ArrayList<WarningDescriptor>();

	public BeanDescriptor(Class<?> beanClass)
	{
		this.beanClass = beanClass;
	}

	public String getHelpTopicId()
	{
		return helpTopicId;
	}

	public void setHelpTopicId(String helpTopicId)
	{
		this.helpTopicId = helpTopicId;
	}

	public List<TabPanelDescriptor> getTabPanels()
	{
		return tabPanels;
	}

	/**
	 * A tabPanel element of a BeanInfo file.
	 */
	public TabPanelDescriptor createTabPanel()
	{
		TabPanelDescriptor tabPanel = new TabPanelDescriptor(beanClass);
		tabPanels.add(tabPanel);
		return tabPanel;
	}

	public List<WarningDescriptor> getWarningDescriptors()
	{
		return warningDescriptors;
	}

	/**
	 * A warning element of a BeanInfo file.
	 */
	public WarningDescriptor createWarning()
	{
		WarningDescriptor warning = new WarningDescriptor();
		warningDescriptors.add(warning);
		return warning;
	}

	/**
	 * Adds what a superclass describes: its tab panels merge with those of the same name (new
	 * ones go after), its warnings come after these, and its help topic is used when this one
	 * has none.
	 */
	void merge(BeanDescriptor other)
	{
		// The subclass's help topic wins; the superclass's only fills a gap.
		if (helpTopicId == null)
			helpTopicId = other.helpTopicId;
		for (TabPanelDescriptor panel : other.tabPanels)
		{
			// A panel counts as the same when indexOf finds it through TabPanelDescriptor.equals.
			int index = tabPanels.indexOf(panel);
			if (index < 0)
				tabPanels.add(panel);
			else
				tabPanels.get(index).merge(panel);
		}
		// The superclass's warning objects are shared, not copied.
		warningDescriptors.addAll(other.warningDescriptors);
	}
}

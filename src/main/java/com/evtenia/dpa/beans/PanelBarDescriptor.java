package com.evtenia.dpa.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the Panel Bar descriptor
 * 
 */
public class PanelBarDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 1997955054234500984L;

	/**
	 * @uml.property name="beanClass"
	 */
	protected Class<?> beanClass = null;

	/**
	 * @uml.property name="panelBarItemDescriptors"
	 * @uml.associationEnd multiplicity="(0 -1)" elementType="com.evtenia.dpa.beans.PanelBarItemDescriptor"
	 */
	private List<PanelBarItemDescriptor> panelBarItemDescriptors = null;

	/**
	 * Constructor
	 * 
	 * @param beanClass
	 */
	public PanelBarDescriptor(Class<?> beanClass)
	{
		this.beanClass = beanClass;
		this.panelBarItemDescriptors = new ArrayList<PanelBarItemDescriptor>();
	}

	/**
	 * @return Returns the beanClass.
	 * @uml.property name="beanClass"
	 */
	public Class<?> getBeanClass()
	{
		return beanClass;
	}

	/**
	 * @param beanClass The beanClass to set.
	 * @uml.property name="beanClass"
	 */
	public void setBeanClass(Class<?> beanClass)
	{
		this.beanClass = beanClass;
	}

	/**
	 * @return PanelBarItemDescriptor
	 */
	public PanelBarItemDescriptor createPanelBarItem()
	{
		PanelBarItemDescriptor panelBarItemDescriptor = new PanelBarItemDescriptor(beanClass);
		this.panelBarItemDescriptors.add(panelBarItemDescriptor);

		return panelBarItemDescriptor;
	}

	/**
	 * @return Returns the panelBarItemDescriptors.
	 * @uml.property name="panelBarItemDescriptors"
	 */
	public List<PanelBarItemDescriptor> getPanelBarItems()
	{
		return this.panelBarItemDescriptors;
	}

	/**
	 * @param panelBarItems List to set.
	 * @uml.property name="panelBarItemDescriptors"
	 */
	public void setPanelBarItems(List<PanelBarItemDescriptor> panelBarItems)
	{
		this.panelBarItemDescriptors = panelBarItems;
	}

	/**
	 * @param bean
	 */
	public void merge(PanelBarDescriptor bean)
  {
    // Items that exist only in the other descriptor are inserted at the front in their original
    // order; for other items [A,B] into [B,C] the result is [A,B,C].
    int insert = 0;
    for (PanelBarItemDescriptor i : bean.panelBarItemDescriptors)
    {
      int p = panelBarItemDescriptors.indexOf(i);
      if (p >= 0)
      {
        PanelBarItemDescriptor i1 = panelBarItemDescriptors.get(p);
        // An auto-discovered item here is replaced outright by the incoming one; otherwise the two
        // are merged only when the incoming one is not auto-discovered too.
        if (i1.isAutoDiscovered())
          panelBarItemDescriptors.set(p, i);
        else
        {
          if (!i.isAutoDiscovered())
            i1.merge(i);
        }
      }
      else
        panelBarItemDescriptors.add(insert++, i);
    }
  }

	/**
	 * Compare descriptors by name
	 * 
	 * @param o
	 * @return boolean
	 */
	public boolean equals(Object o)
	{
    // Equality depends only on name, and indexOf in merge relies on it; an unnamed descriptor is
    // equal to nothing, itself included. The cast throws ClassCastException for other types.
    if ((o == null) || (name == null))
      return (false);

		PanelBarDescriptor other = (PanelBarDescriptor)o;

		return (name.equals(other.name));
	}
}

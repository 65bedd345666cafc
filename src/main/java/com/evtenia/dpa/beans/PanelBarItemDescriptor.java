package com.evtenia.dpa.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the panel bar item descriptor.
 * 
 */
public class PanelBarItemDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = 437499942962551770L;

	/**
	 * @uml.property name="beanClass"
	 */
	protected Class<?> beanClass = null;

	/**
   * @uml.property  name="propertyDescriptors"
   * @uml.associationEnd  multiplicity="(0 -1)" elementType="com.evtenia.dpa.beans.PropertyDescriptor"
   */
  protected List<PropertyDescriptor> propertyDescriptors = null;

	/**
   * @uml.property  name="labeled"
   */
	protected boolean labeled = false;

	/**
	 * Constructor
	 * 
	 * @param beanClass
	 */
	public PanelBarItemDescriptor(Class<?> beanClass)
	{
		this.beanClass = beanClass;
		this.propertyDescriptors = new ArrayList<PropertyDescriptor>();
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
	 * @return PropertyDescriptor
	 */
	public PropertyDescriptor createProperty()
	{
		PropertyDescriptor propertyDescriptor = new PropertyDescriptor(this.beanClass);
		this.propertyDescriptors.add(propertyDescriptor);

		return propertyDescriptor;
	}

  /**
   * @return  Returns the propertyDescriptors.
   * @uml.property  name="propertyDescriptors"
   */
  public List<PropertyDescriptor> getProperties()
  {
    return this.propertyDescriptors;
  }

  /**
   * @param propertyDescriptors  propertyDescriptors to set.
   * @uml.property  name="propertyDescriptors"
   */
  public void setProperties(List<PropertyDescriptor> propertyDescriptors)
  {
    this.propertyDescriptors = propertyDescriptors;
  }

	/**
	 * @return boolean
	 */
	public boolean isContainsProperties()
	{
	  // True only when at least one property is visible; an empty list gives false.
	  for(PropertyDescriptor pd : propertyDescriptors)
	  {
	    if(pd.isVisible())
	      return(true);
	  }
	  
	  return(false);
	}
	
	/**
	 * Merge another item into this item
	 * 
	 * @param bean
	 */
  public void merge(PanelBarItemDescriptor bean)
  {
    int insert = 0;

    // A declared item takes over an auto-discovered one: name, label and description are copied
    // and the item then counts as declared.
    if(this.autoDiscovered && !bean.isAutoDiscovered())
    {
      this.name=bean.name;
      this.label=bean.label;
      this.description=bean.description;
      this.autoDiscovered=false;
    }
    
    // Any label set through setLabel is kept; otherwise the incoming label is used, even if null.
    if (!this.labeled)
      this.label = bean.label;

    if ((this.description == null) && (bean.description != null))
      this.description = bean.description;

    for (PropertyDescriptor i : bean.propertyDescriptors)
    {
      int p = this.propertyDescriptors.indexOf(i);
      if (p >= 0)
      {
        // A matching property is replaced only when the current one is auto-discovered and the
        // incoming one is not; in every other case the current one stays.
        if((this.propertyDescriptors.get(p).isAutoDiscovered()) 
          && (!i.isAutoDiscovered()))
        this.propertyDescriptors.set(p, i);
      }
      else
        this.propertyDescriptors.add(insert++, i);
    }
  }
	
  /**
   * @param label 
   * @uml.property  name="label"
   */
  public void setLabel(String label)
  {
    super.setLabel(label);
    
    // Marks the label as explicitly set so that merge does not overwrite it.
    this.labeled=true;
  }
	
	/**
	 * Compare descriptors by name
	 * 
	 * @param o
	 * @return boolean
	 */
	public boolean equals(Object o)
	{
    // Same rule as PanelBarDescriptor: equality by name only, an unnamed item equals nothing, and
    // another type causes a ClassCastException.
    if ((o == null) || (this.name == null))
      return (false);

		PanelBarItemDescriptor other = (PanelBarItemDescriptor)o;

		return(this.name.equals(other.name));
	}
}

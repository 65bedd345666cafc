/*
 * Builds the attributes of one panel bar item from its descriptor, reading their values
 * reflectively from the main object. Each visible attribute descriptor becomes a
 * ProjectComponentAttribute, or a ComplexProjectComponentAttribute for type 5. keyNameInVault
 * fields are linked to keyVault fields through keyVaultAttributes. Attributes are numbered with
 * tab indexes starting at 1 and wrapped in a ListDataModel. keyVaultAttributes starts with the
 * entries passed in and gains this item's own vault fields, which the panel bar then hands on to
 * later items.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.FeatureDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarItemDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

public class ProjectComponentPanelBarItem
{
	protected PCPanelBarItemDescriptor panelBarItemDescriptor = null;
	protected List<ProjectComponentAttribute> attributes = null;
	private DataModel<ProjectComponentAttribute> attributesModel = null;
	private Map<String, ProjectComponentAttribute> keyVaultAttributes = null;
	
	public ProjectComponentPanelBarItem(PCPanelBarItemDescriptor panelBarItemDescriptor)
	{
		this.panelBarItemDescriptor = panelBarItemDescriptor;
		this.keyVaultAttributes = new HashMap<String, ProjectComponentAttribute>();
	}	

	public PCPanelBarItemDescriptor getPanelBarItemDescriptor()
	{
		return panelBarItemDescriptor;
	}

	public String getLabel()
	{
		return panelBarItemDescriptor.getLabel();
	}

	public String getDescription()
	{
		return panelBarItemDescriptor.getDescription();
	}

	public List<ProjectComponentAttribute> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(List<ProjectComponentAttribute> attributes)
	{
		this.attributes = attributes;
	}

	public boolean isEmpty()
	{
		return attributes == null || attributes.size() <= 0;
	}
	
	public void loadAttributes(ProjectComponentInterface mainObject, DomainVO domainVO,
		Map<String, ProjectComponentAttribute> kvAttributes)
	throws NoSuchMethodException,
		IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		ProjectComponentAttribute pca = null;
		String value = null;
				
		List<? extends FeatureDescriptor> attrsDescriptors = panelBarItemDescriptor.getAttributes();
		
		attributes = new ArrayList<ProjectComponentAttribute>(attrsDescriptors.size());
		
		AttributeDescriptor attrDescriptor = null;
		Method methodToCall = null;
		
		int tabIndex = 0;
		
		// Seeding the map with earlier items' vault fields lets a keyNameInVault field here refer
		// to one of them.
		keyVaultAttributes.putAll(kvAttributes);
		
		for (FeatureDescriptor featureDescriptor: attrsDescriptors)
		{
			// The cast assumes every descriptor is an AttributeDescriptor; any other kind throws
			// ClassCastException.
			attrDescriptor = (AttributeDescriptor)featureDescriptor;
			
			if (!attrDescriptor.isVisible())
				continue;
			
			// type 5 is a complex attribute
			if (attrDescriptor.getType() != 5)
			{
				pca = new ProjectComponentAttribute(domainVO, mainObject);
				
				if (attrDescriptor.getFieldType().equalsIgnoreCase("keyVault"))
				{
					// A vault field is registered before later fields are processed. A
					// keyNameInVault field therefore finds it only if it comes earlier; otherwise
					// get returns null and a null link is set.
					keyVaultAttributes.put(attrDescriptor.getName(), pca);
				}
				else if (attrDescriptor.getFieldType().equalsIgnoreCase("keyNameInVault"))
				{
					pca.setKeyVaultAttribute(keyVaultAttributes.get(attrDescriptor.getKeyVaultAttribute()));
				}				
			}
			else
			{
				pca = new ComplexProjectComponentAttribute(domainVO, mainObject);
				((ComplexProjectComponentAttribute)pca)
					.setKeyVaultAttributes(keyVaultAttributes);
			}
			
			pca.setAttributeDescriptor(attrDescriptor);
			
			if (attrDescriptor.getType() == 5)
			{
				((ComplexProjectComponentAttribute)pca)
					.loadChildren(mainObject, domainVO);
			}
			else if (attrDescriptor.isReadable())
			{
				// The getter is invoked reflectively and its result is cast to String. A
				// non-String return throws ClassCastException, and an exception inside the getter
				// arrives as InvocationTargetException.
				methodToCall = attrDescriptor.getReadMethod();
			
				// type 6 reads the value by attribute name
				if (attrDescriptor.getType() == 6)
					value = (String)methodToCall.invoke(mainObject, new Object[] { attrDescriptor.getName() });
				else
					value = (String)methodToCall.invoke(mainObject, (Object[])null);
			
				pca.setValue(value);			
			}
			
			attributes.add(pca);
			
			// Pre-increment makes the first visible attribute 1. Skipped hidden ones take no
			// number, so visible, hidden, visible gives 1, 2.
			pca.setTabIndex(++tabIndex);			
		}
	
		attributesModel = new ListDataModel<ProjectComponentAttribute>(attributes); 	
	}
	
	public String getFirstAttributeId()
	{
		if (!isEmpty())
		{
			ProjectComponentAttribute pca = attributes.get(0);
			// With an id prefix of "x" this returns "pbi_x[0]"; it returns null if there are no
			// attributes or loadAttributes has not run.
			return "pbi_" + pca.getIdPrefix() + "[0]";
		}
		
		return null;
	}
	
	public int getAttributeCount()
	{
		// Throws NullPointerException before loadAttributes has run.
		return attributes.size(); 
	}
	
	public DataModel<ProjectComponentAttribute> getAttributesModel()
	{
		return attributesModel;
	}

	public String getLabelWidth()
	{
		int labelWidth = panelBarItemDescriptor.getLabelWidth();
		
		// A width of 120 yields "width: 120px;", while zero or a negative width yields an empty
		// style.
		return labelWidth > 0 ? "width: " + labelWidth + "px;" : "";
	}
	
	/**
	 * @return the keyVaultAttributes
	 */
	public Map<String, ProjectComponentAttribute> getKeyVaultAttributes()
	{
		return keyVaultAttributes;
	}	
}

/*
 * Runtime model of one tab, built from its descriptor. loadChildren first creates the tab's own
 * attributes the same way a panel bar item does, then builds each visible panel bar, and finally
 * wraps the attributes in a ListDataModel. keyVaultAttributes may be replaced from outside before
 * loading, possibly with null, and is then filled with this tab's vault fields. Panel bars do not
 * receive this map; each builds its vault links from an empty map of its own. hidden is never
 * derived from the descriptor and changes only through setHidden.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

public class ProjectComponentTab
{
	protected PCTabDescriptor tabDescriptor = null;
	protected List<ProjectComponentAttribute> attributes = null;
	protected List<ProjectComponentPanelBar> panelBars = null;
	private DataModel<ProjectComponentAttribute> attributesModel = null;
	/**
	 * This starts as an empty map, but setKeyVaultAttributes can replace it with a shared map, or
	 * with null.
	 */
	private Map<String, ProjectComponentAttribute> keyVaultAttributes = null;
	private boolean hidden = false;
	
	public ProjectComponentTab(PCTabDescriptor tabDescriptor)
	{
		this.tabDescriptor = tabDescriptor;
		this.keyVaultAttributes = new HashMap<String, ProjectComponentAttribute>();
	}	

	public PCTabDescriptor getTabDescriptor()
	{
		return tabDescriptor;
	}

	public String getName()
	{
		return tabDescriptor.getName();
	}
	
	public String getLabel()
	{
		return tabDescriptor.getLabel();
	}

	public String getDescription()
	{
		return tabDescriptor.getDescription();
	}

	public List<ProjectComponentAttribute> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(List<ProjectComponentAttribute> attributes)
	{
		this.attributes = attributes;
	}

	public List<ProjectComponentPanelBar> getPanelBars()
	{
		return panelBars;
	}

	public void setPanelBars(List<ProjectComponentPanelBar> panelBars)
	{
		this.panelBars = panelBars;
	}

	public boolean isEmpty()
	{
		return (attributes == null || attributes.size() <= 0) && (panelBars == null || panelBars.size() <= 0);
	}
	
	public void loadChildren(ProjectComponentInterface mainObject, DomainVO domainVO, boolean server)	throws NoSuchMethodException,
		IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		ProjectComponentAttribute pca = null;
		String value = null;
				
		List<AttributeDescriptor> attrsDescriptors = tabDescriptor.getAttributes();
		
		attributes = new ArrayList<ProjectComponentAttribute>(attrsDescriptors.size());
		
		AttributeDescriptor attrDescriptor = null;
		Method methodToCall = null;
		
		int tabIndex = 0;
		
		for (AttributeDescriptor featureDescriptor: attrsDescriptors)
		{
            attrDescriptor = featureDescriptor;
            
			if (!attrDescriptor.isVisible())
				continue;
			
			// type 5 is a complex attribute
			if (attrDescriptor.getType() != 5)
			{
				pca = new ProjectComponentAttribute(domainVO, mainObject);
				
				if (attrDescriptor.getFieldType().equalsIgnoreCase("keyVault"))
				{
					// When the map has been set to null, vault fields are not recorded and
					// keyNameInVault fields get no link.
					if (keyVaultAttributes != null)
						keyVaultAttributes.put(attrDescriptor.getName(), pca);
				}
				else if (attrDescriptor.getFieldType().equalsIgnoreCase("keyNameInVault"))
				{
					if (keyVaultAttributes != null)
						pca.setKeyVaultAttribute(keyVaultAttributes.get(attrDescriptor.getKeyVaultAttribute()));
				}
			}				
			else
			{
				// A complex attribute receives the same map reference, which may be null.
				pca = new ComplexProjectComponentAttribute(domainVO, mainObject);
				((ComplexProjectComponentAttribute)pca)
					.setKeyVaultAttributes(keyVaultAttributes);
			}
			
			pca.setAttributeDescriptor(attrDescriptor);
			
			if (attrDescriptor.getType() != 5)
			{
				if (attrDescriptor.isReadable())
				{
					methodToCall = attrDescriptor.getReadMethod();
				
					// type 6 reads the value by attribute name
					if (attrDescriptor.getType() == 6)
						value = (String)methodToCall.invoke(mainObject, new Object[] { attrDescriptor.getName() });
					else
						value = (String)methodToCall.invoke(mainObject, (Object[])null);
				
					pca.setValue(value);			
				}			
			}
			else
			{
				((ComplexProjectComponentAttribute)pca)
					.loadChildren(mainObject, domainVO);
			}
			
			// Indexes are 1-based and advance only for visible attributes, matching the panel bar
			// item's numbering.
			tabIndex++;
			pca.setTabIndex(tabIndex);
			attributes.add(pca);			
		}
		
		List<PCPanelBarDescriptor> panelBarsDescriptors = tabDescriptor.getPanelBars();
		// Panel bars are built after the tab's own attributes; hidden ones are skipped, and each
		// loads its items with the same server flag.
		panelBars = new ArrayList<ProjectComponentPanelBar>(panelBarsDescriptors.size());
		
		ProjectComponentPanelBar pcpb = null;
		for (PCPanelBarDescriptor panelBarDescriptor: panelBarsDescriptors)
		{
			if (!panelBarDescriptor.isVisible())
				continue;
			
			pcpb = new ProjectComponentPanelBar(panelBarDescriptor);
			pcpb.loadPanelBarItems(mainObject, domainVO, server);
			panelBars.add(pcpb);
		}
		
		// The model is set only at the end. If a getter throws mid-loop, attributes holds a
		// partial list while attributesModel keeps its previous value, which is null on the first
		// load.
		attributesModel = new ListDataModel<ProjectComponentAttribute>(attributes); 	
	}
	
	/**
	 * Tab-level attributes give an id without a prefix, such as "x[0]"; otherwise the first item
	 * of the first panel bar gives "pbi_x[0]". Only that first panel bar is examined, and an empty
	 * one yields null. loadChildren must have run first.
	 */
	public String getFirstAttributeId()
	{
		if (!attributes.isEmpty())
		{
		    return attributes.get(0).getIdPrefix() + "[0]";
		}
		else if (!panelBars.isEmpty())
		{
			// The cast relies on getWrappedData returning the List that loadPanelBarItems wrapped.
			List<ProjectComponentPanelBarItem> thePanelBarItems = (List<ProjectComponentPanelBarItem>) panelBars.get(0).getPanelBarItems().getWrappedData();
			if (thePanelBarItems.size() > 0)
			{
				return thePanelBarItems.get(0).getFirstAttributeId();
			}
		}
		
		return null;
	}
	
	public int getAttributeCount()
	{
		// Throws NullPointerException before loadChildren has run.
		return attributes.size(); 
	}
	
	public DataModel<ProjectComponentAttribute> getAttributesModel()
	{
		return attributesModel;
	}

	public boolean isExpanded()
	{
		return tabDescriptor.isExpanded();
	}	

	
	/**
	 * @return the hidden
	 */
	public boolean isHidden()
	{
		return hidden;
	}

	
	/**
	 * @param hidden the hidden to set
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public String getLabelWidth()
	{
		int labelWidth = tabDescriptor.getLabelWidth();
		
		return labelWidth > 0 ? "width: " + labelWidth + "px;" : "";
	}

	/**
	 * @return the keyVaultAttributes
	 */
	public Map<String, ProjectComponentAttribute> getKeyVaultAttributes()
	{
		return keyVaultAttributes;
	}

	/**
	 * @param keyVaultAttributes the keyVaultAttributes to set
	 */
	public void setKeyVaultAttributes(Map<String, ProjectComponentAttribute> keyVaultAttributes)
	{
		this.keyVaultAttributes = keyVaultAttributes;
	}	
}

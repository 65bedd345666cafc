/*
 * Builds the runtime model of one panel bar from its descriptor. loadPanelBarItems creates an item
 * for each item descriptor that passes the visibility test and fills it from the main object. It
 * then wraps the items in a JSF ListDataModel for the view. Until that call panelBarItems is null:
 * isEmpty reports true, and getPanelBarItemCount would throw.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.descriptors.PCPanelBarDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarItemDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

public class ProjectComponentPanelBar
{
	protected PCPanelBarDescriptor panelBarDescriptor = null;
	protected DataModel<ProjectComponentPanelBarItem> panelBarItems = null;

	public ProjectComponentPanelBar(PCPanelBarDescriptor panelBarDescriptor)
	{
		this.panelBarDescriptor = panelBarDescriptor;
	}
	
	public String getLabel()
	{
		return panelBarDescriptor.getLabel();
	}
		
	public String getDescription()
	{
		return panelBarDescriptor.getDescription();
	}
	
	public DataModel<ProjectComponentPanelBarItem> getPanelBarItems()
	{
		return panelBarItems;
	}

	public boolean isEmpty()
	{
		return panelBarItems == null || panelBarItems.getRowCount() <= 0;
	}
	
	public int getPanelBarItemCount()
	{
		return panelBarItems.getRowCount();
	}
	
	public void loadPanelBarItems(ProjectComponentInterface mainObject, DomainVO domainVO,
		boolean server)
	throws NoSuchMethodException,
		IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		ProjectComponentPanelBarItem pcpbi = null;
		
		// This map builds up key-vault attributes item by item. Item 2 starts with item 1's vault
		// fields, so a key-name field can link to a vault field declared in an earlier item, but
		// not in a later one.
		Map<String, ProjectComponentAttribute> kvAttributes = new HashMap<String, ProjectComponentAttribute>();

		List<PCPanelBarItemDescriptor> panelBarItemsDescriptors = panelBarDescriptor.getPanelBarItems();
		List<ProjectComponentPanelBarItem> panelBarItems = new ArrayList<ProjectComponentPanelBarItem>(panelBarItemsDescriptors.size());
		 
		for (PCPanelBarItemDescriptor panelBarItemDescriptor: panelBarItemsDescriptors)
		{
			// In server mode an item must also be visible in the addon; otherwise the descriptor's
			// own visibility alone decides.
			if (panelBarItemDescriptor.isVisible() && (!server || panelBarItemDescriptor.isVisibleInAddon()))
			{
				pcpbi = new ProjectComponentPanelBarItem(panelBarItemDescriptor);
				pcpbi.loadAttributes(mainObject, domainVO, kvAttributes);
				kvAttributes.putAll(pcpbi.getKeyVaultAttributes());
				panelBarItems.add(pcpbi);
			}
		}
		
		// This replaces any earlier model; the local list of the same name shadows the field.
		this.panelBarItems = new ListDataModel<ProjectComponentPanelBarItem>(panelBarItems);		
	}
}

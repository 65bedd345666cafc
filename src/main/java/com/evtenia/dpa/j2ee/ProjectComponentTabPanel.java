/*
 * Top-level container that builds one ProjectComponentTab per visible tab descriptor and exposes
 * the tabs as a ListDataModel. keyVaultAttributes should be set before loadTabs, because every tab
 * receives that same map. Vault fields recorded by one tab can then be linked by keyNameInVault
 * fields in later tabs. If the map is never set, the tabs get null and record no vault links.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.descriptors.PCTabDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabPanelDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

public class ProjectComponentTabPanel
{
	protected PCTabPanelDescriptor tabPanelDescriptor = null;
	protected DataModel<ProjectComponentTab> tabs = null;
	
	private Map<String, ProjectComponentAttribute> keyVaultAttributes = null;	
	
	public ProjectComponentTabPanel(PCTabPanelDescriptor tabPanelDescriptor)
	{
		this.tabPanelDescriptor = tabPanelDescriptor;
	}

	public DataModel<ProjectComponentTab> getTabs()
	{
		return tabs;
	}

	public String getLabel()
	{
		return tabPanelDescriptor.getLabel();
	}
		
	public String getDescription()
	{
		return tabPanelDescriptor.getDescription();
	}

	public boolean isEmpty()
	{
		return tabs == null || tabs.getRowCount() <= 0;
	}
	
	public void loadTabs(ProjectComponentInterface mainObject, DomainVO domainVO, boolean server)
	throws NoSuchMethodException,
		IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		ProjectComponentTab pct = null;
		
		List<PCTabDescriptor> tabsDescriptors = tabPanelDescriptor.getTabs();
		List<ProjectComponentTab> tabs = new ArrayList<ProjectComponentTab>(tabsDescriptors.size());
		 
		for (PCTabDescriptor tabDescriptor: tabsDescriptors)
		{
			if (!tabDescriptor.isVisible())
				continue;
			
			pct = new ProjectComponentTab(tabDescriptor);
			
			// The map must be in place before loadChildren, which both reads and fills it.
			pct.setKeyVaultAttributes(keyVaultAttributes);
			pct.loadChildren(mainObject, domainVO, server);
			
			tabs.add(pct);
		}
		
		// The local list of the same name shadows the field; this line replaces any earlier model.
		this.tabs = new ListDataModel<ProjectComponentTab>(tabs);		
	}
	
	public boolean isPanel()
	{
		return tabPanelDescriptor.isPanel();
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

/*
 * Carries the three results of ResourceAPI.loadBeanInfo, a bean descriptor, tab panels and
 * warnings, which are set once in the constructor and have no setters.
 */
package com.evtenia.ga.core.resource;

import com.evtenia.dpa.beans.BeanDescriptor;
import com.evtenia.dpa.beans.WarningDescriptor;
import com.evtenia.dpa.j2ee.ResourceTabPanel;

import java.util.List;

public class ResourceBeanInfoResponse {
	
	private BeanDescriptor beanDescriptor = null;
	private List<ResourceTabPanel> tabPanels = null;
	private List<WarningDescriptor> warnings = null;
	
	public ResourceBeanInfoResponse(BeanDescriptor beanDescriptor, List<ResourceTabPanel> tabPanels, List<WarningDescriptor> warnings) {
		super();
		this.beanDescriptor = beanDescriptor;
		this.tabPanels = tabPanels;
		this.warnings = warnings;
	}

	public BeanDescriptor getBeanDescriptor() {
		return this.beanDescriptor;
	}
	
	public List<ResourceTabPanel> getTabPanels() {
		// Returns the list it was given, not a copy, so changes made through it show in this
		// object.
		return this.tabPanels;
	}
	
	public List<WarningDescriptor> getWarnings() {
		return this.warnings;
	}
}

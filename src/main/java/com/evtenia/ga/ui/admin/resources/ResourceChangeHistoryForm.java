/*
 * Shows the change history of one resource. The constructor hands the resource id and the RESOURCE
 * and RESOURCE_PERMISSIONS component types to the change-history table base class, and the form
 * supplies its navigation rule and asks for the full log header.
 */
package com.evtenia.ga.ui.admin.resources;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

import java.util.ArrayList;
import java.util.Arrays;

public class ResourceChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm {
	private ResourceVO resourceVO = null;
	private static final long serialVersionUID = -2177137288119177473L;

	/**
	 * constructor
	 */
	public ResourceChangeHistoryForm() {
		// Leaves the resource null until setResource is called.
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param resourceVO
	 */
	public ResourceChangeHistoryForm(ResourceVO resourceVO) {
		// The component types are copied into a new ArrayList, which can grow, unlike the
		// fixed-size Arrays.asList view.
		super(resourceVO.getId(), new ArrayList<ComponentType>(Arrays.asList(ComponentType.RESOURCE, ComponentType.RESOURCE_PERMISSIONS)));
		this.resourceVO = resourceVO;
	}

	@Override
	public boolean isShowFullLogHeader() {
		return true;
	}

	/**
	 * @return Returns the resource.
	 */
	public ResourceVO getResource() {
		return resourceVO;
	}

	/**
	 * @param resourceVO The resource to set.
	 */
	public void setResource(ResourceVO resourceVO) {
		this.resourceVO = resourceVO;
	}

	@Override
	public String getNavigationRule() {
		return "resourceChangeHistory";
	}
}

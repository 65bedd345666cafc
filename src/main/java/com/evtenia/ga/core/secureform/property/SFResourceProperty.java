package com.evtenia.ga.core.secureform.property;

import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;

/**
 * A dropdown property whose options are the resources of one type, such as the database resource
 * a form's query runs on; the value is the chosen resource's id.
 */
public class SFResourceProperty extends SFDropdownProperty {

	private String resourceType = null;

	@Override
	public SFPropertyType getPropertyType() {
		return SFPropertyType.RESOURCE;
	}

	@Override
	protected SFResourceProperty getCopy() {
		SFResourceProperty prop = new SFResourceProperty();
		prop.setValue(getValue());
		prop.setAllowBlank(isAllowBlank());
		// The options list is new, so adding or removing options on the copy leaves this property
		// alone. The ValueOption objects themselves are shared.
		prop.setOptions(new ArrayList<ValueOption>(getOptions()));
		// Copied along with the inherited state, so the copy lists the same resource type.
		prop.setResourceType(this.resourceType);
		return prop;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}

/*
 * Holds a resource type string and a show-compile-errors flag under resourcePreferences. The type
 * starts null and the flag starts false.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public class ResourcePreferences extends AbstractXMLBean {

	public static final	String	TAG_NAME			= "resourcePreferences";
	
	private String	resourceTypeElement			= null;
	
	private boolean showCompileErrorsElement	= false;

	public ResourcePreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public String getResourceTypeElement() {
		return resourceTypeElement;
	}

	public void setResourceTypeElement(String resourceTypeElement) {
		this.resourceTypeElement = resourceTypeElement;
	}
	
	public boolean getShowCompileErrors() {
		return showCompileErrorsElement;
	}

	public void setShowCompileErrors(boolean showCompileErrors) {
		this.showCompileErrorsElement = showCompileErrors;
	}
	
	/**
	 * Sets the flag to false again, the same as its field initialiser. The resource type stays
	 * null until setResourceTypeElement is called.
	 */
	private void loadDefaults() {
		showCompileErrorsElement = false;
	}
}

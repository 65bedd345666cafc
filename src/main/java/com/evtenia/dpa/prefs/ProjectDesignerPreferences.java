/*
 * Keeps the project designer's layout: the widths of the outline, component library and variables
 * panes, plus three flags. Widths come either from saved strings through the *Element setters or
 * from live resize events through paneResized. getWestPaneSize combines the outline and library
 * widths. A new instance starts with the outline at 200 and the library at 175, while the
 * variables width stays 0 and every flag is false. The deprecated accessors ignore their input and
 * return empty strings.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.ui.core.UIUtilities;

import org.primefaces.extensions.event.ResizeEvent;

public class ProjectDesignerPreferences extends AbstractXMLBean {

	public static final String TAG_NAME = "projectDesignerPreferences";
	
	private double	projectOutlineWidth = 0.0;
	private double	componentLibraryWidth = 0.0;
	private double	variableWidth = 0.0;
	private boolean hideGettingStarted = false;
	private boolean compLibClosed = false;
	private boolean variablesToggled = false;
	
	public ProjectDesignerPreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	private void loadDefaults() {
		componentLibraryWidth = 175d;
		projectOutlineWidth = 200d;
	}
	
	public void paneResized(ResizeEvent e) {
		String componentId = e.getComponent().getId();
		// The indicator is 1 whenever the request carries a hasCompLib parameter, whatever its
		// value, and 0 when it is absent.
		int indicator = UIUtilities.getRequest().getParameter("hasCompLib") == null ? 0 : 1;
		
		switch (componentId) {
			case "projectOutlinePane":
				projectOutlineWidth = e.getWidth();
				break;
				
			case "componentLibraryPane":		
				// Stores the reported width plus 2; for example, a resize to 173 stores 175.
				componentLibraryWidth = e.getWidth() + 2d;
				break;
				
			case "VariablesPane":
				variableWidth = e.getWidth();
				break;
				
			// Copies the west pane width to the outline only when no hasCompLib parameter was
			// sent. This matches getWestPaneSize, which adds the library width only when a library
			// is present. Other component ids are ignored.
			case "WestPane":		
				if (indicator == 0)
					projectOutlineWidth = e.getWidth();
				break;
		}		
	}

	
	public boolean getHideGettingStartedElement() {
		return hideGettingStarted;
	}
	
	public void setHideGettingStartedElement(boolean value) {
		hideGettingStarted = value;
	}
	
	public double getProjectOutlineWidthElement() {
		return projectOutlineWidth;
	}
	
	/**
	 * Double.valueOf throws NumberFormatException for non-numeric text and NullPointerException
	 * for null. In either case the width is left unchanged.
	 */
	public void setProjectOutlineWidthElement(String value) {
		projectOutlineWidth = Double.valueOf(value);
	}
	
	/**
	 * The padding is added to the returned size only, so getProjectOutlineWidthElement returns the
	 * unpadded value. Example: outline 200, library open and 175 wide gives 200 + 14 +
	 * 175 = 389.
	 */
	public double getWestPaneSize(boolean hasCompLib) {		
		double size = projectOutlineWidth ;
		// Pad the outline width, depending on whether the component library is collapsed
		if (hasCompLib) {
			if (this.compLibClosed) {
				size += 32d;		
			}
			else {
				size += 14d;				
			}
		}
				
		// The library width counts only when the library is present and open. When it is closed,
		// only the 32 padding is added, e.g. 200 + 32 = 232.
		if (hasCompLib && !compLibClosed)
			size+= componentLibraryWidth;
		
		return size; 
	}
	
	public double getCompLibPanePxWidthElement() {
		return componentLibraryWidth;
	}
	
	public void setCompLibPanePxWidthElement(String value) {
		componentLibraryWidth = Double.valueOf(value);
	}
	
	/**
	 * Returns the same field as getCompLibPanePxWidthElement.
	 */
	public double getComponentLibrarySize() {
		return componentLibraryWidth;
	}
	
	public double getVariableWidthElement() {
		return variableWidth;
	}
	
	public void setVariableWidthElement(String value) {
		variableWidth = Double.valueOf(value);
	}

	public void setCompLibClosedElement(boolean value) {
		compLibClosed = value;
	}
	
	public boolean getCompLibClosedElement() {
		return compLibClosed;
	}
	
	public boolean getVariablesToggledElement() {		
		return variablesToggled;
	}
	
	public void setVariablesToggledElement(boolean value) {	
		variablesToggled = value;
	}
	
	@Deprecated
	public void setWestPaneWidthElement(String value) {		
	};
	
	@Deprecated
	public String getWestPaneWidthElement() {
		return "";
	}
	
	@Deprecated
	public void setCompLibHeightPercentElement(String value) {		
	};
	
	@Deprecated
	public String getCompLibHeightPercentElement() {		
		return "";
	}
	
	@Deprecated
	public void setCompLibWidthPercentElement(String value) {	
	};
	
	@Deprecated
	public String getCompLibWidthPercentElement() {
		return "";
	}
		
}

/*
 * Stores the selected category id and the panel width for a category tree, defaulting to id 0 and
 * width 250.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public class CategoryTreePreferences extends AbstractXMLBean {

	public final static String TAG_NAME="categoryTreePreferences";
	
	private int categoryIdElement=0;
	private double width=0;
	
	public CategoryTreePreferences(){
		this.loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public double getWidth() {
		return this.width;
	}

	public void setWidth(double width) {
		this.width=width;
	}

	public int getCategoryIdElement() {
		return this.categoryIdElement;
	}

	public void setCategoryIdElement(int id){
		this.categoryIdElement = id;
	}
	
	/**
	 * Text form of the width; 250 gives "250.0".
	 */
	public String getWidthElement() {
		return String.valueOf(this.width);
	}

	public void setWidthElement(String o) {
		// Double.valueOf throws NullPointerException on null and NumberFormatException on
		// non-numeric text.
		this.width=Double.valueOf(o);
	}

	private void loadDefaults() {
		this.categoryIdElement=0;
		this.width=250;
	}
}

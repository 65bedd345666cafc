/*
 * A single-choice report input that stores the selected code as a string, next to a list of JSF
 * SelectItem options that is created empty in the constructor.
 */
package com.evtenia.ga.report.input;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.report.ReportInputFieldType;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

public class ReportInputSelectOneField extends ReportInputField {
	private String value = null;
	private List<SelectItem> options = null;
	
	public ReportInputSelectOneField(){
		this.initOptions();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public List<SelectItem> getOptions(){
		return this.options;
	}
	
	public void addOption(String label, String value){
		SelectItem item = new SelectItem(value, label);
		this.options.add(item);
	}
	
	/**
	 * Replaces the list with a new empty one, so calling it after addOption discards the options
	 * added so far.
	 */
	public void initOptions(){
		options = new ArrayList<SelectItem>();
	}

	@Override
	public ReportInputFieldType getType() {
		return ReportInputFieldType.SELECT_ONE;
	}

	@Override
	public void validate() throws ValidationException {
		
	}

}

/*
 * A multi-choice report input that holds the selected codes as a String array next to an ordered
 * list of JSF SelectItem options, which starts empty.
 */
package com.evtenia.ga.report.input;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.report.ReportInputFieldType;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

public class ReportInputMultiCheckboxField extends ReportInputField {
	private String[] value = null;
	private List<SelectItem> options = null;
	
	public ReportInputMultiCheckboxField(){
		options = new ArrayList<SelectItem>();
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
	
	public List<SelectItem> getOptions(){
		return this.options;
	}
	
	/**
	 * SelectItem takes the value first and the label second, the reverse of this method's
	 * parameter order.
	 */
	public void addOption(String label, String value){
		SelectItem item = new SelectItem(value, label);
		this.options.add(item);
	}

	@Override
	public ReportInputFieldType getType() {
		return ReportInputFieldType.MULTIPLE_CHECK;
	}

	@Override
	public void validate() throws ValidationException {
		
	}
}

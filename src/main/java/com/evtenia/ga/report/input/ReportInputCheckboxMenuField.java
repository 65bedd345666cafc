package com.evtenia.ga.report.input;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.report.ReportInputFieldType;

import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Several values picked from a drop-down list of check boxes; selectLabel is the text the closed
 * list shows.
 */
public class ReportInputCheckboxMenuField extends ReportInputField {
	/**
	 * The picked values stay null until setValue is called, which is not the same as an empty
	 * array.
	 */
	private String[] value = null;
	private List<SelectItem> options = null;
	private String selectLabel = null;

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}

	public List<SelectItem> getOptions() {
		return options;
	}

	public void setOptions(List<SelectItem> options) {
		this.options = options;
	}

	public String getSelectLabel() {
		return selectLabel;
	}

	public void setSelectLabel(String selectLabel) {
		this.selectLabel = selectLabel;
	}

	@Override
	public ReportInputFieldType getType() {
		return ReportInputFieldType.CHECKBOX_MENU;
	}

	/**
	 * Any selection passes this check, including null or none at all.
	 */
	@Override
	public void validate() throws ValidationException {

	}
}

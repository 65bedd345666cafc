/*
 * Defines a custom-report title field that shows a fixed text value. validateField checks the
 * value attribute and reports problems into a message list, and expand builds a ReportTitleField
 * with the field's label and that text.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.report.definition.ReportTitleField;

import java.util.List;

public class TextField extends AbstractField
{
	private static final long serialVersionUID = -7753968038007872572L;
	public static final String TAG_NAME = "textField";
	public static final String FRIENDLY_NAME = "Text Field";
	public static final String ATTR_VALUE = "value";
	private String valueAttribute = null;
	
	public TextField(ProjectComponentInterface pci, WriteCustomReportTask task)
	{
		super(pci, task);
	}
	
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	public String getDisplayString()
	{
		return FRIENDLY_NAME;
	}
	
	public String getValueAttribute()
	{
		return valueAttribute;
	}
	
	public void setValueAttribute(String value)
	{
		this.valueAttribute = value;
	}
	
	/**
	 * 
	 * @see com.evtenia.ga.projects.tasks.reports.AbstractField#validateField(java.util.List)
	 */
	protected void validateField(List<Message> errors)
	{
		// Any problem with the value attribute is added to the errors list rather than stopping
		// validation.
		ProjectUtilities.validateString(task, TAG_NAME, ATTR_VALUE, this.valueAttribute, true, false, errors);
	}
	
	/**
	 * 
	 * @see com.evtenia.ga.projects.tasks.reports.AbstractField#expand()
	 */
	protected void expand() throws ExecutionException
	{
		// The text is checked again while expanding, and this call can raise ExecutionException
		// before the field is created.
		String text = ProjectUtilities.internalValidateString(task, TAG_NAME, ATTR_VALUE, this.valueAttribute, true);
		
		this.field = new ReportTitleField();
		field.setLabel(this.label);
		// The text is used as a literal value, with no column index or calculation, unlike a
		// summary field.
		field.setValue(text);
	}
}

/*
 * Base for labelled fields of a custom report; subclasses add their own checks through
 * validateField and their own conversion through expand. validateAttributes gathers the
 * required-label check and the subclass messages into one list and throws once if any were found.
 * expandField resolves the label before calling expand. getField returns whatever a subclass has
 * stored in field, null until then.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.report.definition.ReportTitleField;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractField extends ProjectComponent {
	private static final long serialVersionUID = 9205240275508617560L;
	
	public static final String ATTR_LABEL = "label";
	protected String labelAttribute = null;
	protected WriteCustomReportTask task = null;
	protected ReportTitleField field = null;
	protected String label = null;
	
	public AbstractField(ProjectComponentInterface parent,WriteCustomReportTask task) {
		super(parent);
		this.task = task;
	}

	public String getLabelAttribute() {
		return labelAttribute;
	}

	public void setLabelAttribute(String labelAttribute) {
		this.labelAttribute = labelAttribute;
	}

	@Override
	public void validateAttributes() throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateString(this, getTagName(), ATTR_LABEL, 
				labelAttribute, true, false, messages);
		validateField(messages);
		if (messages.size() > 0)
			throw new ValidationException(messages);
	}
	
	public void validate() throws ValidationException {
		validateAttributes();
	}
	
	abstract protected void validateField(List<Message> messages);
	abstract protected void expand() throws ExecutionException;
	
	protected void expandField() throws ExecutionException {
		// The label is resolved against the owning WriteCustomReportTask rather than this
		// component.
		label = ProjectUtilities.internalValidateString(this.task, getTagName(), 
				ATTR_LABEL, labelAttribute, false);
		expand();
	}

	public ReportTitleField getField() {
		return field;
	}
}

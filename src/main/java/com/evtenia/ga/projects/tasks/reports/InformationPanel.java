/*
 * Holds the settings for an information panel inside a custom report task: a background colour,
 * whether the generated-on line is shown, and an ordered list of summary and text fields.
 * validateAttributes checks the raw attribute strings and gathers every problem into one
 * ValidationException. expandFields then resolves the colour and the flag, and expands each field
 * in the order it was created. The getters for the colour and the flag return defaults until
 * expandFields has run.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.report.designer.GRBaseColor;
import com.evtenia.ga.report.designer.GRColor;
import com.evtenia.ga.report.designer.GRCustomColor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InformationPanel extends ProjectComponent {
	private static final long serialVersionUID = -3116342981806564373L;

	public static final String TAG_NAME = "informationPanel";

	public static final String FRIENDLY_NAME = "Information Panel";

	private static final Pattern HEX_PATTERN;
	static {
		// Requires a hash followed by exactly six hex digits: "#1A2b3C" matches, while "#FFF" and
		// "1A2B3C" do not.
		HEX_PATTERN = Pattern.compile("^#([A-Fa-f0-9]{6})$");
	}

	public static final String ATTR_BACKCOLOR = "backColor";
	public static final String ATTR_GENERATED = "generated";

	private String backColorAttribute = null;
	private String generatedAttribute = null;

	/**
	 * Fields are kept in creation order, which is also the order expandFields expands them.
	 */
	private List<AbstractField> fields = null;
	private WriteCustomReportTask task = null;
	private GRBaseColor backgroundColor = null;
	/**
	 * The generated-on line is included unless the attribute sets this flag otherwise.
	 */
	private boolean includeGeneratedOn = true;

	public InformationPanel(WriteCustomReportTask container) {
		super(container);
		this.task = container;
		this.fields = new ArrayList<AbstractField>();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	public String getDisplayString() {
		return FRIENDLY_NAME;
	}

	@Override
	public void validateAttributes() throws ValidationException {
		List<Message> list = new ArrayList<Message>();

		ProjectUtilities.validateString(this, TAG_NAME, ATTR_BACKCOLOR, this.backColorAttribute, false, true, list);
		ProjectUtilities.validateBoolean(this, TAG_NAME, ATTR_GENERATED, this.generatedAttribute, false, list);

		// Every check runs first, so the user sees all attribute errors at once rather than only
		// the first.
		if (list.size() > 0)
			throw new ValidationException(list);
	}

	public void expandFields() throws ExecutionException {
		// Resets to the default on each call, so the default colour is kept when the attribute is
		// empty.
		backgroundColor = GRColor.INPUT_BLUE;

		if (!StringUtilities.isEmpty(backColorAttribute)) {
			String s = ProjectUtilities.internalValidateString(task, TAG_NAME, ATTR_BACKCOLOR, backColorAttribute, true);
			// The expanded value is tested again because expansion can yield an empty string,
			// which keeps the default colour.
			if (!StringUtilities.isEmpty(s)) {
				Matcher m = HEX_PATTERN.matcher(s);
				// A value such as "blue" or "#12345" fails the match and stops expansion with a
				// localized error naming the background colour.
				if (!m.matches()) {
					String message = MessageFormat.format(ReportTaskMessages.getString("error.invalidHexValue"), "Background Color");
					throw new ExecutionException(message);
				}

				backgroundColor = new GRCustomColor(s);
			}
		}

		if (StringUtilities.isNotEmpty(generatedAttribute))
			includeGeneratedOn = ProjectUtilities.internalValidateBoolean(this, getTagName(), ATTR_GENERATED, generatedAttribute);

		// Fields are expanded only after the panel's own attributes succeed, and an exception from
		// one field stops the fields after it.
		for (AbstractField af : fields) {
			af.expandField();
		}
	}

	public void validate() throws ValidationException {
		this.validateAttributes();
	}

	public SummaryField createSummaryFieldElement() {
		SummaryField sf = new SummaryField(this, task);
		fields.add(sf);
		return sf;
	}

	/**
	 * Removes by equality; if the field is not present, the list is unchanged.
	 */
	public void removeSummaryFieldElement(SummaryField sf) {
		fields.remove(sf);
	}

	public TextField createTextFieldElement() {
		TextField tf = new TextField(this, task);
		fields.add(tf);
		return tf;
	}

	public void removeTextFieldElement(TextField tf) {
		fields.remove(tf);
	}

	public String getBackColorAttribute() {
		return backColorAttribute;
	}

	public void setBackColorAttribute(String backColorAttribute) {
		this.backColorAttribute = backColorAttribute;
	}

	public String getGeneratedAttribute() {
		return generatedAttribute;
	}

	public void setGeneratedAttribute(String generatedAttribute) {
		this.generatedAttribute = generatedAttribute;
	}

	/**
	 * Returns the live list, so changes made through it alter the panel's fields.
	 */
	public List<AbstractField> getFields() {
		return fields;
	}

	public GRBaseColor getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isIncludeGeneratedOn() {
		return includeGeneratedOn;
	}

	@Override
	public boolean isAllowAddSame() {
		return false;
	}
}

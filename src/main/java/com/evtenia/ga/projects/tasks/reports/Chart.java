/*
 * Chart settings inside a custom report task: chart type, the column indexes for keys, values and
 * optional labels, and whether to show a legend. validateAttributes checks the raw strings and
 * throws one ValidationException listing every problem. expandChart converts them into the typed
 * fields that the getters expose; until it runs, those getters return null, zero or false. All
 * checks and conversions report against the owning WriteCustomReportTask under the chart tag.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

public class Chart extends ProjectComponent {
	private static final long serialVersionUID = -2656791709441119234L;
	
	public static final String TAG_NAME = "chart";
	public static final String FRIENDLY_NAME = "Chart";
	
	public static final String ATTR_CHART_TYPE = "chartType";
	public static final String ATTR_KEY_INDEX = "keyIndex";
	public static final String ATTR_VALUE_INDEX = "valueIndex";
	public static final String ATTR_LABEL_INDEX = "labelIndex";
	public static final String ATTR_SHOW_LEGEND = "showLegend";
	
	private String chartTypeAttribute = null;
	private String keyIndexAttribute = null;
	private String valueIndexAttribute = null;
	private String labelIndexAttribute = null;
	private String showLegendAttribute = null;
	private WriteCustomReportTask task = null;
	/**
	 * Has no attribute of its own; expandChart sets it only when a label index is given.
	 */
	private boolean showLabels = false;
	private ChartType chartType = null;
	private int keyIndex = 0;
	private int valueIndex = 0;
	private int labelIndex = 0;
	private boolean showLegend = false;
	
	public Chart(WriteCustomReportTask parent) {
		super(parent);
		this.task = parent;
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
		List<Message> messages = new ArrayList<Message>();
		// The chart type is required and must name one of the ChartType constants.
		ProjectUtilities.validateEnum(this.task, TAG_NAME, 
				ATTR_CHART_TYPE, chartTypeAttribute,true, 
				ChartType.class, messages);
		// Key and value indexes are required and are checked against a lower bound of 1; the label
		// index below uses the same bound but is optional.
		ProjectUtilities.validateIntTooLow(this.task, TAG_NAME, 
				ATTR_KEY_INDEX, keyIndexAttribute,true, 1, messages);
		ProjectUtilities.validateIntTooLow(this.task, TAG_NAME, 
				ATTR_VALUE_INDEX, valueIndexAttribute, true, 1, messages);
		ProjectUtilities.validateIntTooLow(this.task, TAG_NAME, 
				ATTR_LABEL_INDEX, labelIndexAttribute,false, 1, messages);
		ProjectUtilities.validateBoolean(this.task, TAG_NAME, 
				ATTR_SHOW_LEGEND, showLegendAttribute,false, messages);
		// Messages from all five checks are gathered first, so a single exception reports every
		// bad attribute at once.
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}

	
	public void expandChart() throws ExecutionException {
		// Key and value indexes are converted without a presence check, since validateAttributes
		// marks both required.
		chartType = ProjectUtilities.internalValidateEnum(this.task, TAG_NAME, 
				ATTR_CHART_TYPE, chartTypeAttribute,ChartType.class);
		keyIndex = ProjectUtilities.internalValidateIntTooLow(this.task, 
				TAG_NAME, ATTR_KEY_INDEX, keyIndexAttribute,1);
		valueIndex = ProjectUtilities.internalValidateIntTooLow(this.task, 
				TAG_NAME, ATTR_VALUE_INDEX, valueIndexAttribute, 1);
		// Example: labelIndex "3" gives labelIndex 3 and showLabels true; a missing or empty value
		// leaves 0 and false.
		if (!StringUtilities.isEmpty(labelIndexAttribute)) {
			labelIndex = ProjectUtilities.internalValidateIntTooLow(this.task, 
					TAG_NAME, ATTR_LABEL_INDEX, labelIndexAttribute, 1);
			showLabels = true;
		}
		// A missing or empty showLegend keeps the default false.
		if (!StringUtilities.isEmpty(showLegendAttribute)) {
			showLegend = ProjectUtilities.internalValidateBoolean(
					task, TAG_NAME, ATTR_SHOW_LEGEND, showLegendAttribute);
		}
	}
	
	
	public void validate() throws ValidationException {
		validateAttributes();
	}

	public String getChartTypeAttribute() {
		return chartTypeAttribute;
	}

	public void setChartTypeAttribute(String chartTypeAttribute) {
		this.chartTypeAttribute = chartTypeAttribute;
	}

	public String getKeyIndexAttribute() {
		return keyIndexAttribute;
	}

	public void setKeyIndexAttribute(String keyIndexAttribute) {
		this.keyIndexAttribute = keyIndexAttribute;
	}

	public String getValueIndexAttribute() {
		return valueIndexAttribute;
	}

	public void setValueIndexAttribute(String valueIndexAttribute) {
		this.valueIndexAttribute = valueIndexAttribute;
	}

	public String getLabelIndexAttribute() {
		return labelIndexAttribute;
	}

	public void setLabelIndexAttribute(String labelIndexAttribute) {
		this.labelIndexAttribute = labelIndexAttribute;
	}

	public String getShowLegendAttribute() {
		return showLegendAttribute;
	}

	public void setShowLegendAttribute(String showLegendAttribute) {
		this.showLegendAttribute = showLegendAttribute;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public ChartType getChartType() {
		return chartType;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public int getValueIndex() {
		return valueIndex;
	}

	public int getLabelIndex() {
		return labelIndex;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	
	@Override
	public boolean isAllowAddSame() {
		return false;
	}

	public WriteCustomReportTask getTask() {
		return task;
	}	
}

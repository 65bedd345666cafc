/*
 * Holds one title-area entry: a label and a value expression, together with a value type, optional
 * format and pattern, a variable calculation, a column index and a field class, all set through
 * plain accessors.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.ga.report.designer.GRVariableCalculation;

public class ReportTitleField {

	private String 							label			= null;
	private String 							value			= null;
	private ReportColumnType 				valueType 		= null;
	private String 							format 			= null;
	private GRVariableCalculation			calculation 	= null;
	private int								columnIndex		= 0;
	private String							fieldClass		= null;
	private String							pattern			= null;
	
	/**
	 * A new entry starts as TEXT_STATIC with calculation NOT_SPECIFIED, columnIndex 0 and every
	 * string null; ReportDefinition.addTitleField then sets the type it is given.
	 */
	public ReportTitleField() {
		valueType = ReportColumnType.TEXT_STATIC;
		calculation = GRVariableCalculation.NOT_SPECIFIED;
	}
	
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	
	public ReportColumnType getValueType() { return valueType; }
	public void setValueType(ReportColumnType valueType) { this.valueType = valueType; }
	
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
	
	public GRVariableCalculation getCalculation() { return calculation; }
	public void setCalculation(GRVariableCalculation calculation) { this.calculation = calculation; }

	public String getFieldClass() { return fieldClass; }
	public int getColumnIndex() { return columnIndex; }
	public void setColumnIndex(int columnIndex) { this.columnIndex = columnIndex; }
	public void setFieldClass(String fieldClass) { this.fieldClass = fieldClass; }
	
	public String getPattern() { return pattern; }
	public void setPattern(String pattern) { this.pattern = pattern; }
}

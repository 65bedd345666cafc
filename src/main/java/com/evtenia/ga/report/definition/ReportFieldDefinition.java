package com.evtenia.ga.report.definition;

/**
 * A field of the report's data that no output column shows, such as the value a chart draws.
 */
public class ReportFieldDefinition
{
	private String fieldName = null;
	private String fieldClass = null;

	public String getFieldName()
	{
		return fieldName;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public void setFieldClass(String fieldClass)
	{
		this.fieldClass = fieldClass;
	}

	public String getFieldDefinition()
	{
		// Neither value is escaped, so both must be XML-safe; a value that was never set prints as
		// "null".
		return "<field name=\"" + fieldName + "\" class=\"" + fieldClass + "\" />";
	}
}

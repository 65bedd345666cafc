/*
 * Holds the settings for one report data column: field name and Java class, column type,
 * alignment, column and pixel widths, and an optional format name, with the type defaulting to
 * TEXT_FIELD.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.ga.report.designer.GRHorizontalAlignment;

public class ReportColumnFieldDefinition
{
	private String fieldName = null;
	private String fieldClass = null;
	private ReportColumnType type = null;
	private GRHorizontalAlignment alignment = null;
	private int columnWidth = 0;
	private int pixelWidth = 0;
	private String format = null;
	
	public ReportColumnFieldDefinition()
	{
		type = ReportColumnType.TEXT_FIELD;
	}
	
	public String getFieldName()
	{
		return fieldName;
	}
	
	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}
	
	public String getFieldClass()
	{
		return fieldClass;
	}
	
	public void setFieldClass(String fieldClass)
	{
		this.fieldClass = fieldClass;
	}
	
	public ReportColumnType getType()
	{
		return type;
	}
	
	public void setType(ReportColumnType type)
	{
		this.type = type;
	}
	
	/**
	 * Builds a JasperReports field element from the name and class; for example, name id and class
	 * java.lang.String give <field name="id" class="java.lang.String" />, and an unset value
	 * appears as the text null.
	 */
	public String getFieldDefinition()
	{
		return "<field name=\"" + fieldName + "\" class=\"" + fieldClass + "\" />";
	}

	public GRHorizontalAlignment getAlignment()
	{
		return alignment;
	}

	public void setAlignment(GRHorizontalAlignment alignment)
	{
		this.alignment = alignment;
	}

	public int getColumnWidth()
	{
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth)
	{
		this.columnWidth = columnWidth;
	}

	public int getPixelWidth()
	{
		return pixelWidth;
	}

	public void setPixelWidth(int pixelWidth)
	{
		this.pixelWidth = pixelWidth;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}	
}

/*
 * Holds the settings for one column header: its text, alignment, whether it is dynamic, and its
 * column and pixel widths. A new instance has no text or alignment, is not dynamic and has both
 * widths at zero.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.ga.report.designer.GRHorizontalAlignment;

public class ReportColumnHeaderDefinition
{
	private String value = null;
	private GRHorizontalAlignment alignment = null;
	private boolean dynamic = false;
	private int columnWidth = 0;
	private int pixelWidth = 0;
	
	public String getValue()
	{
		return value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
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

	public boolean isDynamic()
	{
		return dynamic;
	}

	public void setDynamic(boolean dynamic)
	{
		this.dynamic = dynamic;
	}
}

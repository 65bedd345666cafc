/*
 * Defines a summary field for a custom report: a title field whose value comes from a calculation
 * over one column of the owning task's input row set. The attributes are kept as raw strings.
 * validateField adds problems with them to a message list, and expand turns them into a
 * ReportTitleField. During expand the column is resolved by index or by name, its value class is
 * read from the row set metadata, the calculation defaults to COUNT, and an optional format
 * pattern is applied. Row set failures are rethrown as ExecutionException.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.rowset.RowSetException;
import com.evtenia.dpa.rowset.RowSetMetaData;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.report.definition.ReportColumnType;
import com.evtenia.ga.report.definition.ReportTitleField;
import com.evtenia.ga.report.designer.GRVariableCalculation;

import java.util.List;

public class SummaryField extends AbstractField
{
	private static final long serialVersionUID = -2678712526880162214L;
	public static final String TAG_NAME = "summaryField";
	public static final String FRIENDLY_NAME = "Summary Field";
	public static final String ATTR_COLUMN_INDEX = "columnIndex";
	public static final String ATTR_COLUMN_NAME = "columnName";
	public static final String ATTR_CALCULATION = "calculation";
	public static final String ATTR_FORMAT = "format";
	/**
	 * Column index and column name are alternatives; when both are set, expand uses the index and
	 * ignores the name.
	 */
	private String columnIndexAttribute = null;
	private String columnNameAttribute = null;
	private String calculationAttribute = null;
	private String formatAttribute = null;
	
	public SummaryField(ProjectComponentInterface pci, WriteCustomReportTask task)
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
	
	public String getColumnIndexAttribute()
	{
		return columnIndexAttribute;
	}
	
	public void setColumnIndexAttribute(String columnIndex)
	{
		this.columnIndexAttribute = columnIndex;
	}
	
	public String getColumnNameAttribute()
	{
		return columnNameAttribute;
	}
	
	public void setColumnNameAttribute(String columnName)
	{
		this.columnNameAttribute = columnName;
	}
	
	public String getCalculationAttribute()
	{
		return calculationAttribute;
	}
	
	public void setCalculationAttribute(String calculation)
	{
		this.calculationAttribute = calculation;
	}
	
	public String getFormatAttribute()
	{
		return formatAttribute;
	}
	
	public void setFormatAttribute(String format)
	{
		this.formatAttribute = format;
	}
	
	/**
	 * 
	 * @see com.evtenia.ga.projects.tasks.reports.AbstractField#validateField(java.util.List)
	 */
	protected void validateField(List<Message> errors)
	{
		// At least one of these two attributes must be set.
		if (StringUtilities.isEmpty(columnIndexAttribute) && StringUtilities.isEmpty(columnNameAttribute))
			errors.add(ProjectMessages.getOneOfTwoAttributesRequiredError(task.getLabel(), TAG_NAME,
				ATTR_COLUMN_INDEX, ATTR_COLUMN_NAME));
		
		// A column index given here is reported if it is below 1; an empty index passes, because
		// the name may be used instead.
		ProjectUtilities.validateIntTooLow(task, TAG_NAME, ATTR_COLUMN_INDEX, this.columnIndexAttribute, false, 1,
			errors);
		ProjectUtilities.validateString(task, TAG_NAME, ATTR_COLUMN_NAME, this.columnNameAttribute, false, true, errors);
		// The calculation must name a GRVariableCalculation constant; when it is empty, expand
		// falls back to COUNT.
		ProjectUtilities.validateEnum(task, TAG_NAME, ATTR_CALCULATION, this.calculationAttribute, false,
			GRVariableCalculation.class, errors);
		ProjectUtilities.validateString(task, TAG_NAME, ATTR_FORMAT, this.formatAttribute, false, true, errors);
	}
	
	/**
	 * 
	 * @see com.evtenia.ga.projects.tasks.reports.AbstractField#expand()
	 */
	protected void expand() throws com.evtenia.dpa.ExecutionException
	{
		// Create the new variable.
		this.field = new ReportTitleField();
		// The label comes from the AbstractField base, and the value type is fixed to TEXT_FIELD
		// whatever the column holds.
		field.setLabel(this.label);
		
		field.setValueType(ReportColumnType.TEXT_FIELD);
		
		try
		{
			int columnIndex = 0;
			String className = null;
			
			// The metadata is read even when an index is given, because the column type is needed
			// to set the field class.
			RowSetMetaData metaData = this.task.getInputRowSet().getMetaData();
			
			// Determine which column attribute was set.
			if (!StringUtilities.isEmpty(this.columnIndexAttribute))
			{
				// The index is taken as given and is not compared with the column count here; for
				// example, columnIndex "3" with columnName "status" resolves to column 3.
				columnIndex = ProjectUtilities.internalValidateIntTooLow(task, TAG_NAME, ATTR_COLUMN_INDEX,
					this.columnIndexAttribute, 1);
			}
			else
				// Otherwise look the column up by its name.
				columnIndex = metaData.findColumn(ProjectUtilities.internalValidateString(task, TAG_NAME,
					ATTR_COLUMN_NAME, this.columnNameAttribute, false));
			
			// The class name is derived from the column's type code through the task, so the field
			// class follows the data in the resolved column.
			className = task.getClassString(metaData.getColumnType(columnIndex));
			field.setColumnIndex(columnIndex);
			
			// Set the calculation.
			if (!StringUtilities.isEmpty(this.calculationAttribute))
			{
				GRVariableCalculation calculation = ProjectUtilities.internalValidateEnum(task, TAG_NAME,
					ATTR_CALCULATION, this.calculationAttribute, GRVariableCalculation.class);
				// This applies a calculation that was given explicitly; without one, the else
				// branch below sets COUNT.
				field.setCalculation(calculation);
			}
			else
				field.setCalculation(GRVariableCalculation.COUNT);
			
			field.setFieldClass(className);
			
			// If a format was set.
			if (!StringUtilities.isEmpty(this.formatAttribute))
			{
				String pattern = ProjectUtilities.internalValidateString(task, TAG_NAME, ATTR_FORMAT,
					this.formatAttribute, true);
				// A pattern is set only when a format attribute is present; otherwise the field
				// has no pattern.
				field.setPattern(pattern);
			}
		}
		catch (RowSetException rse)
		{
			// Row set errors, such as a column name that findColumn cannot match, leave this
			// method as ExecutionException.
			throw ProjectUtilities.getExecutionException(this.task, rse);
		}
	}
}

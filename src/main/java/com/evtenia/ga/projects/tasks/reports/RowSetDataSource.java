/*
 * Feeds rows of a RowSet to a JasperReports fill. next advances the rowset, and each field value
 * is read from the current row. A field name holds a column index and may be marked for
 * formatting. Raw reads return typed objects. Formatted reads return text built from the matching
 * DynamicColumn's pattern, locale, null substitute and trimmer.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.Trimmer;
import com.evtenia.dpa.rowset.DataType;
import com.evtenia.dpa.rowset.RowSet;
import com.evtenia.dpa.rowset.RowSetException;
import com.evtenia.ga.projects.formatters.BigDecimalFormat;
import com.evtenia.ga.projects.formatters.DateFormat;
import com.evtenia.ga.projects.formatters.DoubleFormat;
import com.evtenia.ga.projects.formatters.FloatFormat;
import com.evtenia.ga.projects.formatters.Format;
import com.evtenia.ga.projects.formatters.IntegerFormat;
import com.evtenia.ga.projects.formatters.LongFormat;
import com.evtenia.ga.projects.formatters.TimeFormat;
import com.evtenia.ga.projects.formatters.TimestampFormat;
import com.evtenia.ga.report.definition.DynamicColumn;

import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class RowSetDataSource implements JRDataSource {
	private RowSet rowset=null;
	private List<DynamicColumn> columns=null;

	
	public RowSetDataSource(RowSet rowset,List<DynamicColumn> columns) {
		this.rowset=rowset;
		this.columns=columns;
	}
	
	/**
	 * A name starting with "Format:" has its index after those seven characters, so "Format:3"
	 * reads column 3 as formatted text. Any other name is assumed to carry a six-character prefix
	 * before the index. A non-numeric index becomes a JRException, as does any rowset error.
	 */
	public Object getFieldValue(JRField field) throws JRException {
		String fieldName=field.getName();
		String indexText=null;
		boolean isFormatted=false;
		if(fieldName.startsWith("Format:")) {
			isFormatted=true;
			indexText=fieldName.substring(7);
			
		} else
			indexText=fieldName.substring(6);
		try {
			Object value=null;
			int colIndex=0;
			try {
				colIndex=Integer.parseInt(indexText);
				
			} catch (NumberFormatException e) {
				throw(new JRException("Invalid rowset column index",e));
			}
			value=getObject(colIndex);
			if(!isFormatted) {
				return(value);
			}
			return(format(colIndex,value));
			
		} catch (RowSetException e) {
			throw(new JRException(e.getMessage(),e));
		}
		
	}
	
	/**
	 * When a DynamicColumn exists for the index, its declared type overrides the rowset metadata
	 * type in choosing the getter. For example, BIGINT yields a long and SMALLINT a short. Any
	 * type not listed falls back to getString.
	 */
	public Object getObject(int colIndex) throws RowSetException {
		DynamicColumn column=getColumn(colIndex);
		DataType type=rowset.getMetaData().getColumnType(colIndex);
		if(column!=null)
			type=column.getType();
		switch(type) {
			case BIGINT:
				return(rowset.getLong(colIndex));
				
			case BIT:
			case BOOLEAN:
				return(rowset.getBoolean(colIndex));
				
			case DATE:
				return(rowset.getDate(colIndex));
				
			case TIME:
				return(rowset.getTime(colIndex));
				
			case TIMESTAMP:
				return(rowset.getTimestamp(colIndex));
				
			case DOUBLE:
			case FLOAT:
				return(rowset.getDouble(colIndex));
				
			case DECIMAL:	
			case NUMERIC:
				return(rowset.getBigDecimal(colIndex));

			case INTEGER:		
				return(rowset.getInt(colIndex));
				
			case REAL:
				return(rowset.getFloat(colIndex));
				
			case SMALLINT:
				return(rowset.getShort(colIndex));
				
			case TINYINT:
				return(rowset.getByte(colIndex));
				
			default:
				break;
		}
		return(rowset.getString(colIndex));
	}
	
	/**
	 * Must run straight after getObject for the same column, because wasNull reports on the last
	 * value read from the rowset. Without a DynamicColumn the value is simply String.valueOf. With
	 * one, a pattern picks a type-specific formatter, a null read uses the column's null
	 * substitute, and the trimmer, if any, runs last on whichever text was chosen.
	 */
	private String format(int colIndex,Object obj) throws RowSetException {
		DynamicColumn column=getColumn(colIndex);
		if(column==null)
			return(String.valueOf(obj));
		Format formatter=null;
		if(column.getPattern()!=null) {
			switch(column.getType()) {
				case BIGINT:
					formatter=new LongFormat(column.getPattern(),column.getLocale());
					break;
					
				case DATE:
					formatter=new DateFormat(column.getPattern(),column.getLocale());
					break;	
					
				case TIME:
					formatter=new TimeFormat(column.getPattern(),column.getLocale());
					break;	

				case TIMESTAMP:
					formatter=new TimestampFormat(column.getPattern(),column.getLocale());
					break;		
				
				case DOUBLE:
				case FLOAT:
					formatter=new DoubleFormat(column.getPattern(),column.getLocale());
					break;
					
				case DECIMAL:
				case NUMERIC:
					formatter=new BigDecimalFormat(column.getPattern(),column.getLocale());
					break;
					
				case REAL:
					formatter=new FloatFormat(column.getPattern(),column.getLocale());
					break;
					
				case SMALLINT:
				case INTEGER:
				case TINYINT:
					formatter=new IntegerFormat(column.getPattern(),column.getLocale());
					break;
					
				// BIT, BOOLEAN and text types get no formatter, so their values fall through to
				// String.valueOf even when a pattern is set.
				default:
					break;
			}
		}
		String text=null;
		if(rowset.wasNull()) {
			text=column.getNullSubstitute();
		} else {
			if(formatter!=null)
				text=formatter.format(obj);
			else
				text=String.valueOf(obj);
		}
		Trimmer trimmer=column.getTrimmer();
		if(trimmer!=null)
			text=trimmer.trim(text);
		return(text);
	}
	
	/**
	 * Linear search that returns the first column with a matching index, or null when the index
	 * has no dynamic column.
	 */
	private DynamicColumn getColumn(int colIndex) {
		for(DynamicColumn col:columns) {
			if(col.getColIndex()==colIndex) {
				return(col);
			}
		}
		return(null);
	}

	/**
	 * Moves the rowset that getFieldValue reads from, so each field value comes from the row this
	 * call last reached.
	 */
	public boolean next() throws JRException {
		try {
			return(rowset.next());
			
		} catch (RowSetException e) {
			throw(new JRException(e.getMessage(),e));
		}
	}
}

/*
 * Holds one field read by AuditLogMarshaller.handleInputData, together with a flag that says
 * whether input ended while that field was being read.
 */
package com.evtenia.ga.core.auditlog.godrive;

public class CSVField
{
	
	/*****************************
	*   Variables
	*****************************/
	
	String value = null;
	/**
	 * True only when the read reached end of input. A field ended by a comma or a line break has
	 * this set to false.
	 */
	boolean last = false;
	
	/*****************************
	*   Constructor
	*****************************/
	
	public CSVField(String value, boolean last)
	{
		this.value = value;
		this.last = last;
	}
	
	/*****************************
	*   Public Getters
	*****************************/
	
	public String getValue()
	{
		return this.value;
	}
	
	public boolean isLast()
	{
		return this.last;
	}
}

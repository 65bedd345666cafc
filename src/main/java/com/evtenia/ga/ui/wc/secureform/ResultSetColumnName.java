/*
 * Lists the result-set columns that hold an option's value, label and description, each with a
 * lower-case and an upper-case column name.
 */
package com.evtenia.ga.ui.wc.secureform;

/**
 * Names of the important columns of result sets obtained from SQL queries.
 */
public enum ResultSetColumnName  {

	
	VALUE("sfo_value","SFO_VALUE"),
	LABEL("sfo_label","SFO_LABEL"),
	DESCRIPTION("sfo_description","SFO_DESCRIPTION");

	
	private String code = null;
	private String label = null;

	ResultSetColumnName(String code, String label){

		this.code = code;
		this.label = label;
	}

	public String getCode() {
		
		return this.code;
	}
	
	public String getLabel() {
		
		return this.label;
	}
	
	/**
	 * Matches against the lower-case name without regard to case, so "SFO_VALUE" and "sfo_value"
	 * both give VALUE. Unknown names throw IllegalArgumentException.
	 */
	public static ResultSetColumnName parse(String type){
		
		for(ResultSetColumnName columnName : values()){
			
			if(columnName.code.equalsIgnoreCase(type)){
				
				return columnName;
			}
		}
		
		throw new IllegalArgumentException("Invalid ResultSetColumnName type: " + type);
	}

}

/*
 * Enumerates the template list's sort columns with their lowercase codes and turns a code back
 * into the constant.
 */
package com.evtenia.dpa.j2ee.forms.securemail;

import com.evtenia.ga.core.ws.RESTMessages;

public enum TemplateSortColumn
{
	TEMPLATE_NAME("template_name"),
	SUBJECT("subject"),
	MODIFIED_ON("modified_on");
	
	private String code = null;
	
	private TemplateSortColumn(String code){
		this.code = code;
	}
	
	public String getCode(){
		return this.code;
	}
	
	/**
	 * An exact, case-sensitive match is required; null or unknown codes throw.
	 */
	public static TemplateSortColumn parse(String value){
		for(TemplateSortColumn col : TemplateSortColumn.values()){
			if(col.getCode().equals(value)){
				return col;
			}
		}
		
		throw new IllegalArgumentException(RESTMessages.getString("invalid.sortColumn.value"));
	}
}

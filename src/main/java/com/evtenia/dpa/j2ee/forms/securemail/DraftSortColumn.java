/*
 * Lists the columns a draft listing can be sorted by, each paired with a lowercase code, and maps
 * an incoming code back to its constant.
 */
package com.evtenia.dpa.j2ee.forms.securemail;

import com.evtenia.ga.core.ws.RESTMessages;

public enum DraftSortColumn
{
	SUBJECT("subject"),
	TO_ADDRESS("to_address"),
	MODIFIED_ON("modified_on"),
	SIZE("package_size");
	
	private String code = null;
	
	private DraftSortColumn(String code){
		this.code = code;
	}
	
	public String getCode(){
		return this.code;
	}
	
	/**
	 * Matching is exact and case-sensitive; an unknown or null code throws.
	 */
	public static DraftSortColumn parse(String value){
		for(DraftSortColumn col : DraftSortColumn.values()){
			if(col.getCode().equals(value)){
				return col;
			}
		}
		
		throw new IllegalArgumentException(RESTMessages.getString("invalid.sortColumn.value"));
	}
}

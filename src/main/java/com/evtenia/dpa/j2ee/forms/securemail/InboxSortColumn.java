/*
 * Names the sortable inbox columns with their lowercase codes and converts a received code back
 * into the matching constant.
 */
package com.evtenia.dpa.j2ee.forms.securemail;

import com.evtenia.ga.core.ws.RESTMessages;

public enum InboxSortColumn
{
	SENT_ON("sent_on"),
	SUBJECT("subject"),
	FROM_ADDRESS("from_address"),
	SIZE("package_size"),
	EXPIRES_ON("expires_on");
	
	private String code = null;
	
	private InboxSortColumn(String code){
		this.code = code;
	}
	
	public String getCode(){
		return this.code;
	}
	
	/**
	 * Codes must match exactly, including case; anything else, null included, throws.
	 */
	public static InboxSortColumn parse(String value){
		for(InboxSortColumn col : InboxSortColumn.values()){
			if(col.getCode().equals(value)){
				return col;
			}
		}
		
		throw new IllegalArgumentException(RESTMessages.getString("invalid.sortColumn.value"));
	}
}

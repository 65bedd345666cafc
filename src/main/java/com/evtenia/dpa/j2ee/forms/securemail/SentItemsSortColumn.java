/*
 * Defines the sort columns for sent items, each carrying a lowercase code, and parses such a code
 * back into its constant.
 */
package com.evtenia.dpa.j2ee.forms.securemail;

import com.evtenia.ga.core.ws.RESTMessages;

public enum SentItemsSortColumn
{
	SUBJECT("subject"),
	TO_ADDRESS("to_address"),
	SENT_ON("sent_on"),
	EXPIRES_ON("expires_on"),
	PACKAGE_SIZE("package_size");
	
	private String code = null;
	
	private SentItemsSortColumn(String code){
		this.code = code;
	}
	
	public String getCode(){
		return this.code;
	}
	
	/**
	 * The code must equal one of the constants' codes exactly; otherwise, or for null, it throws.
	 */
	public static SentItemsSortColumn parse(String value){
		for(SentItemsSortColumn col : SentItemsSortColumn.values()){
			if(col.getCode().equals(value)){
				return col;
			}
		}
		
		throw new IllegalArgumentException(RESTMessages.getString("invalid.sortColumn.value"));
	}
}

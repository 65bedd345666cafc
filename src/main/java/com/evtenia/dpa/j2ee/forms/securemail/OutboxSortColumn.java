/*
 * Holds the columns an outbox listing may be ordered by, each tied to a lowercase code, and
 * resolves a code to its constant.
 */
package com.evtenia.dpa.j2ee.forms.securemail;

import com.evtenia.ga.core.ws.RESTMessages;

public enum OutboxSortColumn
{
	SUBJECT("subject"),
	SEND_STATUS("send_status"),
	MODIFIED_ON("modified_on"),
	PACKAGE_SIZE("package_size"),
	TO_ADDRESS("to_address");
	
	private String code = null;
	
	private OutboxSortColumn(String code){
		this.code = code;
	}
	
	public String getCode(){
		return this.code;
	}
	
	/**
	 * Case-sensitive exact match; an unrecognised or null code raises IllegalArgumentException.
	 */
	public static OutboxSortColumn parse(String value){
		for(OutboxSortColumn col : OutboxSortColumn.values()){
			if(col.getCode().equals(value)){
				return col;
			}
		}
		
		throw new IllegalArgumentException(RESTMessages.getString("invalid.sortColumn.value"));
	}
}

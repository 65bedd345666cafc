/*
 * Collects registration-code problems in three collections and reports whether any were found;
 * isValid is true only when all three are empty.
 */
package com.evtenia.ga.core.agent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegCodeValidationResponse {
	
	/**
	 * Starts null, but the constructor replaces all three fields with empty collections, so the
	 * add methods work on a new instance.
	 */
	private List<String> internalDuplicateCodes = null;
	/**
	 * maps agent to a regcode that it conflicts with.
	 */
	private Map<String,String> externalDuplicateCodes = null;
	private List<String> invalidNamePatterns = null;
	
	public RegCodeValidationResponse(){
		externalDuplicateCodes = new LinkedHashMap<>();
		internalDuplicateCodes = new ArrayList<>();
		invalidNamePatterns = new ArrayList<>();
	}

	public List<String> getInternalDuplicateCodes() {
		return internalDuplicateCodes;
	}

	/**
	 * The setters replace a collection outright; the add methods and isValid then act on the one
	 * passed in.
	 */
	public void setInternalDuplicateCodes(List<String> internalDuplicateCodes) {
		this.internalDuplicateCodes = internalDuplicateCodes;
	}
	
	public void addInternalDuplicateCode( String code ){
		this.internalDuplicateCodes.add( code );
	}

	public Map<String, String> getExternalDuplicateCodes() {
		return externalDuplicateCodes;
	}

	public void setExternalDuplicateCodes(
			Map<String, String> externalDuplicateCodes) {
		this.externalDuplicateCodes = externalDuplicateCodes;
	}
	
	/**
	 * Uses put, so a second conflict for the same agent code replaces the first, while the
	 * LinkedHashMap keeps that key in its original position.
	 */
	public void addExternalDuplicateCode( String agentCode, String conflictingCode ){
		this.externalDuplicateCodes.put( agentCode, conflictingCode );
	}

	public List<String> getInvalidNamePatterns() {
		return invalidNamePatterns;
	}

	public void setInvalidNamePatterns(List<String> invalidNamePatterns) {
		this.invalidNamePatterns = invalidNamePatterns;
	}
	
	public void addInvalidNamePattern( String name ){
		this.invalidNamePatterns.add( name );
	}
	
	public boolean isValid(){
		return	internalDuplicateCodes.size() < 1 && 
				externalDuplicateCodes.size() < 1 &&
				invalidNamePatterns.size() < 1;
	}
}

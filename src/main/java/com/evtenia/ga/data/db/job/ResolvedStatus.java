package com.evtenia.ga.data.db.job;

/**
 * Each constant pairs a stored code with the text shown for it; NA displays as an empty string.
 */
public enum ResolvedStatus {

	/** Job status 'Yes.' */
	RESOLVED("R", "Yes"), 
	
	/** Job status 'No.' */
	UNRESOLVED("U", "No"), 
	
	/** Job status NA. */
	NA("N", "");
	
	private String code = null;
	private String displayValue = null;

	ResolvedStatus(String code, String displayVal) {
		this.code = code;
		this.displayValue = displayVal;
	}
	public String getCode() {
		return code;
	}

	public String getDisplayValue() {
		return this.displayValue;
	}

	
	public boolean isDisplayable() {
		return (this == RESOLVED || this ==UNRESOLVED);
	}
	
	/**
	 * Parse the code string and return the corresponding ResolvedStatus instance.
	 * 
	 * @param code
	 * @return the matching ResolvedStatus
	 */
	public static ResolvedStatus parse(String code) {
		ResolvedStatus s = null;
		for (ResolvedStatus status : ResolvedStatus.values()) {
			// Matching ignores case, so "r" parses to RESOLVED; a null code matches nothing and
			// ends in the exception below.
			if (status.getCode().equalsIgnoreCase(code)) {
				s = status;
				break;
			}
		}
		
		if (s  == null) {
			throw new IllegalArgumentException("Invalid Resolved status: " + code);
		}
		
		return s;
	}
	
	//Supporting method to set a default value resolved based on the status of the job when creating new records
	public static ResolvedStatus getDefaultResolvedBasedOnStatus(String status) {
		ResolvedStatus s = null;
		if(status!= null && ("F".equals(status) || "C".equals(status))){
			s = UNRESOLVED;
		}else{
			s=NA;
		}
		
		return s;
	}
	
	/**
	 * Parse each code string and return the corresponding ResolvedStatus instances.
	 * 
	 * @param codes
	 * @return the matching ResolvedStatus values, in the same order
	 */
	public static ResolvedStatus[] parse(String[] codes) {
		// The result has the same length and order as codes, and the first invalid code throws, so
		// no partial array is returned.
		ResolvedStatus[] vals = new ResolvedStatus[codes.length];
		int i = 0;
		for (String code : codes) {
			vals[i] = parse(code);
			i++;
		}
		
		return vals;
	}

	@Override
	public String toString() {
		return getCode();
	}
}

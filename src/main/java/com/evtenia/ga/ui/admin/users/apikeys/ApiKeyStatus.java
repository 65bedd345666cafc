package com.evtenia.ga.ui.admin.users.apikeys;

/**
 * <p>
 * Used to define the logic that determines which API Keys should
 * be returned based on their status.
 * </p>
 */
public enum ApiKeyStatus {
	/**
	 * Codes are the values the UI filter options carry; ApiKeyStatusQuery relies on them.
	 */
	ANY("1"), ACTIVE("2"), EXPIRED("3"), NEVER_EXPIRES("4");
	
	private String code = null;
	
	ApiKeyStatus(String code) {
		this.code = code;
	}
	
	/**
	 * @return The code used to reference a given key expiration status
	 * in the UI.
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * @param code
	 * @return The key expiration status that corresponds to the received code.
	 */
	public static ApiKeyStatus parse(String code) {
		for (ApiKeyStatus status : values()) {
			// Matching ignores case; a null code matches nothing and ends in the exception.
			if (status.getCode().equalsIgnoreCase(code)) {
				return status;
			}
		}
		// Unknown codes throw, and this aborts building the whole filter clause.
		throw new IllegalArgumentException("Invalid API Key Expiration status code: " + code);
	}
}

/*
 * Lists cache refresh actions, each with a short code; parse maps a code back to its constant and
 * throws IllegalArgumentException for any unknown code, null included.
 */
package com.evtenia.ga.core.addon;

public enum CacheRefreshAction {
	ADD("a"),
	UPDATE("u"),
	DELETE("del"),
	ENABLE("e"),
	DISABLE("dis");

	private String code = null;

	CacheRefreshAction(String code) {
		this.code =code;
	}

	public String getCode() {
		return this.code;
	}

	public static CacheRefreshAction parse(String code) {
		for (CacheRefreshAction m : values()) {
			if (m.getCode().equals(code))
				return m;
		}
		throw new IllegalArgumentException("Unsupported CacheRefreshAction type: " + code);
	}
}

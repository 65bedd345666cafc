/*
 * Four choices keyed by lowercase labels. toString returns the label, so parse reads it back.
 */
package com.evtenia.dpa.j2ee.forms.filemanager;

public enum WhenFilesExist {

	RENAME("rename"), OVERWRITE("overwrite"), SKIP("skip"), ERROR("error");

	String label = null;

	private WhenFilesExist(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Matches case-insensitively and returns null, not an exception, for an unknown or null value.
	 */
	public static WhenFilesExist parse(String value) {
		if (RENAME.getLabel().equalsIgnoreCase(value)) {
			return RENAME;
		}
		if (OVERWRITE.getLabel().equalsIgnoreCase(value)) {
			return OVERWRITE;
		}
		if (SKIP.getLabel().equalsIgnoreCase(value)) {
			return SKIP;
		}
		if (ERROR.getLabel().equalsIgnoreCase(value)) {
			return ERROR;
		}
		return null;
	}

}

/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The type, length and (for ID elements) code list of an element reference number.
 */
package edi.container.def.edi;

import java.util.Map;

public class EDIElementDetails {

	private String dataElementType;
	private String minimumLength;
	private String maximumLength;
	private Map<String, String> options;

	public String getDataElementType() {
		return dataElementType;
	}

	public void setDataElementType(String dataElementType) {
		this.dataElementType = dataElementType;
	}

	public String getMinimumLength() {
		return minimumLength;
	}

	public void setMinimumLength(String minimumLength) {
		this.minimumLength = minimumLength;
	}

	public String getMaximumLength() {
		return maximumLength;
	}

	public void setMaximumLength(String maximumLength) {
		this.maximumLength = maximumLength;
	}

	/** Code to label. */
	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}
}

/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The area (table) of a document a segment belongs to; its code is the first part of the codes of
 * the nodes under its AREA container (for example "BODY.N1").
 */
package edi.container.def;

public enum EDIAreaType {
	HEADER,
	BODY,
	FOOTER,
	UNKNOWN;

	public String getCode() {
		return name();
	}

	/**
	 * @throws IllegalArgumentException when the code names no area
	 */
	public static EDIAreaType parse(String code) {
		return valueOf(code);
	}
}

/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The kind of a Container node.
 */
package edi.container.def;

public enum ContainerType {
	AREA,
	X12_DOCUMENT,
	X12_LOOP_DEF,
	X12_SEGMENT_DEF,
	X12_COMPOSITE_DEF,
	X12_ELEMENT_DEF,
	EDIFACT_DOCUMENT,
	EDIFACT_LOOP_DEF,
	EDIFACT_SEGMENT_DEF,
	EDIFACT_COMPOSITE_DEF,
	EDIFACT_ELEMENT_DEF;

	public boolean isX12() {
		return name().startsWith("X12_");
	}

	public boolean isEDIFACT() {
		return name().startsWith("EDIFACT_");
	}
}

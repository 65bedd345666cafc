/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a EDIFACT element.
 */
package edi.container.def.edi.edifact;

import edi.container.def.edi.EDIElementDefData;

public class EDIFACTElementDefData extends EDIElementDefData {

	private EDIFACTElementDefData() {
		super();
	}

	public EDIFACTElementDefData(String dataElementNumber, String requirement, String repetitionCount) {
		super(dataElementNumber, requirement, repetitionCount);
	}
}

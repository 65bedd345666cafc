/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a X12 element.
 */
package edi.container.def.edi.x12;

import edi.container.def.edi.EDIElementDefData;

public class X12ElementDefData extends EDIElementDefData {

	private X12ElementDefData() {
		super();
	}

	public X12ElementDefData(String dataElementNumber, String requirement, String repetitionCount) {
		super(dataElementNumber, requirement, repetitionCount);
	}
}

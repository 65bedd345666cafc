/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a X12 composite.
 */
package edi.container.def.edi.x12;

import edi.container.def.edi.EDICompositeDefData;

public class X12CompositeDefData extends EDICompositeDefData {

	private X12CompositeDefData() {
		super();
	}

	public X12CompositeDefData(String compositeDataElementNumber, String requirement, String repetitionCount) {
		super(compositeDataElementNumber, requirement, repetitionCount);
	}
}

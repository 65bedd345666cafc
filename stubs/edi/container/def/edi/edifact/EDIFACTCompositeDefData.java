/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a EDIFACT composite.
 */
package edi.container.def.edi.edifact;

import edi.container.def.edi.EDICompositeDefData;

public class EDIFACTCompositeDefData extends EDICompositeDefData {

	private EDIFACTCompositeDefData() {
		super();
	}

	public EDIFACTCompositeDefData(String compositeDataElementNumber, String requirement, String repetitionCount) {
		super(compositeDataElementNumber, requirement, repetitionCount);
	}
}

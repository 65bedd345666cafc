/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a EDIFACT loop.
 */
package edi.container.def.edi.edifact;

import edi.container.def.edi.EDILoopDefData;

public class EDIFACTLoopDefData extends EDILoopDefData {

	public EDIFACTLoopDefData() {
		super();
	}
}

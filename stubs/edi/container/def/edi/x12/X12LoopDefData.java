/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a X12 loop.
 */
package edi.container.def.edi.x12;

import edi.container.def.edi.EDILoopDefData;

public class X12LoopDefData extends EDILoopDefData {

	public X12LoopDefData() {
		super();
	}
}

/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of an X12 transaction set.
 */
package edi.container.def.edi.x12;

import edi.container.def.edi.EDIDocumentDefData;

public class X12DocumentDefData extends EDIDocumentDefData {
}

/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition data a Container node carries.
 */
package edi.container.def;

public interface ContainerData {
}

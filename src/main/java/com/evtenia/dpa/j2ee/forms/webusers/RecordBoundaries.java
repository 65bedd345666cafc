/*
 * Holds a start and end position, each as a line and column; toString gives them as "startLine,
 * startColumn, endLine, endColumn", for example "3, 0, 5, 12".
 */
package com.evtenia.dpa.j2ee.forms.webusers;

public class RecordBoundaries {

    public long startLine = 0;
    public long startColumn = 0;

    public long endLine = 0;
    public long endColumn = 0;

    @Override
    public String toString() {
        return startLine + ", " + startColumn + ", " + endLine + ", " + endColumn;
    }
}

/*
 * Sorts remote file listings so that directories stay grouped, then orders by the chosen column.
 * Modification date or size can be chosen, and any other column sorts by name. The sort order
 * flips the directory grouping and the column comparison.
 */
package com.evtenia.ga.ui.core.comparator;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.ghttpsclient.utils.GHTTPSFile;

import java.io.Serializable;
import java.util.Comparator;

public class GHTTPSFileComparator implements Comparator<GHTTPSFile>, Serializable {

    private static final long serialVersionUID = -4286467038302821352L;

    private SortOrder order = null;
    /**
     * A null or unrecognised column falls back to name sorting.
     */
    private SortColumn column = null;

    public GHTTPSFileComparator(SortColumn column, SortOrder order) {
        this.column = column;
        this.order = order;
    }

    @Override
    public int compare(GHTTPSFile o1, GHTTPSFile o2) {
        boolean o1Dir = o1.isDirectory();
        boolean o2Dir = o2.isDirectory();

        // Directories come before files in ascending order and after them in descending order; two
        // directories or two files go on to the column comparison.
        if (o1Dir && !o2Dir) {
            if (this.order == SortOrder.DESCENDING) {
                return 1;
            }
            return -1;
        } else if (!o1Dir && o2Dir) {
            if (this.order == SortOrder.DESCENDING) {
                return -1;
            }
            return 1;
        }
        if (column == SortColumn.MOD_DATE) {
            return compareModDate(o1, o2);
        } else if (column == SortColumn.SIZE) {
            return compareSize(o1, o2);
        }
        return compareName(o1, o2);
    }

    private int compareName(GHTTPSFile o1, GHTTPSFile o2) {
        // Ignores case, so "a.txt" and "A.TXT" compare equal.
        int val = o1.getName().compareToIgnoreCase(o2.getName());
        if (order == SortOrder.DESCENDING) {
            return -val;
        }
        return val;
    }

    private int compareModDate(GHTTPSFile o1, GHTTPSFile o2) {
        int val = 0;
        long d1 = o1.getLastModified();
        long d2 = o2.getLastModified();
        // Older or smaller entries come first before the descending flip, and equal values are
        // decided by compareName.
        if (d1 > d2) {
            val = 1;
        } else if (d1 < d2) {
            val = -1;
        } else {
            val = compareName(o1, o2);
        }
        if (order == SortOrder.DESCENDING) {
            return -val;
        }
        return val;
    }

    /**
     * Works like compareModDate, but on file size.
     */
    private int compareSize(GHTTPSFile o1, GHTTPSFile o2) {
        int val = 0;
        long d1 = o1.getSize();
        long d2 = o2.getSize();
        if (d1 > d2) {
            val = 1;
        } else if (d1 < d2) {
            val = -1;
        } else {
            val = compareName(o1, o2);
        }
        if (order == SortOrder.DESCENDING) {
            return -val;
        }
        return val;
    }

}

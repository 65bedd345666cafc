package com.evtenia.ga.ui.admin.tools;

import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.ga.ui.admin.filemanager.FilePlus;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.util.Comparator;

/**
 * <br>
 * An Comparator class that implements Serializable. This class is for comparing
 * files
 * 
 */
public class FileComparator implements Comparator<FilePlus>, Serializable {

	/**
	 * For serialization, it is good practice to fix a serialVersionUID for
	 * better version-compatibility of objects.
	 */
	private static final long serialVersionUID = 8128605010572399701L;
	/**
	 * Only DESCENDING reverses the order, so a null order sorts ascending. A null or unknown
	 * column falls back to sorting by name.
	 */
	private SortOrder order = null;
	private SortColumn column = null;

	public FileComparator(SortColumn column, SortOrder order) {
		this.column = column;
		this.order = order;
	}

	/**
	 * If only the first file is a directory, return 1 if the SortOrder is
	 * DESCENDING, otherwise, return -1. If only the second file is a
	 * directory, return -1 if the SortOrder is DESCENDING, otherwise, return 1.
	 * If the SortColumn is MOD_DATE, then calls compareModDate() with the
	 * passed objects as arguments. If the SortColumn is SIZE, then calls
	 * compareSize() with the passed objects as arguments. Otherwise, calls
	 * compareName() with the passed objects as arguments
	 * 
	 * @param f1
	 *            first FilePlus object.
	 * @param f2
	 *            second FilePlus object.
	 * @return an int to indicate their sorting order.
	 */
	public int compare(FilePlus f1, FilePlus f2) {
		int retval = 0;
		boolean isDir1 = f1.isDirectory();
		boolean isDir2 = f2.isDirectory();
		// A directory and a file are ordered by type alone, so folders stay grouped at the top
		// when ascending and at the bottom when descending.
		if (isDir1 && !isDir2) {
			if (order == SortOrder.DESCENDING) {
				retval = 1;
			} else {
				retval = -1;
			}
			return retval;
		} else if (!isDir1 && isDir2) {
			if (order == SortOrder.DESCENDING) {
				retval = -1;
			} else {
				retval = 1;
			}
			return retval;
		}

		if (column == SortColumn.MOD_DATE) {
			retval = this.compareModDate(f1, f2);
		} else if (column == SortColumn.SIZE) {
			retval = this.compareSize(f1, f2);
		} else {
			retval = this.compareName(f1, f2);
		}

		return retval;
	}

	/**
	 * Compares two names of FilePlus object.
	 * 
	 * @param f1
	 *            first FilePlus object.
	 * @param f2
	 *            second FilePlus object.
	 * @return an int to indicate their sorting order.
	 */
	private int compareName(FilePlus f1, FilePlus f2) {
		int retval = 0;
		String name1 = f1.getName();
		String name2 = f2.getName();
		// The comparison ignores case, so "apple" sorts before "Banana". Names differing only in
		// case compare equal.
		retval = name1.compareToIgnoreCase(name2);
		if (order == SortOrder.DESCENDING) {
			retval = -retval;
		}
		return (retval);
	}

	/**
	 * Compares the modification date of two FilePlus objects.
	 * 
	 * @param f1
	 *            first FilePlus object.
	 * @param f2
	 *            second FilePlus object.
	 * @return an int to indicate their sorting order.
	 */
	private int compareModDate(FilePlus f1, FilePlus f2) {
		int retval = 0;
		long time1 = f1.getLastModified();
		long time2 = f2.getLastModified();
		// Explicit comparisons are used instead of subtracting, which avoids long-to-int overflow.
		if (time1 > time2) {
			retval = 1;
		} else if (time1 < time2) {
			retval = -1;
		} else {
			// compareName already applies DESCENDING, and the result is negated again below. In
			// descending order, files with equal dates therefore stay in ascending name order.
			retval = this.compareName(f1, f2);
		}
		if (order == SortOrder.DESCENDING) {
			retval = -retval;
		}
		return (retval);
	}

	/**
	 * Compares the size of two FilePlus objects.
	 * 
	 * @param f1
	 *            first FilePlus object.
	 * @param f2
	 *            second FilePlus object.
	 * @return an int to indicate their sorting order.
	 */
	private int compareSize(FilePlus f1, FilePlus f2) {
		int retval = 0;
		long size1 = f1.getLength();
		long size2 = f2.getLength();
		if (size1 > size2) {
			retval = 1;
		} else if (size1 < size2) {
			retval = -1;
		} else {
			// As with dates, ties on size end up in ascending name order even when sorting
			// descending.
			retval = this.compareName(f1, f2);
		}
		if (order == SortOrder.DESCENDING) {
			retval = -retval;
		}
		return (retval);
	}

}

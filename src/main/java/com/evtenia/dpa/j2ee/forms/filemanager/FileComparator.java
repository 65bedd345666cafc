/*
 * Orders file-manager entries for display. Directories and files are separated first, and then
 * entries are compared by the chosen column, with name as the fallback and tie-breaker.
 */
package com.evtenia.dpa.j2ee.forms.filemanager;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.ui.admin.filemanager.FilePlus;

import java.io.Serializable;
import java.util.Comparator;

public class FileComparator implements Comparator<FilePlus>, Serializable {

	private static final long serialVersionUID = 8128605010572399701L;

	private SortOrder order = null;
	private SortColumn column = null;

	public FileComparator(SortColumn column, SortOrder order) {
		this.column = column;
		this.order = order;
	}

	/**
	 * Directories sort before files in ascending order and after them in descending order. A null
	 * column falls back to name, and any order other than DESCENDING counts as ascending.
	 */
	@Override
	public int compare(FilePlus file1, FilePlus file2) {
		boolean isDir1 = file1.isDirectory();
		boolean isDir2 = file2.isDirectory();

		if (isDir1 && !isDir2) {
			if (order == SortOrder.DESCENDING) {
				return 1;
			}
			return -1;
		}

		if (!isDir1 && isDir2) {
			if (order == SortOrder.DESCENDING) {
				return -1;
			}
			return 1;
		}

		if (column == SortColumn.MOD_DATE) {
			return compareModDate(file1, file2);
		}

		if (column == SortColumn.SIZE) {
			return compareSize(file1, file2);
		}

		return compareName(file1, file2);
	}

	/**
	 * The comparison is case-insensitive, so a.txt and A.TXT compare equal.
	 */
	private int compareName(FilePlus f1, FilePlus f2) {
		int ret = f1.getName().compareToIgnoreCase(f2.getName());
		if (order == SortOrder.DESCENDING) {
			return -ret;
		}
		return ret;
	}

	/**
	 * When ascending, newer entries sort after older ones; equal timestamps are settled by name.
	 */
	private int compareModDate(FilePlus f1, FilePlus f2) {
		long date1 = f1.getLastModified();
		long date2 = f2.getLastModified();

		int ret;
		if (date1 > date2) {
			ret = 1;
		} else if (date1 < date2) {
			ret = -1;
		} else {
			ret = compareName(f1, f2);
		}

		if (order == SortOrder.DESCENDING) {
			return -ret;
		}

		return ret;
	}

	/**
	 * Same scheme as compareModDate, using byte length instead of the timestamp.
	 */
	private int compareSize(FilePlus f1, FilePlus f2) {
		long size1 = f1.getLength();
		long size2 = f2.getLength();

		int ret;
		if (size1 > size2) {
			ret = 1;
		} else if (size1 < size2) {
			ret = -1;
		} else {
			ret = compareName(f1, f2);
		}

		if (order == SortOrder.DESCENDING) {
			return -ret;
		}

		return ret;
	}

}

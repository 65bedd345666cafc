/*
 * Orders files for a directory listing. Folders come before files in ascending order and after
 * them in descending order. Within each group, files are ordered by modification date, size or
 * case-insensitive name, depending on the column, and name is used for any other column.
 */
package com.evtenia.ga.ui.admin.tools.s3;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;

import java.io.Serializable;
import java.util.Comparator;

public class BaseFileComparator implements Comparator<BaseFile>, Serializable {

  private static final long serialVersionUID = -4286467038302821352L;

  private SortOrder order = null;
  private SortColumn column = null;

  public BaseFileComparator(SortColumn column, SortOrder order) {
    this.column = column;
    this.order = order;
  }

  @Override
  public int compare(BaseFile f1, BaseFile f2) {
    try {
      boolean folder = f1.isDirectory();
      boolean folder2 = f2.isDirectory();
      // Only a mixed folder/file pair is decided here; two folders or two files fall through to
      // the column comparison.
      if (folder && !folder2) {
        if (this.order == SortOrder.DESCENDING) {
          return 1;
        }
        return -1;
      }
      if (!folder && folder2) {
        if (this.order == SortOrder.DESCENDING) {
          return -1;
        }
        return 1;
      }

      // If the directory check, date or size lookup throws FileSystemException, the catch below
      // drops through to name order.
      if (column == SortColumn.MOD_DATE) {
        return compareModDate(f1, f2);
      }

      if (column == SortColumn.SIZE) {
        return compareSize(f1, f2);
      }

    } catch (FileSystemException fse) {
    }
    ;

    return compareName(f1, f2);
  }

  /**
   * For example, "b.txt" against "A.txt" gives a positive value ascending and a negative value
   * descending.
   */
  private int compareName(BaseFile f1, BaseFile f2) {
    int retVal = f1.getName().compareToIgnoreCase(f2.getName());
    if (order == SortOrder.DESCENDING) {
      return -retVal;
    } else {
      return retVal;
    }
  }

  private int compareModDate(BaseFile f1, BaseFile f2) throws FileSystemException {
    long date1 = f1.getLastModifiedMillis();
    long date2 = f2.getLastModifiedMillis();
    int retVal = date1 > date2 ? 1 : (date1 < date2 ? -1 : compareName(f1, f2));
    if (order == SortOrder.DESCENDING) {
      return -retVal;
    } else {
      return retVal;
    }
  }

  private int compareSize(BaseFile f1, BaseFile f2) throws FileSystemException {
    long size1 = f1.getSize();
    long size2 = f2.getSize();
    int retVal = size1 > size2 ? 1 : (size1 < size2 ? -1 : compareName(f1, f2));
    if (order == SortOrder.DESCENDING) {
      return -retVal;
    } else {
      return retVal;
    }
  }
}

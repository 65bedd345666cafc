/*
 * Orders remote file listings by name, modification time or size. Directories come before files in
 * ascending order and after them in descending order. compare first separates directories from
 * files, then hands each like pair to one column comparison, and that comparison falls back to the
 * name comparison on ties.
 */
package com.evtenia.ga.ui.admin.util;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.Serializable;
import java.util.Comparator;

public class RemoteFileComparator implements Comparator<RemoteFile>, Serializable
{
  private static final long serialVersionUID = -4286467038302821352L;
  private SortOrder order = null;
  private SortColumn column = null;

  public RemoteFileComparator(SortColumn column, SortOrder order)
  {
    this.column = column;
    this.order = order;
  }

  @Override
  public int compare(RemoteFile o1, RemoteFile o2)
  {
    boolean o1IsDirectory = o1.isDirectory();
    boolean o2IsDirectory = o2.isDirectory();

    if (o1IsDirectory && !o2IsDirectory)
    {
      // Put folders at top
      if (order == SortOrder.DESCENDING)
      {
        return 1;
      }
      else
      {
        return -1;
      }
    }
    else if (!o1IsDirectory && o2IsDirectory)
    {
      // Put folders at top
      if (order == SortOrder.DESCENDING)
      {
        return -1;
      }
      else
      {
        return 1;
      }
    }

    int result = 0;
    // Any column other than MOD_DATE or SIZE, including null, sorts by name.
    if (column == SortColumn.MOD_DATE)
    {
      result = compareModDate(o1, o2);
    }
    else if (column == SortColumn.SIZE)
    {
      result = compareSize(o1, o2);
    }
    else
    {
      result = compareName(o1, o2);
    }

    return result;
  }

  private int compareName(RemoteFile o1, RemoteFile o2)
  {
    // Case-insensitive, so "a.txt" and "A.txt" compare equal.
    int result = o1.getName().compareToIgnoreCase(o2.getName());
    if (order == SortOrder.DESCENDING)
    {
      return -result;
    }

    return result;
  }

  private int compareModDate(RemoteFile o1, RemoteFile o2)
  {
    int result = 0;
    long lastMod1 = o1.getLastModified();
    long lastMod2 = o2.getLastModified();

    // Compares with > and < rather than subtracting, so large long timestamps cannot overflow an
    // int result.
    if (lastMod1 > lastMod2)
    {
      result = 1;
    }
    else if (lastMod1 < lastMod2)
    {
      result = -1;
    }
    else
    {
      // last mod. is equal, so compare names
      result = compareName(o1, o2);
    }
    if (order == SortOrder.DESCENDING)
    {
      return -result;
    }

    return result;
  }

  private int compareSize(RemoteFile o1, RemoteFile o2)
  {
    int result = 0;
    long size1 = o1.getSize();
    long size2 = o2.getSize();

    // Explicit comparison avoids casting a long difference to int; for example, sizes 5 GB and 1
    // byte still give 1.
    if (size1 > size2)
    {
      result = 1;
    }
    else if (size1 < size2)
    {
      result = -1;
    }
    else
    {
      // size is equal, so compare names
      result = compareName(o1, o2);
    }
    if (order == SortOrder.DESCENDING)
    {
      return -result;
    }

    return result;
  }

}

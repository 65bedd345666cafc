package com.evtenia.dpa.jsf;

import java.io.Serializable;

/**
 * TableRow class provides the capability to select the rows of a table.
 */
public class TableRow implements Serializable {
  private static final long serialVersionUID = -5019648969100675923L;
  /**
   * New rows always start unselected.
   */
  private boolean selected = false;
  private Object rowData = null;

  public TableRow(Object rowData) {
    this.rowData = rowData;
  }

  public Object getRowData() {
    return rowData;
  }

  public void setRowData(Object rowData) {
    this.rowData = rowData;
  }

  /**
   * Returns a value indicating if the row is selected or not.
   * 
   * @return true if the row is selected, false otherwise.
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * Sets the state of the row to selected or unselected.
   * 
   * @param selected
   *          if <code>true</code> the row is selected, if <code>false</code>
   *          the row is unselected.
   */
  public void setSelected(boolean selected) {
    this.selected = selected;

  }
}

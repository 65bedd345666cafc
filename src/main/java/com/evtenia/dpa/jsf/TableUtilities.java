/*
 * Wraps lists of row objects in TableRow holders that carry a selection flag, reads and sets that
 * flag across a list, and finds the row data behind a UIData table from an action or Ajax event
 * raised inside it. wrap and wrapSubset build the lists that getSelectedRows, getSelectedRow and
 * setState then read or change.
 */
package com.evtenia.dpa.jsf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;

public class TableUtilities {

  /**
   * A null list gives null; every element, null ones included, is wrapped unselected and kept in
   * order.
   */
  public static List<TableRow> wrap(List<?> data) {
    if (data == null)
      return null;

    List<TableRow> tableData = new ArrayList<>(data.size());
    for (Object row : data) {
      TableRow tableRow = new TableRow(row);
      tableData.add(tableRow);
    }

    return tableData;
  }

  public static List<TableRow> getSelectedRows(List<TableRow> tableData) {
    if (tableData == null)
      return Collections.emptyList();

    List<TableRow> selected = new ArrayList<>(5);
    for (TableRow row : tableData) {
      if (row.isSelected())
        selected.add(row);
    }
    return selected;
  }

  /**
   * Returns the first selected row in list order, or null if none is selected.
   */
  public static TableRow getSelectedRow(List<TableRow> tableData) {
    if (tableData == null)
      return null;

    for (TableRow row : tableData) {
      if (row.isSelected())
        return row;
    }
    return null;
  }

  public static TableRow getSelectedRow(ActionEvent event) {
    TableRow row = null;

    UIComponent component = event.getComponent();
    // Walks up from the event's component, stopping at the first UIData, which may be the
    // component itself, or at null past the root.
    while (true) {
      if (component == null || component instanceof UIData)
        break;

      component = component.getParent();
    }

    if (component != null && component instanceof UIData) {
      // getRowData returns the data for the row index the UIData had set while it delivered the
      // event; only a TableRow is returned and any other value gives null.
      Object val = ((UIData) component).getRowData();
      if (val instanceof TableRow)
        row = (TableRow) val;
    }

    return row;
  }

  public static Object getSelectedRowObject(ActionEvent event) {
    Object rowData = null;

    UIComponent component = event.getComponent();
    while (true) {
      if (component == null || component instanceof UIData)
        break;

      component = component.getParent();
    }

    // When no UIData is found, component is null at this point, so the result is null.
    if (component != null && component instanceof UIData)
      rowData = ((UIData) component).getRowData();
    else
      rowData = component;

    return rowData;
  }

  public static Object getSelectedRowObject(AjaxBehaviorEvent event) {
    Object rowData = null;

    UIComponent component = event.getComponent();
    while (true) {
      if (component == null || component instanceof UIData)
        break;

      component = component.getParent();
    }

    if (component != null && component instanceof UIData)
      rowData = ((UIData) component).getRowData();

    return rowData;
  }

  public static void setState(List<TableRow> data, boolean selected) {
    if (data == null)
      return;

    for (TableRow row : data)
      row.setSelected(selected);
  }

  public static List<TableRow> wrapSubset(List<?> data, int start, int rows) {
    if (data == null)
      return null;

    List<TableRow> tableData = new ArrayList<>(rows);
    // The end index is clamped to the list size: with 25 items, start 20 and rows 10, it copies
    // indices 20 to 24, so the list holds 5 rows; a start at or past the size gives an empty list.
    int maxit = start + rows;
    if (maxit > data.size())
      maxit = data.size();

    for (int i = start; i < maxit; i++) {
      Object row = data.get(i);
      TableRow tableRow = new TableRow(row);
      tableData.add(tableRow);
    }

    return tableData;
  }
}

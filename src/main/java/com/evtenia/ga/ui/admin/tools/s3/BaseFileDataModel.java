/*
 * Wraps a list of files as a PrimeFaces selectable table model, using each file's path as the row
 * key that the table uses for selection.
 */
package com.evtenia.ga.ui.admin.tools.s3;

import com.evtenia.commons.file.BaseFile;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

@SuppressWarnings("javadoc")
public class BaseFileDataModel extends ListDataModel<BaseFile> implements SelectableDataModel<BaseFile> {

  public BaseFileDataModel(List<BaseFile> data) {
    super(data);
  }

  @SuppressWarnings("unchecked")
  @Override
  public BaseFile getRowData(String rowKey) {
    // A linear scan that returns the first file whose path equals the key, or null when none
    // matches.
    List<BaseFile> myList = (List<BaseFile>) getWrappedData();
    for (BaseFile msp : myList) {
      if (msp.getPath().equals(rowKey))
        return msp;
    }
    return null;
  }

  @Override
  public Object getRowKey(BaseFile msp) {
    return msp.getPath();
  }
}

/*
 * Wraps a GHTTPSFile listing for a PrimeFaces selectable table, keying each row by its path.
 */
package com.evtenia.ga.ui.admin.tools.ghttps;

import com.evtenia.ghttpsclient.utils.GHTTPSFile;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class GHTTPSFileDataModel
extends ListDataModel<GHTTPSFile>
implements SelectableDataModel<GHTTPSFile>
{
  public GHTTPSFileDataModel(List<GHTTPSFile> list)
  {
    super(list);
  }
  
  /**
   * Linear scan for the entry whose path equals the key exactly; null when none matches.
   */
  public GHTTPSFile getRowData(String path)
  {
    List<GHTTPSFile> files = (List)getWrappedData();
    for (GHTTPSFile file : files) {
      if (file.getPath().equals(path)) {
        return file;
      }
    }
    return null;
  }
  
  public Object getRowKey(GHTTPSFile file)
  {
    return file.getPath();
  }
}

/*
 * Wraps a list of template info objects for a PrimeFaces selectable table, using each template's
 * integer id as the row key and resolving a selected key back to its row by a linear scan of the
 * wrapped list.
 */
package com.evtenia.ga.ui.admin.users.templates;

import com.evtenia.ga.data.db.user.template.TemplateInfoVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class TemplateInfoDataModel extends ListDataModel<TemplateInfoVO> implements SelectableDataModel<TemplateInfoVO>
{

  public TemplateInfoDataModel(List<TemplateInfoVO> tempalteInfos)
  {
    super(tempalteInfos);
  }

  @SuppressWarnings("unchecked")
  @Override
  public TemplateInfoVO getRowData(String id)
  {
    List<TemplateInfoVO> tempalteInfos = (List<TemplateInfoVO>)this.getWrappedData();
    // A key that is not an integer throws NumberFormatException; a valid id with no matching row
    // gives null.
    int templateId = Integer.parseInt(id);
    for (TemplateInfoVO template : tempalteInfos)
    {
      if (template.getId() == templateId)
      {
        return template;
      }
    }

    return null;
  }

  @Override
  public Object getRowKey(TemplateInfoVO template)
  {
    return template.getId();
  }

}

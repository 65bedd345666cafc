/*
 * PrimeFaces selectable list model over variables, naming each row by a key that joins the
 * variable's name and value.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.ga.projects.Variable;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class VariableDataModel extends ListDataModel<Variable> implements
    SelectableDataModel<Variable>
{

  public VariableDataModel(List<Variable> data)
  {
    super(data);
  }

  @Override
  public Variable getRowData(String rowKey)
  {
    // Linear scan in which the first matching entry wins; null means no row matched.
    List<Variable> variables = (List<Variable>) getWrappedData();

    for (Variable entry : variables)
    {
      if ((entry.getName() + String.valueOf(entry.getValue())).equals(rowKey))
        return entry;
    }
    return null;
  }

  @Override
  public Object getRowKey(Variable entry)
  {
    // String.valueOf turns a null value attribute into "null", so name "a" with no value gives the
    // key "anull".
    return entry.getName() + String.valueOf(entry.getValueAttribute());
  }
}

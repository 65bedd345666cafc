/*
 * JSF converter that maps ValueOption objects to and from their value strings.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.util.ValueOption;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class ValueOptionConverter implements Converter
{

  @Override
  public Object getAsObject(FacesContext ctx, UIComponent component, String value)
  {
    // Each submitted string becomes both the value and the label of a new option.
    ValueOption option = new ValueOption();
    option.setValue(value);
    option.setLabel(value);
    return option;
  }

  @Override
  public String getAsString(FacesContext ctx, UIComponent component, Object value)
  {
    // Anything that is not a ValueOption, null included, and any option with a null value render
    // as an empty string.
    String retval = "";

    if(value instanceof ValueOption)
    {
      ValueOption option = (ValueOption)value;
      if(option.getValue()!=null){
        retval = option.getValue();
      }
    }
    return retval;
  }
  
}

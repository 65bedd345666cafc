/*
 * Maps picklist entries that are SelectItem objects to and from the text of their value.
 * getAsObject searches the PickList's DualListModel, source list first and then target, returning
 * the first SelectItem whose value text equals the submitted string. getAsString produces that
 * same text through toString. Otherwise getAsObject builds a fresh SelectItem from the submitted
 * string.
 */
package com.evtenia.ga.ui.core.converter;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

public class SelectItemConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value)
    {
        if (component instanceof PickList)
        {
            DualListModel model = (DualListModel) ((PickList) component).getValue();
            
            Iterator i = model.getSource().iterator();
            while (i.hasNext())
            {
                Object v = i.next();
                String mv = "";
                
                if (v instanceof SelectItem)
                    mv += ((SelectItem) v).getValue();
                
                // Matching is exact and case-sensitive, and the first hit returns at once. A
                // source entry therefore wins over a target entry with the same value.
                if (value.equals(mv))
                    return(v);
            }
            
            i = model.getTarget().iterator();
            while (i.hasNext())
            {
                Object v = i.next();
                String mv = "";
                
                if (v instanceof SelectItem)
                    mv += ((SelectItem) v).getValue();
                
                if (value.equals(mv))
                    return(v);
            }
        }
        // No match: create a SelectItem whose label is the value
        SelectItem si = new SelectItem();
        // This path is also taken when the component is not a PickList.
        si.setValue(value);
        si.setLabel(value);
        
        return(si);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        if ((value != null) && (value instanceof SelectItem))
        {
            SelectItem sv = (SelectItem) value;
            // A SelectItem whose value is null renders as "".
            if (sv.getValue() != null)
                modelValue = sv.getValue().toString();
        }
        
        return(modelValue);
    }
}

/*
 * Converts picklist entries of type ValueOption to and from their value string. getAsObject walks
 * the PickList's DualListModel, source list then target list, and returns the first ValueOption
 * whose value equals the submitted text exactly. Otherwise, including when the component is not a
 * PickList, it builds a new ValueOption whose value and label are both the submitted text.
 * getAsString returns the option's value, or "" for null and other types.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.commons.util.ValueOption;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

public class ValueOptionPickListConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        Object ret = null;
        
        if (component instanceof PickList)
        {
            DualListModel model = (DualListModel) ((PickList) component).getValue();
            
            Iterator i = model.getSource().iterator();
            while (i.hasNext())
            {
                Object v = i.next();
                String mv = "";
                
                // Concatenation onto "" yields the value text. Items that are not ValueOption keep
                // "" and can match only an empty submission.
                if (v instanceof ValueOption)
                    mv += ((ValueOption) v).getValue();
                
                // Returning at once means a source-list match ends the search before the target
                // list is read.
                if (value.equals(mv))
                    return(v);
            }
            
            i = model.getTarget().iterator();
            while (i.hasNext())
            {
                Object v = i.next();
                String mv = "";
                
                if (v instanceof ValueOption)
                    mv += ((ValueOption) v).getValue();
                
                if (value.equals(mv))
                    return(v);
            }
        }
        
        // A value missing from both lists still converts, as a new option labelled with the raw
        // text, so the submission is kept rather than rejected.
        ValueOption vo = new ValueOption();
        vo.setValue(value);
        vo.setLabel(value);
        ret = vo;
        
        return(ret);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value) throws ConverterException
    {
        String modelValue = "";
        
        if ((value != null) && (value instanceof ValueOption))
        {
            ValueOption sv = (ValueOption) value;
            // A ValueOption with a null value renders as "".
            if (sv.getValue() != null)
                modelValue = sv.getValue().toString();
        }
        
        return(modelValue);
    }
}

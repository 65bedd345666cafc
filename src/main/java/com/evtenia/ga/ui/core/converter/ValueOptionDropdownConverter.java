/*
 * Resolves a dropdown submission to a ValueOption from the List bound to the component's first
 * child UISelectItems, matching value text case-insensitively. A ValueOption renders as its value.
 * Empty input or an unmatched value converts to null.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.ValueOption;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class ValueOptionDropdownConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        Object option = null;
        
        if (!StringUtilities.isEmpty(value))
        {
            UISelectItems children = (UISelectItems) component.getChildren().get(0);
            List<ValueOption> options = (List<ValueOption>) children.getValue();
            
            for (ValueOption vo : options)
            {
                // The first matching option wins; "yes" matches an option valued "YES".
                if (vo.getValue().equalsIgnoreCase(value))
                {
                    option = vo;
                    break;
                }
            }
        }
        
        return(option);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value) throws ConverterException
    {
        // instanceof is false for null, so null and other types render as "".
        if (value instanceof ValueOption)
            return(((ValueOption) value).getValue());
        return("");
    }
}

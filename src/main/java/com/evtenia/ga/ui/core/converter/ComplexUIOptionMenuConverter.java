/*
 * Resolves a submitted menu value back to one of the ComplexUIOption objects offered by the
 * component, and renders an option as the string form of its value. getAsObject reads the options
 * from the component's first child, so the lookup returns the same instances the page listed.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.ui.core.util.ComplexUIOption;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class ComplexUIOptionMenuConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        Object content = null;
        
        // Empty input returns null without touching the component's children.
        if (!StringUtilities.isEmpty(value))
        {
            // Precondition: the first child must be a UISelectItems whose value is a List of
            // ComplexUIOption.
            UISelectItems children = (UISelectItems) component.getChildren().get(0);
            List<ComplexUIOption> options = (List<ComplexUIOption>) children.getValue();
            
            for (ComplexUIOption vo : options)
            {
                // Matching ignores case on the value's toString, and the first match wins. For
                // example, an option with value 42 renders as "42", and "42" maps back to that
                // option. An unmatched value leaves content null.
                if (vo.getValue().toString().equalsIgnoreCase(value))
                {
                    content = vo;
                    break;
                }
            }
        }
        
        return(content);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        if ((value != null) && (value instanceof ComplexUIOption))
            modelValue = ((ComplexUIOption) value).getValue().toString();
        
        return(modelValue);
    }
}

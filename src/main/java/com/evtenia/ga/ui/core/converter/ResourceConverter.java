/*
 * Converts between a ResourceVO chosen from the component's items and its numeric id as text.
 * getAsString writes the id, and getAsObject parses it back and finds the ResourceVO with that id
 * in the List bound to the first child UISelectItems.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.resource.ResourceVO;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class ResourceConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        Object content = null;
        
        if (!StringUtilities.isEmpty(value))
        {
            // Non-numeric text such as "abc" makes Integer.parseInt throw NumberFormatException,
            // which is not caught here.
            int valueId = Integer.parseInt(value);
            
            UISelectItems children = (UISelectItems) component.getChildren().get(0);
            List<ResourceVO> resources = (List<ResourceVO>) children.getValue();
            
            for (ResourceVO vo : resources)
            {
                // Ids compare as numbers, so "007" matches id 7. No match returns null.
                if (vo.getId() == valueId)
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
        
        if ((value != null) && (value instanceof ResourceVO))
            modelValue = ((ResourceVO) value).getId() + "";
        
        return(modelValue);
    }
}

/*
 * Maps a ListenerInfo to and from its name. Submitted text becomes a new ListenerInfo carrying
 * only that name, and rendering returns the name.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.ga.core.services.ListenerInfo;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class ListenerInfoConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        ListenerInfo vo = new ListenerInfo();
        vo.setName(value);
        
        return(vo);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        // A null value or any other type renders as "".
        if ((value != null) && (value instanceof ListenerInfo))
            modelValue = ((ListenerInfo) value).getName();
        
        return(modelValue);
    }
}

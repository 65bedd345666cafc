/*
 * Maps a KeyDescriptor to and from its name. Submitted text becomes a new KeyDescriptor with that
 * name, with no lookup, and rendering returns the descriptor's name.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.dpa.beans.KeyDescriptor;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class KeyDescriptorConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        KeyDescriptor kd = new KeyDescriptor();
        kd.setName(value);
        
        return(kd);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        // A null value or a non-KeyDescriptor renders as "".
        if ((value != null) && (value instanceof KeyDescriptor))
            modelValue = ((KeyDescriptor) value).getName();
        
        return(modelValue);
    }
}

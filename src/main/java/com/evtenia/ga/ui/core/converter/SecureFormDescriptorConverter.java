/*
 * Maps a SecureFormDescriptor to and from its name. Submitted text becomes a new descriptor with
 * only that name set, and rendering returns the name.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.dpa.beans.SecureFormDescriptor;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class SecureFormDescriptorConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        // No lookup is done, so any non-empty or empty string yields a descriptor.
        SecureFormDescriptor descriptor = new SecureFormDescriptor();
        descriptor.setName(value);
        
        return(descriptor);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value) throws ConverterException
    {
        String modelValue = "";
        
        // A null value or any other type renders as "".
        if ((value != null) && (value instanceof SecureFormDescriptor))
            modelValue = ((SecureFormDescriptor) value).getName();
        
        return(modelValue);
    }
}

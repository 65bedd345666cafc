/*
 * Maps an SSHKeyVO to and from its name. Submitted text becomes a new SSHKeyVO with that name,
 * with no lookup, and rendering returns the name.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class SSHKeyVOConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        SSHKeyVO vo = new SSHKeyVO();
        vo.setName(value);
        
        return(vo);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        // A null value or any other type renders as "".
        if ((value != null) && (value instanceof SSHKeyVO))
            modelValue = ((SSHKeyVO) value).getName();
        
        return(modelValue);
    }
}

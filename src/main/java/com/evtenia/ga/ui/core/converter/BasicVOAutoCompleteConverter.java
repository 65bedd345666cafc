/*
 * Converts between a BasicVO and its name. getAsObject wraps the submitted text in a new BasicVO
 * whose only set field is the name, and getAsString renders a BasicVO as that name.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.ga.data.db.BasicVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class BasicVOAutoCompleteConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        BasicVO vo = new BasicVO();
        vo.setName(value);
        
        return(vo);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value) throws ConverterException
    {
        String modelValue = "";
        
        // A null value or any other type renders as the empty string, so such a model value shows
        // as a blank field.
        if ((value != null) && (value instanceof BasicVO))
            modelValue = ((BasicVO) value).getName();
        
        return(modelValue);
    }
}

/*
 * Passes a submitted project through the request's ConfigureServiceLevelAgreementForm and returns
 * the string that validateProject gives back. Rendering calls toString on the model value. Empty
 * input converts to null, and an empty result from validateProject raises ConverterException.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.ui.admin.sla.ConfigureServiceLevelAgreementForm;
import com.evtenia.ga.ui.core.UIUtilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class ServiceLevelAgreementProjectConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        if (StringUtilities.isNotEmpty(value))
        {
            ConfigureServiceLevelAgreementForm form = (ConfigureServiceLevelAgreementForm) UIUtilities.getRequest()
                    .getAttribute("configureServiceLevelAgreementForm");
            
            // validateProject receives both the submitted text and this component's id.
            String ret = form.validateProject(value, component.getId());
            if (StringUtilities.isEmpty(ret))
                throw new ConverterException();
            
            return(ret);
        }
        
        return(null);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        // Any non-null value renders through toString, and null renders as "".
        if (value != null)
            modelValue = value.toString();
        
        return(modelValue);
    }
}

/*
 * Resolves a submitted value to one of the ComplexUIOption entries of the
 * ConfigureServiceLevelAgreementForm stored in the current request, and renders an option as its
 * value text. Values that parse as numbers are matched numerically and others by label. A
 * non-empty value with no match raises ConverterException, while empty input gives null.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.ui.admin.sla.ConfigureServiceLevelAgreementForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.ComplexUIOption;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class ServiceLevelAgreementOptionConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        if (StringUtilities.isNotEmpty(value))
        {
            // The form must already be stored as the request attribute
            // "configureServiceLevelAgreementForm" before conversion. The options are read from
            // there, not from the component.
            ConfigureServiceLevelAgreementForm form = (ConfigureServiceLevelAgreementForm) UIUtilities.getRequest()
                    .getAttribute("configureServiceLevelAgreementForm");
            
            for (ComplexUIOption vo : form.getOptions())
            {
                try
                {
                    // Numeric comparison means "007" matches an option value of 7. If either side
                    // fails to parse, control goes to the catch. That includes a numeric
                    // submission checked against a non-numeric option value, which is then
                    // compared with that option's label.
                    if (Long.parseLong(vo.getValue().toString()) == Long.parseLong(value))
                        return(vo);
                } catch (NumberFormatException e)
                {
                    // Non-numeric values are matched by label
                    if (vo.getLabel().equalsIgnoreCase(value))
                        return(vo);
                }
            }
            
            // Reaching here means no option matched, so the field fails conversion.
            throw new ConverterException();
        }
        
        return(null);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        if ((value != null) && (value instanceof ComplexUIOption))
        {
            ComplexUIOption so = (ComplexUIOption) value;
            // An option with a null value renders as "".
            modelValue = so.getValue() != null ? so.getValue().toString() : "";
        }
        
        return(modelValue);
    }
}

/*
 * Turns a submitted driver id into the matching DriverInfoBean from the component's select items,
 * and renders a DriverInfoBean as its id. The rendered id therefore round-trips to the same listed
 * instance.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.ui.admin.tools.jdbcwizard.DriverInfoBean;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class DriverInfoBeanConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        Object info = null;
        
        // Empty submissions convert to null.
        if (!StringUtilities.isEmpty(value))
        {
            // Precondition: the component's first child is a UISelectItems bound to a List of
            // DriverInfoBean.
            UISelectItems children = (UISelectItems) component.getChildren().get(0);
            List<DriverInfoBean> drivers = (List<DriverInfoBean>) children.getValue();
            
            for (DriverInfoBean vo : drivers)
            {
                // Ids compare case-insensitively. The first match is returned, and an id with no
                // match gives null.
                if (vo.getId().equalsIgnoreCase(value))
                {
                    info = vo;
                    break;
                }
            }
        }
        
        return(info);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        if ((value != null) && (value instanceof DriverInfoBean))
            modelValue = ((DriverInfoBean) value).getId();
        
        return(modelValue);
    }
}

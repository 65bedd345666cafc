/*
 * Resolves a submitted key vault id to the KeyVaultVO listed in the component's select items, and
 * renders a KeyVaultVO as its id. It scans the children for the first UISelectItems rather than
 * assuming it is the first child, so other children may come before it.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class KeyVaultVOChildConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        // Empty input, no UISelectItems child, or no matching id all fall through to the final
        // return of null.
        if (!StringUtilities.isEmpty(value))
        {
            UISelectItems children = null;
            Iterator i = component.getChildren().iterator();
            while (i.hasNext())
            {
                UIComponent child = (UIComponent) i.next();
                if (child instanceof UISelectItems)
                {
                    children = (UISelectItems) child;
                    break;
                }
            }
            
            if (children != null)
            {
                // The UISelectItems value must be a List of KeyVaultVO.
                List<KeyVaultVO> keyVaults = (List<KeyVaultVO>) children.getValue();
                
                for (KeyVaultVO vo : keyVaults)
                {
                    // Ids compare case-insensitively, and the first matching vault is returned at
                    // once.
                    if (vo.getId().equalsIgnoreCase(value))
                        return(vo);
                }
            }
        }
        
        return(null);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        if ((value != null) && (value instanceof KeyVaultVO))
            modelValue = ((KeyVaultVO) value).getId();
        
        return(modelValue);
    }
}

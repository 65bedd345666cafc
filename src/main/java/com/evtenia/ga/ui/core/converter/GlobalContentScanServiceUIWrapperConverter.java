/*
 * Converts picklist entries of GlobalContentScanServiceUIWrapper to and from their integer code as
 * text. getAsObject searches the PickList's DualListModel, first the source list and then the
 * target list, comparing each wrapper's code text with the submitted value. getAsString renders
 * the code with Integer.toString, the same form the search compares against. Any component that is
 * not a PickList yields null.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.ga.ui.admin.icap.GlobalContentScanServiceUIWrapper;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

public class GlobalContentScanServiceUIWrapperConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        Object ret = null;
        
        if (component instanceof PickList)
        {
            DualListModel model = (DualListModel) ((PickList) component).getValue();
            
            // An item that is not a wrapper keeps mv as "", so it can match only an empty
            // submitted value.
            Iterator i = model.getSource().iterator();
            while (i.hasNext())
            {
                Object v = i.next();
                String mv = "";
                
                if (v instanceof GlobalContentScanServiceUIWrapper)
                    mv += ((GlobalContentScanServiceUIWrapper) v).getCode();
                
                if (value.equals(mv))
                {
                    ret = v;
                    break;
                }
            }
            
            // The target list is searched even after a source match, and a hit here replaces ret.
            // A code present in both lists therefore resolves to the target entry.
            i = model.getTarget().iterator();
            while (i.hasNext())
            {
                Object v = i.next();
                String mv = "";
                
                if (v instanceof GlobalContentScanServiceUIWrapper)
                    mv += ((GlobalContentScanServiceUIWrapper) v).getCode();
                
                if (value.equals(mv))
                {
                    ret = v;
                    break;
                }
            }
        }
        
        return(ret);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value) throws ConverterException
    {
        String modelValue = "";
        
        if ((value != null) && (value instanceof GlobalContentScanServiceUIWrapper))
            modelValue = Integer.toString(((GlobalContentScanServiceUIWrapper) value).getCode());
        
        return(modelValue);
    }
}

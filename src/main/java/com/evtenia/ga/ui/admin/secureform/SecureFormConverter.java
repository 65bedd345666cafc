/*
 * Maps secure forms to and from their id as a string for PickList components. getAsString writes
 * the id. getAsObject finds the object with that id in the picklist's DualListModel, searching the
 * source list first and then the target list.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.ga.data.db.secureform.SecureFormVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

/**
 * This converter is call into picl list component on the UI pages and helps to convert
 * selected list values into a java.util.List in the ui bean.
 *
 */
public class SecureFormConverter implements Converter 
{
	public SecureFormConverter() { }

	@Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) 
    {
		Object bean = null;
        // Only PickList components are handled; for any other component, or when no item matches,
        // the method returns null.
        if (component instanceof PickList) 
        {
            DualListModel<?> dualListModel = (DualListModel<?>) ((PickList) component).getValue();
            for (Object o : dualListModel.getSource()) 
            {
            	String currentValue = "";
            	// An item that is not a SecureFormVO keeps the empty string, so it matches only an
            	// empty submitted value.
            	if (o instanceof SecureFormVO)
            		currentValue = currentValue + (((SecureFormVO)o).getId());

                if (value.equals(currentValue)) 
                {
                	bean = o;
                    break;
                }
            }
            if (bean == null) 
            {
                for (Object o : dualListModel.getTarget()) {
                	String currentValue = "";
                	if (o instanceof SecureFormVO)
                		currentValue = currentValue + (((SecureFormVO)o).getId());
                    if (value.equals(currentValue)) 
                    {
                    	bean = o;
                        break;
                    }
                }
            }
        }

        return bean;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) 
    {
    	String str = "";
    	if (value instanceof SecureFormVO)
    		str = str + (((SecureFormVO)value).getId());

        return str;
    }
}

/*
 * Turns a submitted string into a new ValueOption whose value and label are both that string. In
 * the other direction it returns a ValueOption's value, giving an empty string for a null value or
 * any other object.
 */
package com.evtenia.ga.ui.admin.secureform;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Converts between submitted string values and ValueOption objects.
 *
 */
public class SFValueOptionConverter implements Converter 
{
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) 
    {
    	ValueOption option = new ValueOption();
    	option.setValue(value);
    	option.setLabel(value);
        return option;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object obj) 
    {
    	String str = "";
    	if (obj instanceof ValueOption)
    	{
    		ValueOption option = (ValueOption)obj;
    		if (option.getValue() != null)
    			str = option.getValue();
    	}

        return str;
    }
}

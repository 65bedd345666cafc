package com.evtenia.ga.ui.admin.converter;

import com.evtenia.ga.ui.admin.common.DisplayLanguage;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

/**
 * Maps DisplayLanguage items in a PickList by their language code instead of a numeric id.
 */
public class DisplayLanguageConverter implements Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException
	{
		Object obj = null;
		if (component instanceof PickList)
		{
			DualListModel<Object> dualListModel = (DualListModel<Object>) ((PickList) component).getValue();
	
			//Search the source list first
			for (Object item : dualListModel.getSource())
			{
	
				String id = "";
	
				if (item instanceof DisplayLanguage)
				{
					// Appending to an empty string turns a null code into the text "null".
					id += ((DisplayLanguage) item).getLanguageCode();
				}
	
				// Once we have found the language code
				// Get out of the loop and return the value
				if (value.equals(id))
				{
					obj = item;
					break;
				}
			}
	
			//If the object is still null.. Then check the target list to see if it's there...
			if(obj == null)
			{
				for (Object item : dualListModel.getTarget())
				{
					String id = "";
		
					if (item instanceof DisplayLanguage)
					{
						id += ((DisplayLanguage) item).getLanguageCode();
					}
		
					// Once we have found the language code
					// Get out of the loop and return the value
					if (value.equals(id))
					{
						obj = item;
						break;
					}
				}
			}
		}
		return obj;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException
	{
		String id = "";
		// Anything that is not a DisplayLanguage, including null, becomes the empty string.
		if(value instanceof DisplayLanguage)
		{
			id += ((DisplayLanguage) value).getLanguageCode();
		}
		return id;
	}
}

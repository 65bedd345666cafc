package com.evtenia.ga.ui.admin.converter;

import com.evtenia.ga.data.db.BasicVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

/**
 * Maps BasicVO items in a PickList to and from their integer id as decimal text, for example 7
 * becomes "7".
 */
public class BasicVOPickListConverter implements Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		Object obj = null;
		if (component instanceof PickList)
		{
			DualListModel<Object> dualListModel = (DualListModel<Object>) ((PickList) component).getValue();
	
			//Search the source list first
			for (Object item : dualListModel.getSource())
			{
	
				String id = "";
	
				if (item instanceof BasicVO)
				{
					id += ((BasicVO) item).getId();
				}
	
				// Once we have found the id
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
		
					if (item instanceof BasicVO)
					{
						id += ((BasicVO) item).getId();
					}
		
					// Once we have found the id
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
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		String id = "";
		if(value instanceof BasicVO)
		{
			id += Integer.toString(((BasicVO) value).getId());
		}
		return id;
	}

}

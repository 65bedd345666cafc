package com.evtenia.ga.ui.admin.converter;

import com.evtenia.ga.data.db.kms.KeyVaultVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

/**
 * PickList converter for KeyVaultVO, keyed by the vault's string id.
 */
public class KeyVaultPickListConverter implements Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		Object obj = null;
		if (component instanceof PickList)
		{
			DualListModel<Object> dualListModel = (DualListModel<Object>) ((PickList) component).getValue();
	
			//Search the source list first
			for (Object vo : dualListModel.getSource())
			{
				String id = "";
	
				if (vo instanceof KeyVaultVO)
					id += ((KeyVaultVO) vo).getId();
	
				// Once we have found the id
				// Get out of the loop and return the value
				if (value.equals(id))
				{
					obj = vo;
					break;
				}
			}
	
			//If the object is still null.. Then check the target list to see if it's there...
			if(obj == null)
			{
				for (Object vo : dualListModel.getTarget())
				{
					String id = "";
		
					if (vo instanceof KeyVaultVO)
						id += ((KeyVaultVO) vo).getId();
		
					// Once we have found the id
					// Get out of the loop and return the value
					if (value.equals(id))
					{
						obj = vo;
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
		if(value instanceof KeyVaultVO)
			id = ((KeyVaultVO) value).getId();

		return id;
	}

}

/*
 * Converts between KeyVaultVO objects and their string ids for a select component, looking ids up
 * in the list held by the component's first child UISelectItems.
 */
package com.evtenia.ga.ui.admin.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class KeyVaultConverter implements Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException
	{
		Object obj = null;

		if(!StringUtilities.isEmpty(value))
		{
			List<KeyVaultVO> res = (List<KeyVaultVO>) ((UISelectItems)component.getChildren().get(0)).getValue();
			
			// Ids match ignoring case, so a value of "AB" selects a vault whose id is "ab"; the
			// first match wins, and no match gives null.
			for(KeyVaultVO vo : res)
				if(vo.getId().equalsIgnoreCase(value))
					return vo;
		}
		
		return obj;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		String id = "";
		
		if(value instanceof KeyVaultVO)
		{
			id += ((KeyVaultVO)value).getId();
		}
		
		return id;
	}

}

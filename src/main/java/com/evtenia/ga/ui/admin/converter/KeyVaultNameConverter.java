/*
 * Turns submitted text into a new KeyVaultVO that holds only that name, and renders a vault as its
 * name, with no lookup against existing vaults.
 */
package com.evtenia.ga.ui.admin.converter;

import com.evtenia.ga.data.db.kms.KeyVaultVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class KeyVaultNameConverter implements Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException
	{
		KeyVaultVO vo = new KeyVaultVO();
		vo.setName(value);
		return vo;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		String name = "";
		
		if(value instanceof KeyVaultVO)
			name = ((KeyVaultVO)value).getName();
		
		return name;
	}

}

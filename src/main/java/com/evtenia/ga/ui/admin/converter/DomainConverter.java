/*
 * Converts between DomainVO objects and their numeric id strings for a select component, resolving
 * ids against the list held by the component's first child UISelectItems.
 */
package com.evtenia.ga.ui.admin.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class DomainConverter implements Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException
	{
		Object obj = null;

		// Empty input gives null, and a non-numeric value makes parseInt throw
		// NumberFormatException; an id that is not in the list also gives null.
		if(!StringUtilities.isEmpty(value))
		{
			int domainId = Integer.parseInt(value);
			List<DomainVO> res = (List<DomainVO>) ((UISelectItems)component.getChildren().get(0)).getValue();
			
			for(DomainVO domain : res)
				if(domain.getId() == domainId)
					return domain;
		}
		
		return obj;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		String id = "";
		
		if(value instanceof DomainVO)
		{
			id += ((DomainVO)value).getId();
		}
		
		return id;
	}

}

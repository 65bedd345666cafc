/*
 * Converts between a DocumentVO and its id string for a JSF select component, resolving ids
 * against the list bound to that component's select items.
 */
package com.evtenia.ga.ui.admin.partner.document;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.edi.document.DocumentVO;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class DocumentVOConverter implements Converter 
{
	public DocumentVOConverter()
	{
		super();
	}
	@Override
	@SuppressWarnings({"unchecked", "boxing"})
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException 
	{
		Object retVal = null;
		if(!StringUtilities.isEmpty(value))
		{
			int id = Integer.parseInt(value);			
			// The component's first child must be a UISelectItems whose value is a list of
			// DocumentVO. The first entry with a matching id is returned, and null if none matches
			// or the value is empty.
			List<DocumentVO> docs = (List<DocumentVO>)((UISelectItems)component.getChildren().get(0)).getValue();
			for(DocumentVO doc : docs)
			{
				if(doc.getId() == id)
				{
					retVal = doc;
					break;
				}
			}
		}
		return retVal;		
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)throws ConverterException 
	{
		// Any value that is not a DocumentVO, including null, becomes the empty string.
		String retval = "";
		if(value instanceof DocumentVO) 
		{
			retval = String.valueOf(((DocumentVO)value).getId());
		}
		return retval;
	}
}

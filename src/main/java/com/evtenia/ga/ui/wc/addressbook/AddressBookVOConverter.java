/*
 * Converts between AddressBookVO objects and their id strings for a select component, finding the
 * submitted id among the items bound to the component's first child.
 */
package com.evtenia.ga.ui.wc.addressbook;

import com.evtenia.ga.data.db.addressbook.AddressBookVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class AddressBookVOConverter
implements Converter
{
	public Object getAsObject(FacesContext context,UIComponent component,String value) throws ConverterException
	{
		Object retValue=null;
		
		// The submitted value must be an integer string; for "7" the loop returns the item whose
		// getId() is 7, and null comes back when none matches.
		int id=Integer.valueOf(value);
		// The first child must be a UISelectItems whose value is a list of AddressBookVO.
		UISelectItems uiItems=(UISelectItems)component.getChildren().get(0);
		List<AddressBookVO> items=new ArrayList<>(4);
		items=(List<AddressBookVO>)uiItems.getValue();
		
		for (Iterator<AddressBookVO> it=items.iterator();it.hasNext();)
		{
			AddressBookVO item=it.next();
			
			if(item.getId()==id)
			{
				return(item);
			}			
		}
		
		return retValue;
	}

	public String getAsString(FacesContext context,UIComponent component,Object value)
	{
		String retValue="";
		
		if(value instanceof AddressBookVO)
		{			
			AddressBookVO addressBooKVO=(AddressBookVO)value;
			// An AddressBookVO becomes its id as a string, and any other value, null included,
			// becomes the empty string.
			retValue=""+addressBooKVO.getId();
		}
		
		return retValue;
	}
}

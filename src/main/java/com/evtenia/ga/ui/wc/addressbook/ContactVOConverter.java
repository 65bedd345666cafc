/*
 * Converts between AddressBookContactVO and its id string for a PickList, finding a submitted id
 * by scanning the pick list's source list first and then its target list.
 */
package com.evtenia.ga.ui.wc.addressbook;

import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

public class ContactVOConverter
implements Converter
{
	public Object getAsObject(FacesContext context,UIComponent component,String value)
	{
		Object retValue=null;

		// For any component that is not a PickList, the result is null.
		if(component instanceof PickList)
		{
			PickList pickList=(PickList)component;
			DualListModel dualList=(DualListModel)pickList.getValue();

			for(Object item : dualList.getSource())
			{
				// An item that is not a contact keeps "" here, so it matches only an empty
				// submitted value.
				String itemValue="";
				
				if(item instanceof AddressBookContactVO)
				{			
					AddressBookContactVO addressBooKVO=(AddressBookContactVO)item;
					itemValue+=addressBooKVO.getId();
				}
				
				if(value.equals(itemValue))
				{
					retValue=item;
					break;
				}		
			}
			
			// The target is searched only when the source had no match, so an id present in both
			// lists resolves to the source item.
			if(retValue==null)
			{
				for(Object item : dualList.getTarget())
				{
					String itemValue="";
					
					if(item instanceof AddressBookContactVO)
					{			
						AddressBookContactVO addressBooKVO=(AddressBookContactVO)item;
						itemValue+=addressBooKVO.getId();
					}
					
					if(value.equals(itemValue))
					{
						retValue=item;
						break;
					}		
				}			
			}
						
		} 

		return retValue;
	}

	public String getAsString(FacesContext context,UIComponent component,Object object)
	{
		String retValue="";
		
		if(object instanceof AddressBookContactVO)
		{			
			AddressBookContactVO addressBooKVO=(AddressBookContactVO)object;
			// Null and other types give the empty string.
			retValue=""+addressBooKVO.getId();
		}
		
		return retValue;
	}	
}

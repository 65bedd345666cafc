/*
 * Converts between CountryCodeVO and its country name for a select component whose first child is
 * a UISelectItems of SelectItems wrapping CountryCodeVO values. A name that matches no item still
 * converts, to a new object.
 */
package com.evtenia.ga.ui.wc.addressbook;

import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.model.SelectItem;

public class CountryCodeVOConverter
implements Converter
{
	public Object getAsObject(FacesContext context,UIComponent component,String value) throws ConverterException
	{
		UISelectItems uiItems=(UISelectItems)component.getChildren().get(0);
		List<SelectItem> items=(List<SelectItem>)uiItems.getValue();
		
		for (Iterator<SelectItem> it=items.iterator();it.hasNext();)
		{
			SelectItem selectItem=it.next();
			// Each SelectItem value must be a CountryCodeVO, or the cast throws
			// ClassCastException.
			CountryCodeVO item=(CountryCodeVO)selectItem.getValue();
			
			// Items without a name are skipped so that a later item can still match.
			if(item.getCountryName()==null)
			{
				continue;
			}
			
			// The match is exact and case-sensitive, so "france" does not match "France".
			if(item.getCountryName().equals(value))
			{
				return(item);
			}			
		}
		
		// An unmatched name is not rejected: a new CountryCodeVO is returned with only its name
		// set here, so "Atlantis" yields an object named "Atlantis".
		CountryCodeVO countryCodeVO=new CountryCodeVO();
		countryCodeVO.setCountryName(value);		
		return(countryCodeVO);
	}

	public String getAsString(FacesContext context,UIComponent component,Object value)
	{
		String retValue="";
		
		if(value instanceof CountryCodeVO)
		{			
			CountryCodeVO countryCodeVO=(CountryCodeVO)value;
			// Returns the stored name as it is, which can be null.
			retValue=countryCodeVO.getCountryName();
		}
		
		return retValue;
	}
}

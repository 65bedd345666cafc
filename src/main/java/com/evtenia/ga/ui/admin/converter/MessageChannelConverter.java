/*
 * Converts between MessageChannelVO objects and their numeric id strings, finding the channel in
 * the list held by the component's first child UISelectItems.
 */
package com.evtenia.ga.ui.admin.converter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class MessageChannelConverter implements Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException
	{	
		Object obj = null;
		// An empty value gives null. A non-numeric value throws
		// NumberFormatException.
		if(StringUtilities.isEmpty(value))
			return null;
		// Integer.valueOf is unboxed here, so the comparison below is made by int value; an id
		// that is not in the list leaves obj null.
		int channelId = Integer.valueOf(value);
		UISelectItems channels = (UISelectItems)component.getChildren().get(0);
		List<MessageChannelVO> channels_l = new ArrayList<MessageChannelVO>(4);
		channels_l = (List<MessageChannelVO>)channels.getValue();
		
		for(MessageChannelVO channel : channels_l)
		{
			if(channel.getId() == channelId)
			{
				obj = channel;
				break;
			}
		}
		
		return obj;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		String id = "";
		
		// Any other value, null included, renders as an empty string.
		if(value instanceof MessageChannelVO)
			id += ((MessageChannelVO)value).getId();
		
		return id;
	}

}

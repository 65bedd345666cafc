package com.evtenia.ga.ui.core.tools.sqlwizard;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

/**
 * Custom converter that converts a String(the value of the object in the Select MenuItem)
 * into a DBObject in order to be accepted by a <p:pickList
 * 
 *
 */
public class DbObjectConverter implements Converter
{

	/**
	 * The submitted string is matched against DBObject names, first in the source list and then in
	 * the target list. It returns null for non-PickList components or when nothing matches.
	 * Objects that are not DBObjects compare as an empty string.
	 */
	public Object getAsObject(FacesContext context, UIComponent component,
			String value)
	{
		Object returnValue = null;
		if (component instanceof PickList)
		{
			DualListModel model = (DualListModel) ((PickList) component)
					.getValue();
			// the selected object may be in either the source or the target
			// list, so check both
			for (Object obj : model.getSource())
			{
				String sValue = "";
				if (obj instanceof DBObject)
				{
					sValue += ((DBObject) obj).getName();
				}

				if (value.equals(sValue))
				{
					returnValue = obj;
					break;
				}
			}
			if (returnValue == null)
			{
				for (Object obj : model.getTarget())
				{
					String sValue = "";
					if (obj instanceof DBObject)
					{
						sValue += ((DBObject) obj).getName();
					}

					if (value.equals(sValue))
					{
						returnValue = obj;
						break;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * The name is the key that getAsObject searches for; non-DBObject values give an empty string.
	 */
	public String getAsString(FacesContext context, UIComponent component,
			Object value)
	{

		String targetSelected = "";

		if (value instanceof DBObject)
		{
			targetSelected += ((DBObject) value).getName();
		}

		return targetSelected;
	}

}

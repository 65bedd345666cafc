/*
 * Converts web groups to and from text so a PrimeFaces PickList can post its selections back.
 * getAsString renders a group as its numeric ID. getAsObject takes a posted ID and finds the
 * object with the same ID text in the pick list's DualListModel, searching the source list first
 * and then the target list. It returns null when the component isn't a PickList or when no entry
 * matches.
 */
package com.evtenia.ga.ui.admin.webusers.groups;

import com.evtenia.dpa.dao.WebGroupVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

/**
 * The converter for displaying Web Groups in Web User UI
 */
public class WebGroupVOConverter implements Converter
{
	/**
	 * @see javax.faces.convert.Converter#getAsObject(javax.faces.context.FacesContext,
	 *      javax.faces.component.UIComponent, java.lang.String)
	 */
	@Override
	public Object getAsObject(FacesContext context,
			UIComponent component, String value)
	{
        Object tmpObject = null;
        
        // Only a PickList carries the DualListModel to search, so any other component gets null
        // back.
        if ((component instanceof PickList))
        {
            DualListModel<?> model = (DualListModel<?>) ((PickList) component).getValue();

            // look in the source list first
            for (Object obj : model.getSource())
            {
                // get the id
                String id = "";
                // Building the ID as text lets it compare directly with the posted value as
                // getAsString produced it; for example, group 42 becomes "42".
                if (obj instanceof WebGroupVO)
                    id += ((WebGroupVO) obj).getId();
                
                if (value.equals(id))
                {
                    tmpObject = obj;
                    break;
                }
            }

            // then in the target list
            if (tmpObject == null)
            {
                // This runs only when the source list held no match.
                for (Object obj : model.getTarget())
                {
                    String id = "";
                    if (obj instanceof WebGroupVO)
                        id += ((WebGroupVO) obj).getId();

                    if (value.equals(id))
                    {
                        tmpObject = obj;
                        break;
                    }
                }
            }
        }

		return tmpObject;
	}

	/**
	 * @see javax.faces.convert.Converter#getAsString(javax.faces.context.FacesContext,
	 *      javax.faces.component.UIComponent, java.lang.Object)
	 */
	@Override
	public String getAsString(FacesContext context,
			UIComponent component, Object value)
	{
		String id = "";
		// Values that aren't WebGroupVO, including null, are rendered as an empty string.
		if (value instanceof WebGroupVO) 
		{
		    id += ((WebGroupVO) value).getId();
		}
		return id;
	}
}

/*
 * Converts between a web user template and its id string for a JSF select component. getAsString
 * writes the template id, and getAsObject parses the id and finds the template among the values of
 * the component's first child select-items.
 */
package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserTemplateVO;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class WebUserTemplateVOConverter implements Converter
{

	public WebUserTemplateVOConverter()
	{
	}

	@Override
	public Object getAsObject(FacesContext context, UIComponent component,
	    String value) throws ConverterException
	{
		Object rtr = null;

		if (!StringUtilities.isEmpty(value))
		{
			// A non-numeric value throws NumberFormatException, not ConverterException.
			int templateId = Integer.parseInt(value);

			// The component's first child must be a UISelectItems whose value is a list of
			// templates, or the cast fails.
			UISelectItems selectItem = (UISelectItems) component.getChildren()
			    .get(0);

			List<WebUserTemplateVO> webUserTemplates = (List<WebUserTemplateVO>) selectItem
			    .getValue();

			for (WebUserTemplateVO webUserTemplate : webUserTemplates)
			{

				if (webUserTemplate.getTemplateId() == templateId)
				{
					rtr = webUserTemplate;
					break;
				}
			}
		}

		return rtr;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component,
	    Object value)
	{
		String origin = "";

		// Anything that is not a template, including null, becomes the empty string.
		if (value instanceof WebUserTemplateVO)
			origin = "" + ((WebUserTemplateVO) value).getTemplateId();

		return origin;
	}

}

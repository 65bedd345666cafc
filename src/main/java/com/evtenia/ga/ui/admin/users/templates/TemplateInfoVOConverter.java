/*
 * Converts between a template info object and its id string for a JSF selection component. The id
 * is looked up in the list bound to the component's first child select-items, so a string from
 * getAsString maps back to the same object only while that list still holds it.
 */
package com.evtenia.ga.ui.admin.users.templates;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class TemplateInfoVOConverter implements Converter
{

	public TemplateInfoVOConverter()
	{
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String id) throws ConverterException
	{
		Object templateInfo = null;

		if (!StringUtilities.isEmpty(id))
		{
			int templateId = Integer.parseInt(id);
			// Assumes the first child is a UISelectItems whose value is a list of template info
			// objects; any other child or value type fails the cast.
			UISelectItems uiSelectItems = (UISelectItems)component.getChildren().get(0);
			List<TemplateInfoVO> templateVOList = (List<TemplateInfoVO>)uiSelectItems.getValue();
			for (TemplateInfoVO templateInfoVO : templateVOList)
			{
				if (templateInfoVO.getId() == templateId)
				{
					templateInfo = templateInfoVO;
					break;
				}
			}
		}
		// Null for a null or empty id, or for an id not present in the bound list.
		return templateInfo;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object templateInfo)
	{
		String templateName = "";
		// Anything that is not a template info, including null, becomes an empty string, which
		// getAsObject turns back into null.
		if (templateInfo instanceof TemplateInfoVO)
		{
			templateName = ((TemplateInfoVO)templateInfo).getId() + "";
		}
		return templateName;
	}

}

/*
 * Converts between autocomplete text and web groups by name only. Text becomes a new group that
 * carries just that name, with no lookup, and a group becomes its name; any other value gives an
 * empty string.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.dpa.dao.WebGroupVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class WebGroupVOAutoCompleteConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext ctx, UIComponent component,
			String value) {
		WebGroupVO group = new WebGroupVO();
		group.setName(value);
		return group;
	}

	@Override
	public String getAsString(FacesContext ctx, UIComponent component,
			Object value) {
		String ret = "";
		if (value instanceof WebGroupVO) {
			WebGroupVO group = (WebGroupVO)value;
			ret = group.getName();
		}
		return ret;
	}

}

/*
 * Converts between autocomplete text and web users by name only. Text becomes a new user that
 * carries just that name, with no lookup, and a user becomes its name; any other value gives an
 * empty string.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.dpa.dao.WebUserVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class WebUserVOAutoCompleteConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext ctx, UIComponent component,
			String value) {
		WebUserVO user = new WebUserVO();
		user.setName(value);
		return user;
	}

	@Override
	public String getAsString(FacesContext ctx, UIComponent component,
			Object value) {
		String ret = "";
		if (value instanceof WebUserVO) {
			WebUserVO user = (WebUserVO)value;
			ret = user.getName();
		}
		return ret;
	}

}

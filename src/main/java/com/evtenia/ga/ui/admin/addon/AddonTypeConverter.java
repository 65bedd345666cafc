/*
 * Converts AddonType values to and from their integer codes held as strings, so JSF form
 * components can round-trip a selected addon type.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.projects.addons.AddonType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class AddonTypeConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException {
		if (StringUtilities.isEmpty(value)) {
			return null;
		}
		// Non-numeric text makes Integer.valueOf throw NumberFormatException, while null or empty
		// text yields null.
		return AddonType.parse(Integer.valueOf(value));
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
		if (value instanceof AddonType) {
			return String.valueOf(((AddonType)value).getCode());
		}
		return "";
	}

}

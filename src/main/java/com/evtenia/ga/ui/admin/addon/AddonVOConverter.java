/*
 * JSF converter between an addon's numeric id string and the CachedAddon it names. It looks the id
 * up in the list bound to the component's first child.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.addon.CachedAddon;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * Converts an addon ID to an addon in a list of selectable addons
 *
 */
public class AddonVOConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException {
		Object addonObj=null;
		if (!StringUtilities.isEmpty(value)) {
			// A non-numeric value makes parseInt throw NumberFormatException. Empty or null input
			// returns null without any lookup.
			int id=Integer.parseInt(value);
			// The first child must be the UISelectItems holding CachedAddon entries. If no entry
			// matches the id, null is returned.
			UISelectItems selectItems = (UISelectItems)component.getChildren().get(0);
			List<CachedAddon> addons = (List)selectItems.getValue();
			for (CachedAddon addon : addons) {
				if (addon.getId()==id) {
					addonObj=addon;
					break;
				}
			}
		}
		return addonObj;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
		String stringValue="";
		if (value instanceof CachedAddon) {
			CachedAddon addon = (CachedAddon)value;
			stringValue=String.valueOf(addon.getId());
		}
		return stringValue;
	}

}

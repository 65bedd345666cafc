/*
 * Converts IAMAction values in a PrimeFaces pick list to and from the strings used by the page.
 * getAsObject maps a submitted string back to the matching object by searching the pick list's own
 * source and target lists, and getAsString writes each action's toString.
 */
package com.evtenia.ga.ui.admin.users.roles;

import com.evtenia.dpa.iam.config.IAMAction;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

public class IAMActionConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		Object foundVal = null;
		// Only a PickList component is searched; any other component, or a value that matches
		// nothing, gives null.
		if (component instanceof PickList) {
			DualListModel<Object> picklist = (DualListModel<Object>) ((PickList) component).getValue();
			// The source list is searched before the target list, and the first match wins. Items
			// that are not IAMAction compare as the empty string.
			for (Object obj : picklist.getSource()) {
				String convVal = "";
				if (obj instanceof IAMAction) {
					convVal += ((IAMAction) obj).toString();
				}
				if (value.equals(convVal)) {
					foundVal = obj;
					break;
				}
			}
			if (foundVal == null) {
				for (Object obj : picklist.getTarget()) {
					String convVal = "";
					if (obj instanceof IAMAction) {
						convVal += ((IAMAction) obj).toString();
					}
					if (value.equals(convVal)) {
						foundVal = obj;
						break;
					}
				}
			}
		}
		return foundVal;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		String strVal = "";
		// Null and anything that is not an IAMAction become the empty string.
		if (value instanceof IAMAction) {
			strVal += ((IAMAction) value).toString();
		}
		return strVal;
	}
}

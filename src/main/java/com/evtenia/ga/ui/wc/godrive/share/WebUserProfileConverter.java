/*
 * Turns a WebUserProfile into its id string and back, resolving ids only against the profile list
 * of the component's first child, a UISelectItems.
 */
package com.evtenia.ga.ui.wc.godrive.share;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.webusers.WebUserProfile;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * Converter for WebUserProfile objects typically used as select items converter
 */
public class WebUserProfileConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent uiComponent, String id)
			throws ConverterException {
		WebUserProfile selectedUser = null;
		// An empty id, as from a blank choice, returns null without parsing or scanning.
		if (!StringUtilities.isEmpty(id)) {
			// Non-numeric text throws NumberFormatException rather than ConverterException.
			int idi = Integer.parseInt(id);
			UISelectItems selectItemsComponent = (UISelectItems) uiComponent.getChildren().get(0);
			@SuppressWarnings("unchecked")
			List<WebUserProfile> userList = (List<WebUserProfile>) selectItemsComponent.getValue();
			for (WebUserProfile user : userList) {
				if (user.getId() == idi) {
					selectedUser = user;
					break;
				}
			}
		}
		// Null when no listed profile has the id.
		return selectedUser;
	}

	@Override
	public String getAsString(FacesContext facesContext, UIComponent uiComponent, Object o) {
		String id = "";
		// Null or other types give ""; profile id 12 gives "12".
		if (o instanceof WebUserProfile)
			id = (((WebUserProfile) o).getId()) + "";

		return id;
	}

}

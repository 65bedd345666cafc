/*
 * Converts between a role's id string and the GoDriveRoleVO with that id, looking the role up in
 * the list held by the component's first child, which must be a UISelectItems.
 */
package com.evtenia.ga.ui.wc.godrive.share;

import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * Converter for shared role typically used as select items converter
 */
public class RoleVOConverter implements Converter {
	/**
	 * @see javax.faces.convert.Converter#getAsObject(javax.faces.context.FacesContext,
	 *      javax.faces.component.UIComponent, java.lang.String)
	 */
	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent uiComponent, String id) throws ConverterException {
		// A null or non-numeric id throws NumberFormatException here, not ConverterException.
		int idi = Integer.valueOf(id).intValue();
		Object selectedAccess = null;
		UISelectItems selectItemsComponent = (UISelectItems) uiComponent.getChildren().get(0);
		List<GoDriveRoleVO> accessList = new ArrayList<GoDriveRoleVO>(4);
		accessList = (List<GoDriveRoleVO>) selectItemsComponent.getValue();
		for (GoDriveRoleVO access : accessList) {
			// A submitted id resolves only to a role already in the offered list; "9" against
			// roles 1 to 3 returns null.
			if (access.getId() == idi) {
				selectedAccess = access;
				break;
			}
		}

		return selectedAccess;
	}

	/**
	 * @see javax.faces.convert.Converter#getAsString(javax.faces.context.FacesContext,
	 *      javax.faces.component.UIComponent, java.lang.Object)
	 */
	@Override
	public String getAsString(FacesContext facesContext, UIComponent uiComponent, Object o) {
		String id = "";
		// Null or any other type yields the empty string; a role with id 3 yields "3".
		if (o instanceof GoDriveRoleVO)
			id = (((GoDriveRoleVO) o).getId()) + "";

		return id;
	}
}

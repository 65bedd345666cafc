/*
 * Converts between UserVO picklist items and their id strings. getAsString writes the id, and
 * getAsObject finds the matching item in the PickList's source list first, then in its target
 * list.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.ga.data.db.user.UserVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

public class UserVOConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		
		Object rc = null;
		// Only a PickList's DualListModel is searched; any other component gets null.
		if (component instanceof PickList) {
					
			PickList pickLst = (PickList) component;

			@SuppressWarnings("unchecked")
			DualListModel<Object> dualListModel = (DualListModel<Object>) pickLst.getValue();
			
			// first check if the item is in the sourceList
			for (Object item : dualListModel.getSource()) {

				// Items that are not UserVO map to an empty string, so only an empty value can
				// match them.
				String it = "";
				if (item instanceof UserVO)
					it += ((UserVO) item).getId();
				
				if (value.equals(it)) {
					rc = item;
					break;
				}
			}
			
			// The target list is searched only when no source item matched; an id present in both
			// lists resolves to the source item.
			if (rc == null) { 
				for (Object item : dualListModel.getTarget()) {
	
					String it = "";
					if (item instanceof UserVO)
						it += ((UserVO) item).getId();
					
					if (value.equals(it)) {
						rc = item;
						break;
					}
				}
			}
		}
		
		return rc;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {

		// A null or non-UserVO value gives an empty string.
		String rc = "";

		if (value instanceof UserVO)
			rc += ((UserVO) value).getId();
		
		return rc;
	}

}

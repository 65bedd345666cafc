/*
 * Converts GroupVO pick-list items to and from their id as a string. Turning an id back into an
 * object needs a PrimeFaces PickList whose value is a DualListModel of groups.
 */
package com.evtenia.ga.ui.admin.users.groups;

import com.evtenia.ga.data.db.user.GroupVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

/**
 * Provides conversions for GroupVO's.
 */
public class GroupVOConverter implements Converter {
	
	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent component, String value) {
		
		Object result = null;
		
		// For any other component the result is null.
		if (component instanceof PickList) {
			
			@SuppressWarnings("unchecked")
			DualListModel<GroupVO> list = (DualListModel<GroupVO>) ((PickList) component).getValue();
			
			// Searches the source side first, then the target side. A non-GroupVO entry gets an
			// empty id and so matches only an empty value. Example: value "7" returns the group
			// with id 7 from whichever side holds it.
			for (Object current : list.getSource()) {
				String groupID = "";
				if (current instanceof GroupVO) {
					groupID += ((GroupVO) current).getId();
				}
				if (value.equals(groupID)) {
					result = current;
					break;
	            }
			}
			if (result == null) {
				for (Object current : list.getTarget()) {
					String groupID = "";
					if (current instanceof GroupVO) {
						groupID += ((GroupVO) current).getId();
					}
					if (value.equals(groupID)) {
						result = current;
						break;
		            }
				}
			}
		}
		return result;
	  }
	
	@Override
	public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
		// Anything that is not a GroupVO, including null, becomes an empty string.
		String result = "";
		if (value instanceof GroupVO) {
			result += ((GroupVO) value).getId();
		}
		return result;
	}
}

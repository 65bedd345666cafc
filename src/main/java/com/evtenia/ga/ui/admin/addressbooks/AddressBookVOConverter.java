/*
 * Converts address books to their id text and back for a PrimeFaces PickList. An id is found again
 * by searching the picker's own source and target lists.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.ga.data.db.addressbook.AddressBookVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

public class AddressBookVOConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException {
		Object ret = null;
		// Only PickList components are searched; for any other component the result is null.
		if (component instanceof PickList) {
			DualListModel<Object> dualListModel = (DualListModel<Object>) ((PickList) component).getValue();
			// The source list is searched first and the target list only if nothing matched, so
			// the first item whose id text equals value wins. Items that are not AddressBookVO get
			// id "", so they match only an empty value.
			for (Object o : dualListModel.getSource()) {
				String id = "";
				if(o instanceof AddressBookVO) {
					id = id + ((AddressBookVO)o).getId();					
				}

				if (value.equals(id)) {
					ret = o;
					break;
				}
			}
			if (ret == null) {
				for (Object o : dualListModel.getTarget()) {
					String id = "";
					if(o instanceof AddressBookVO) {
						id = id + ((AddressBookVO)o).getId();					
					}

					if (value.equals(id)) {
						ret = o;
						break;
					}
				}
			}

		}

		return ret;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent uic, Object object) throws ConverterException {
		// A null or non-AddressBookVO object becomes "".
		String ret = "";
		if(object instanceof AddressBookVO) {
			ret = ret + ((AddressBookVO)object).getId();					
		}
		return ret;
	}

}

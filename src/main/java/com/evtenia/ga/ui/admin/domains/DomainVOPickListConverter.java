/*
 * Converts domains to and from their id text for a PrimeFaces pick list. The string form is the
 * domain id, or empty for any other object. The reverse finds the submitted id in the pick list's
 * source list, then in its target list, and returns the matching element or null.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.ga.data.db.domain.DomainVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

public class DomainVOPickListConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String string) {
		Object ret = null;
		
		// Any other component gives null, because the lookup needs the pick list's model.
		if (component instanceof PickList) {
			DualListModel<Object> dataModel = (DualListModel<Object>) ((PickList) component).getValue();
			
			for (Object o : dataModel.getSource()) {
				String idde = "";
				if (o instanceof DomainVO) {
					// Non-domain elements keep an empty id, so they match only an empty submitted
					// string.
					idde += ((DomainVO) o).getId();
				}				
				
				if (string.equals(idde)) {
					ret = o;
					break;
				}
			}
			
			// The target list is searched only when the source has no match, so an item the user
			// moved across is still found.
			if (ret == null) {
				//Might be in the target list. Check.
				for (Object o : dataModel.getTarget()) {
					String idde = "";
					if (o instanceof DomainVO) {
						idde += ((DomainVO) o).getId();
					}				
					
					if (string.equals(idde)) {
						ret = o;
						break;
					}
				}				
			}
			
		}
		
		return ret;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object object) {
		
		String ret ="";
		
		if (object instanceof DomainVO) {
			DomainVO domainObj = (DomainVO) object;
			ret+= domainObj.getId();
		}
		
		return ret;
	}

}

/*
 * Converts between a PartnerVO and its id string for a JSF select component. The reverse lookup
 * goes through the collection held by the component's first child, which must be a UISelectItems
 * whose value holds PartnerVO objects.
 */
package com.evtenia.ga.ui.admin.partner;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.partner.PartnerVO;

import java.util.Collection;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class PartnerVOConverter implements Converter {

    @Override
    public Object getAsObject(FacesContext facesContext, UIComponent component,
            String newValue) throws ConverterException {
        Object retVal = null;
        // An empty value gives null. Otherwise the value is parsed as an int, so non-numeric text
        // throws NumberFormatException, and the first VO with that id is returned, or null if none
        // matches.
        if (!StringUtilities.isEmpty(newValue)) {
            int id = Integer.parseInt(newValue);
            UISelectItems items = (UISelectItems) component.getChildren()
                    .get(0);
            Collection<PartnerVO> vos = (Collection<PartnerVO>) items.getValue();
            for (PartnerVO vo : vos) {
                if (vo.getId() == id) {
                    retVal = vo;
                    break;
                }
            }
        }

        return retVal;
    }

    @Override
    public String getAsString(FacesContext facesContext, UIComponent component,
            Object object) throws ConverterException {
        // A null or non-PartnerVO value becomes the empty string.
        String retVal = "";
        if (object instanceof PartnerVO) {
            retVal = String.valueOf(((PartnerVO) object).getId());
        }

        return retVal;
    }
}

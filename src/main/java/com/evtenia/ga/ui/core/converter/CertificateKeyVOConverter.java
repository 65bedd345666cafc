/*
 * Maps a CertificateKeyVO to and from its name. Submitted text becomes a new CertificateKeyVO
 * carrying that name, and rendering returns the name.
 */
package com.evtenia.ga.ui.core.converter;

import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class CertificateKeyVOConverter implements Converter
{
    
    public Object getAsObject(FacesContext facesContext, UIComponent component, String value) throws ConverterException
    {
        // No lookup is done. The returned object holds the submitted name, and its other fields
        // are whatever the no-argument constructor leaves.
        CertificateKeyVO vo = new CertificateKeyVO();
        vo.setName(value);
        
        return(vo);
    }
    
    public String getAsString(FacesContext facesContext, UIComponent component, Object value)
    {
        String modelValue = "";
        
        // A null value or any other type renders as "".
        if ((value != null) && (value instanceof CertificateKeyVO))
            modelValue = ((CertificateKeyVO) value).getName();
        
        return(modelValue);
    }
}

/*
 * Returns the server's Kerberos login settings to a device in an XML response with status 200. It
 * reads no request data and needs no user. The device can use these settings to decide how to log
 * in. A JAXBException raised while the response is built or marshalled is wrapped in a plain
 * Exception for the caller, and no error XML is produced.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.LoginSettingsResponseV1;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.loginmethod.LoginSettings;

import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLoginSettingsV1 implements IDeviceProcessor {
    private static Logger LOGGER = LoggerFactory.getLogger(DeviceLoginSettingsV1.class);

    /**
     * Answers false, like DeviceLoginV1, since nothing here depends on a logged-in user or a
     * session.
     */
    public boolean validateSyncAccess() {
        return false;
    }

    public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest request) throws Exception {
        ExternalDeviceResponse response = new ExternalDeviceResponse();
        try {
            ObjectFactory objectFactory = new ObjectFactory();
            Response r = objectFactory.createResponse();
            r.setStatus(200);
            LoginSettingsResponseV1 r2 = objectFactory.createLoginSettingsResponseV1();
            // The settings object is attached before its fields are filled; this works because the
            // same object is filled in afterwards and marshalled at the end.
            r.setResponseData(r2);
            // The enabled flag, service principal name and name-type code are each read from the
            // LoginSettings singleton on every request.
            r2.setKRBEnabled(LoginSettings.getInstance().isKerberosEnabled());
            r2.setKRBPrincipalName(LoginSettings.getInstance().getKerberosServicePrincipalName());
            r2.setKRBPrincipalType(LoginSettings.getInstance().getKerberosServicePrincipalNameTypeCode());
            response.setResponseXML(JAXBDeviceUtility.convertToString(r));
            response.setSuccess(true);
            return response;
        } catch (JAXBException e) {
            throw new Exception("Unable to return device settings", e);
        }
    }
}

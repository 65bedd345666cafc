/*
 * Handles a device activation request. It parses the ActivateDeviceRequestV1 XML, checks the
 * session user's access flags, confirms the device exists for that user, then activates it with
 * the requested sync folder. Each stage can end the call with a response XML carrying a status
 * code and localized message, so these failures return normally rather than throwing. Only a
 * failed access check raises an event through GoDriveEventIssuer.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.PermissionNotAllowedException;
import com.evtenia.ga.core.godrive.GoDriveSystemMessages;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.ActivateDeviceRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivateDeviceV1 extends AbstractDeviceProcessor implements IDeviceProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActivateDeviceV1.class);


    @Override
    public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest request) throws Exception {
        long started;
        // Start time, passed with the end time to the failure event.
        started = System.currentTimeMillis();
        ExternalDeviceResponse response = new ExternalDeviceResponse();
        ActivateDeviceRequestV1 activateRequest = null;

        try {
            // Any parse failure, not just a JAXB error, yields code 510 and stops here.
            activateRequest = (ActivateDeviceRequestV1) inflate(request.getRequestXML(), ActivateDeviceRequestV1.class);
        } catch (Exception e) {
            LOGGER.error("Unable to parse request", e);
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(510, DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")));
            return response;
        }

        // The user comes from the session items under "webUserVO" and must be present, since its
        // fields are read below.
        WebUserVO webUserVO = (WebUserVO) request.getSessionItems().get("webUserVO");

        GoDriveEventIssuer issuer = new GoDriveEventIssuer(getUserSession(webUserVO, null, request, locale));

        // All three flags must be set. Missing any one returns 627 and fires a registration-failed
        // event tagged with the user's domain ID.
        if (!webUserVO.isGoDriveAllowed() || !webUserVO.isGoDriveAccessFull() || !webUserVO.isGHTTPSServiceAllowed()) {
            int code = 627;
            String message = DeviceClientMessages.getLocalizedString(locale, "error.access.denied");
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(code, message));
            String logMessage = MessageFormat.format(GoDriveSystemMessages.getBundleString("error.godrive.access"), webUserVO.getName());
            issuer.fireDeviceRegisteredFailedEvent(started, System.currentTimeMillis(), new PermissionNotAllowedException(logMessage), webUserVO.getDomain().getId());
            return response;
        }

        GoDriveDeviceVO deviceVO;
        // A missing record, whether thrown as NoDataFoundException or returned as null, gives the
        // same 627 as a denied user, without an event.
        try {
            deviceVO = getDevice(activateRequest.getDeviceID(), webUserVO);
        } catch (NoDataFoundException e) {
            deviceVO = null;
        }
        if (deviceVO == null) {
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(627, DeviceClientMessages.getLocalizedString(locale, "error.access.denied")));
            return response;
        }

        try {
            // Activation is keyed by device ID alone; the user's ID was used only in the lookup
            // above.
            DeviceAPI.activateGoDrive(activateRequest.getDeviceID(), activateRequest.getSyncFolder());
        } catch (DAOException e) {
            LOGGER.error("Unable to save device", e);
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
            return response;
        }

        try {
            response.setSuccess(true);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(200, DeviceClientMessages.getLocalizedString(locale, "info.success")));
            return response;
        } catch (JAXBException e) {
            LOGGER.error("Unable to build activation response", e);
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500, DeviceClientMessages.getLocalizedString(locale, "error.internal")));
            return response;
        }
    }

    @Override
    public boolean validateSyncAccess() {
        return true;
    }
}

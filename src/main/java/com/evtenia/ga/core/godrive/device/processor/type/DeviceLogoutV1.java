/*
 * Handles a device logout. The request XML is parsed, the logged-in user is taken from the
 * request's session items under "webUserVO", and getDevice confirms that the named device belongs
 * to that user. A logout success or failure event is then fired, and the response carries a
 * localized status message. Failures come back with success false and status 510 for bad XML, 512
 * for an unknown device and 500 otherwise, instead of being thrown.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.LogoutRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;

import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLogoutV1 extends AbstractDeviceProcessor implements
        IDeviceProcessor {
    private static Logger LOGGER = LoggerFactory
            .getLogger(DeviceLogoutV1.class);

    @Override
    public ExternalDeviceResponse process(Locale locale,
            ExternalDeviceRequest request) throws Exception {
        ExternalDeviceResponse edr = new ExternalDeviceResponse();
        WebUserVO webUserVO = null;
        long startTime = System.currentTimeMillis();
        LogoutRequestV1 logoutRequest;

        try {
            logoutRequest = (LogoutRequestV1) inflate(request.getRequestXML(),
                    LogoutRequestV1.class);
        } catch (Exception e) {
            LOGGER.error("Unable to parse request", e);
            LOGGER.error("bad xml:", request.getRequestXML());
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    510,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.invalid.request")));
            return edr;
        }

        // The user comes from the session that login filled; this processor does not authenticate
        // again.
        webUserVO = (WebUserVO) request.getSessionItems()
                .get("webUserVO");

        // The user session is built before the device check, so both success and failure events
        // carry it.
        UserSession userSession = getUserSession(webUserVO,
                logoutRequest.getDeviceID(), request, locale);

        GoDriveEventIssuer ged = new GoDriveEventIssuer(userSession);

        try {
            // verifies the device exists for this user
            getDevice(logoutRequest.getDeviceID(), webUserVO);

            ged.fireDeviceLogoutSuccessfulEvent(startTime,
                    System.currentTimeMillis(), webUserVO.getDomain().getId());

        } catch (NoDataFoundException e1) {
            ged.fireDeviceLogoutFailedEvent(startTime,
                    System.currentTimeMillis(), e1, webUserVO.getDomain()
                            .getId());
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    512,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.device.not.found")));
            return edr;
        } catch (Exception e1) {
            ged.fireDeviceLogoutFailedEvent(startTime,
                    System.currentTimeMillis(), e1, webUserVO.getDomain()
                            .getId());
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    500,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.internal")));
            return edr;
        }

        try {
            // The logout event has already fired by this point, so a serialization error here
            // still answers 500 although the logout was recorded.
            ObjectFactory objectFactory = new ObjectFactory();

            Response response = objectFactory.createResponse();
            response.setStatus(200);
            response.setMessage(DeviceClientMessages.getLocalizedString(locale,
                    "device.loggedout"));

            edr.setResponseXML(JAXBDeviceUtility.convertToString(response));
            edr.setSuccess(true);

        } catch (JAXBException e1) {
            LOGGER.error("Unable to build logout response", e1);
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    500,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.internal")));
            return edr;
        }

        return edr;
    }

    @Override
    public boolean validateSyncAccess() {
        return false;
    }
}
